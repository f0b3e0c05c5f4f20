// Stand-in for the storage API's column definition, which can't be had. Made from its plain
// JSON/map form through EntityConverter.
package com.enaikoon.ag.storage.api.entity;

import java.util.Map;

public class Column {
    private String field;
    private String dataTypeDefinitionId;
    private Map<String, Object> settings;

    public String getField() {
        return field;
    }

    public String getDataTypeDefinitionId() {
        return dataTypeDefinitionId;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }
}
