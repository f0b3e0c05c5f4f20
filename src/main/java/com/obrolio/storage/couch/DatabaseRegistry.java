package com.obrolio.storage.couch;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.View;
import com.obrolio.storage.GnValue;
import com.obrolio.storage.query.DocumentMapper;
import com.obrolio.storage.query.ViewQueryRunner;
import com.obrolio.utils.Constants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseRegistry {
    private Manager manager;
    private String databaseName;

    public DatabaseRegistry(final Manager manager, final String databaseName) {
        this.manager = manager;
        this.databaseName = databaseName;
    }

    /**
     * Opens the database, creating it when missing.
     */
    public Database getDatabase(String name) {
        try {
            return manager.getDatabase(name);
        } catch (CouchbaseLiteException e) {
            throw new IllegalStateException("Cannot open database " + name, e);
        }
    }

    public static String nameOf(Database database) {
        return database.getName();
    }

    /**
     * Gives a view named "AgViews/<tableId>_<field>" its map function when it has none yet. Each
     * document of that table is indexed under [tableId, key], where key is the field's typed value
     * keyed and upper-cased by ViewQueryRunner, just as a caller's key is; a list key (an
     * assignment) is indexed once for each of its elements.
     */
    public void ensureView(String databaseName, final String viewName) {
        View view = getDatabase(databaseName).getView(viewName);
        if (view.getMap() != null) {
            return;
        }
        view.setMap(new Mapper() {
            @Override
            public void map(Map<String, Object> document, Emitter emitter) {
                Object tableId = document.get("$tableId");
                String prefix = Constants.VIEW_PREFIX + tableId + "_";
                if (tableId == null || document.get("$appId") == null || !viewName.startsWith(prefix)) {
                    return;
                }
                Map<String, GnValue> values = ViewQueryRunner.toGnValues(DocumentMapper.map(document));
                if (values == null) {
                    return;
                }
                List key = ViewQueryRunner.toKeyList(Arrays.asList(tableId, values.get(viewName.substring(prefix.length()))));
                ViewQueryRunner.upperCaseKeys(key);
                if (key.get(1) instanceof List) {
                    for (Object element : (List) key.get(1)) {
                        emitter.emit(Arrays.asList(tableId, element), null);
                    }
                } else {
                    emitter.emit(key, null);
                }
            }
        }, "1");
    }

    /**
     * The document's properties as a new mutable map; empty when it is missing. For a plain id whose
     * "mirror_" copy exists, the mirror's properties are given, as the mirror takes precedence.
     */
    public Map<String, Object> getDocument(Database database, String id) {
        Document doc = id.startsWith("mirror_") ? null : database.getExistingDocument("mirror_" + id);
        if (doc == null) {
            doc = database.getExistingDocument(id);
        }
        return doc == null ? new HashMap<String, Object>() : new HashMap<String, Object>(doc.getProperties());
    }

    public Map<String, Object> getEntryById(String id) {
        return getDocument(getDatabase(databaseName), id);
    }
}
