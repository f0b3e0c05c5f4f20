package com.obrolio.entities.datatypes;

/**
 * Stored as {"latitude": ..., "longitude": ...}; also written as a view key, through its getters.
 */
public class DtGps {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
