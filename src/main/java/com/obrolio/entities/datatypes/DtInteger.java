/*
 * Integer column value, built from a stored int by @JsonCreator; the test reads qty 4 back.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtInteger {
    private int integer;

    @JsonCreator
    public DtInteger(int integer) {
        this.integer = integer;
    }

    public int getInteger() {
        return integer;
    }
}
