/*
 * Logs a named duration in seconds at SPEED level, under the tag "Timing".
 */
package com.obrolio.utils;

import com.obrolio.logging.Logger;
import com.obrolio.logging.Logger.LogLevel;

public class Timing {
    private static String logTag = "Timing";

    public static void log(String name, double seconds) {
        Logger.log(LogLevel.SPEED, logTag, name + " took " + seconds + " s");
    }
}
