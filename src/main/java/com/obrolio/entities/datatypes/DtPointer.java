/*
 * Pointer column value holding one id, read through getId only.
 */
package com.obrolio.entities.datatypes;

/**
 * Stored as {"id": ...}.
 */
public class DtPointer {
    private String id;

    public String getId() {
        return id;
    }
}
