/*
 * Holds a single process-wide ApiManager.
 */
package com.lorvevia.track.api;

import android.app.Application;

import com.lorvevia.track.TrackConfig;

public class ApiManagerFactory {

    private static volatile ApiManager instance;

    /**
     * The first call builds the instance. Later calls return that same instance and ignore their
     * arguments.
     */
    public static synchronized ApiManager create(Application context, String appId, String channelId, TrackConfig trackConfig) {
        if (instance == null) {
            synchronized (ApiManagerFactory.class) {
                if (instance == null) {
                    instance = new ApiManager(context, appId, channelId, trackConfig);
                }
            }
        }
        return instance;
    }
}
