/*
 * Time column value, kept as the stored string and set once by @JsonCreator.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtTime {
    private String time;

    @JsonCreator
    public DtTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
