/*
 * Rows-column value: a list of typed GnValues, empty at start, with no setter.
 */
package com.obrolio.entities.datatypes;

import com.obrolio.storage.GnValue;

import java.util.ArrayList;
import java.util.List;

public class DtRowsColumn {
    private List<GnValue> rowsColumn = new ArrayList<>();

    public List<GnValue> getRowsColumn() {
        return rowsColumn;
    }
}
