package com.obrolio.entities.datatypes;

import com.obrolio.storage.GnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Query result: one map a row, from field name to typed value.
 */
public class DtRows {
    private List<Map<String, GnValue>> rows = new ArrayList<>();

    public List<Map<String, GnValue>> getRows() {
        return rows;
    }

    public void addRow(Map<String, GnValue> row) {
        rows.add(row);
    }
}
