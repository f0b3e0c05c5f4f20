/*
 * Counter column value as a long, built straight from a stored number by @JsonCreator.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtCounter {
    private long longNumber;

    @JsonCreator
    public DtCounter(long longNumber) {
        this.longNumber = longNumber;
    }

    public long getLongNumber() {
        return longNumber;
    }
}
