/*
 * Long column value, built straight from a stored number by its @JsonCreator constructor.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtLong {
    private long longNumber;

    @JsonCreator
    public DtLong(long longNumber) {
        this.longNumber = longNumber;
    }

    public long getLongNumber() {
        return longNumber;
    }
}
