package com.obrolio.storage;

import com.couchbase.lite.JavaContext;
import com.couchbase.lite.Manager;
import com.enaikoon.ag.storage.api.entity.AppDefinition;
import com.obrolio.storage.couch.DatabaseRegistry;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the databases in the folder named by the system property "storage.dir" ("storage" under
 * the working folder by default), read when get() is first called. Each app's rows live in the
 * database named by its app id.
 */
public class AppStorage {
    private static AppStorage instance;

    private final Manager manager;
    private final DatabaseRegistry documentStore;
    private final Map<String, AppDefinition> appDefinitions = new HashMap<>();

    private AppStorage() {
        final File folder = new File(System.getProperty("storage.dir", "storage"));
        try {
            manager = new Manager(new JavaContext() {
                @Override
                public File getFilesDir() {
                    return folder;
                }
            }, Manager.DEFAULT_OPTIONS);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open storage in " + folder, e);
        }
        documentStore = new DatabaseRegistry(manager, null);
    }

    public static synchronized AppStorage get() {
        if (instance == null) {
            instance = new AppStorage();
        }
        return instance;
    }

    /**
     * The store over all databases; each call names its database.
     */
    public DatabaseRegistry getDocumentStore() {
        return documentStore;
    }

    /**
     * A store bound to one database, which getEntryById reads.
     */
    public DatabaseRegistry getDocumentStore(String databaseName) {
        return new DatabaseRegistry(manager, databaseName);
    }

    public AppDefinition getAppDefinition(String appId) {
        return appDefinitions.get(appId);
    }

    public void addAppDefinition(AppDefinition appDefinition) {
        appDefinitions.put(appDefinition.getAppId(), appDefinition);
    }
}
