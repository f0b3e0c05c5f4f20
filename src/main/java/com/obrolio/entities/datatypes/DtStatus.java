/*
 * Status column value, kept as its stored string, which @JsonCreator passes to the constructor.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtStatus {
    private String status;

    @JsonCreator
    public DtStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
