package com.obrolio.entities;

public enum DataType {
    INTEGER,
    LONG,
    TEXT,
    NUMBER,
    STATUS,
    DATETIME,
    POINTER,
    ASSIGNMENT,
    DATE,
    TIME,
    ROWSCOLUMN,
    COUNTER,
    ENUM,
    WEEKDAY,
    EMAIL,
    FREQUENCY,
    GPS,
    PHONENUMBERS,
    BANKDETAILS,
    PICTURES,
    SIGNATURES,
    AUDIO,
    VIDEO,
    DOCUMENTS,
    IBEACON,
    DATETIMEDIFF;

    /**
     * A column's data type id is the name of its constant. An unknown or null id returns null.
     */
    public static DataType getDataTypeByValue(String id) {
        for (DataType dataType : values()) {
            if (dataType.name().equals(id)) {
                return dataType;
            }
        }
        return null;
    }
}
