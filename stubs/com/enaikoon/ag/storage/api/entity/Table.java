// Stand-in for the storage API's table definition, which can't be had. Made from its plain
// JSON/map form through EntityConverter.
package com.enaikoon.ag.storage.api.entity;

import java.util.ArrayList;
import java.util.List;

public class Table {
    private String id;
    private List<Column> columns = new ArrayList<>();

    public String getId() {
        return id;
    }

    /**
     * Returns null when no column of this table has that field name.
     */
    public Column getColumnByFieldName(String fieldName) {
        for (Column column : columns) {
            if (column.getField().equals(fieldName)) {
                return column;
            }
        }
        return null;
    }
}
