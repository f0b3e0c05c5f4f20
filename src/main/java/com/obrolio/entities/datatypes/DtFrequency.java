/*
 * Frequency column value wrapping a nested object that holds a single int; both classes expose
 * getters only.
 */
package com.obrolio.entities.datatypes;

/**
 * Stored as {"frequency": {"value": ...}}.
 */
public class DtFrequency {
    private Frequency frequency;

    public Frequency getFrequency() {
        return frequency;
    }

    public static class Frequency {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
