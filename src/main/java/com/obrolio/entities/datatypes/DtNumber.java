package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtNumber {
    private double number;

    /**
     * Takes any Number, so that a stored whole number converts as well as a fractional one.
     */
    @JsonCreator
    public DtNumber(Number number) {
        this.number = number.doubleValue();
    }

    public double getNumber() {
        return number;
    }
}
