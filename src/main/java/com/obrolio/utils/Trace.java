/*
 * Measures wall-clock time for a named step: start records the current millis in a token, and end
 * logs the elapsed seconds at SPEED level.
 */
package com.obrolio.utils;

import com.obrolio.logging.Logger;
import com.obrolio.logging.Logger.LogLevel;

/**
 * Logs the time taken between Tracer.start and Tracer.end.
 */
public class Trace {
    public static class TraceToken {
        private final String tag;
        private final String name;
        /**
         * Captured when the token is built, so timing starts at Tracer.start.
         */
        private final long start = System.currentTimeMillis();

        private TraceToken(String tag, String name) {
            this.tag = tag;
            this.name = name;
        }
    }

    public static class Tracer {
        public static TraceToken start(String tag, String name) {
            return new TraceToken(tag, name);
        }

        public static void end(TraceToken token) {
            // Dividing by 1000.0 keeps the fractions, so 1500 ms logs as 1.5 s.
            Logger.log(LogLevel.SPEED, token.tag, token.name + " took " + (System.currentTimeMillis() - token.start) / 1000.0 + " s");
        }
    }
}
