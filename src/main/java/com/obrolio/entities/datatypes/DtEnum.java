package com.obrolio.entities.datatypes;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;

/**
 * Stored as its key; the key's entry in the column's "valuesList" setting is set as the enum list.
 */
public class DtEnum {
    private String currentKey;
    private HashMap enumList;

    public DtEnum() {
    }

    @JsonCreator
    public DtEnum(String currentKey) {
        this.currentKey = currentKey;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public HashMap getEnumList() {
        return enumList;
    }

    public void setEnumList(HashMap enumList) {
        this.enumList = enumList;
    }
}
