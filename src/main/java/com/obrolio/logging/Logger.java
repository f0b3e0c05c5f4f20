/*
 * Minimal logger: each line starts with the level name, followed by the tag and the message, e.g.
 * "SPEED Timing: …".
 */
package com.obrolio.logging;

public class Logger {
    public enum LogLevel {
        SPEED,
        DATABASE,
        EXCEPTION
    }

    /**
     * Writes one line to standard error.
     */
    public static void log(LogLevel level, String tag, String message) {
        System.err.println(level + " " + tag + ": " + message);
    }
}
