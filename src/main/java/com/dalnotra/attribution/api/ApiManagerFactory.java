/*
 * Holds one process-wide ApiManager. The context and config from the first call are kept, and
 * arguments to later calls are ignored.
 */
package com.dalnotra.attribution.api;

import android.app.Application;

import com.dalnotra.attribution.AttributionConfig;

public class ApiManagerFactory {
    private static volatile ApiManager instance;

    public static synchronized ApiManager create(Application context, AttributionConfig attributionConfig) {
        if (instance == null) {
            synchronized (ApiManagerFactory.class) {
                if (instance == null) {
                    instance = new ApiManager(context, attributionConfig);
                }
            }
        }
        return instance;
    }
}
