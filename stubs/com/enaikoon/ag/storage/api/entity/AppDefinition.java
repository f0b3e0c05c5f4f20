// Stand-in for the storage API's app definition, which can't be had. Made from its plain
// JSON/map form through EntityConverter.
package com.enaikoon.ag.storage.api.entity;

import java.util.ArrayList;
import java.util.List;

public class AppDefinition {
    private String appId;
    private List<Table> tables = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    /**
     * Returns null when the app has no table with that id.
     */
    public Table getTableById(String tableId) {
        for (Table table : tables) {
            if (table.getId().equals(tableId)) {
                return table;
            }
        }
        return null;
    }
}
