/*
 * Process-wide holder of the app definition now open, created eagerly as one instance; both the
 * example and the test set the app here after registering it with AppStorage.
 */
package com.obrolio;

import com.enaikoon.ag.storage.api.entity.AppDefinition;

public class ObrolioLauncherApplication {
    private static final ObrolioLauncherApplication instance = new ObrolioLauncherApplication();

    private AppDefinition currentApp;

    public static ObrolioLauncherApplication getInstance() {
        return instance;
    }

    /**
     * The app that is open now.
     */
    public AppDefinition getCurrentApp() {
        return currentApp;
    }

    public void setCurrentApp(AppDefinition currentApp) {
        this.currentApp = currentApp;
    }
}
