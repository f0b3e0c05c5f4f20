/*
 * Text column value; the tests also read row ids and table ids through it.
 */
package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

public class DtText {
    private String text;

    @JsonCreator
    public DtText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
