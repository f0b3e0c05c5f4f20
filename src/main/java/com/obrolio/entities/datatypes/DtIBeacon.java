package com.obrolio.entities.datatypes;

/**
 * Stored as {"uuid": ..., "major": ..., "minor": ...}.
 */
public class DtIBeacon {
    private String uuid;
    private int major;
    private int minor;
}
