/*
 * Date-time column value, kept as the stored string that @JsonCreator passes straight in.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtDateTime {
    private String dateTime;

    @JsonCreator
    public DtDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDateTime() {
        return dateTime;
    }
}
