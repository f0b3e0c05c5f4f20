/*
 * Wraps one typed field value for query results. It also holds the value's DataType, and setters
 * record the ids of its column, table and containing row. Only the value and the datatype can be
 * read back.
 */
package com.obrolio.storage;

import com.obrolio.entities.DataType;

/**
 * A typed value with its datatype and the ids of its column, table and containing row.
 */
public class GnValue {
    private DataType datatype;
    private Object value;
    private String column_Id;
    private String table_Id;
    private String containingRow_Id;

    public GnValue() {
    }

    public GnValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Casts the held value: a value of another class throws ClassCastException, and null passes
     * through as null.
     */
    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public DataType getDatatype() {
        return datatype;
    }

    public void setDatatype(DataType datatype) {
        this.datatype = datatype;
    }

    public void setColumn_Id(String column_Id) {
        this.column_Id = column_Id;
    }

    public void setTable_Id(String table_Id) {
        this.table_Id = table_Id;
    }

    public void setContainingRow_Id(String containingRow_Id) {
        this.containingRow_Id = containingRow_Id;
    }
}
