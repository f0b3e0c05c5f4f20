/*
 * Date column value, kept as the stored string that @JsonCreator passes in.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtDate {
    private String date;

    @JsonCreator
    public DtDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
