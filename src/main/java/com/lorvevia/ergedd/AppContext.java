/*
 * Holds the Application in a static field so code without a Context can reach it; it stays null
 * until setApplication runs.
 */
package com.lorvevia.ergedd;

import android.app.Application;

public abstract class AppContext {
    public static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
