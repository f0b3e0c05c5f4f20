package com.obrolio.storage.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rows are stored flat: "$appId", "$tableId", "_id" and one property per column field, so a
 * document's properties are the row's query result as they are.
 */
public class DocumentMapper {
    public static Map<String, Object> map(Map<String, Object> doc) {
        return new LinkedHashMap<String, Object>(doc);
    }
}
