/*
 * Hands out one shared TrackManger, built on the first call. Later calls return it and ignore
 * their arguments. If the constructor throws, the field stays null and the next call tries again.
 */
package com.lorvevia.track;

import android.app.Application;

public class TrackMangerFactory {

    private static volatile TrackManger instance;

    public static synchronized TrackManger create(Application application, String appId, String channel, TrackConfig trackConfig) {
        if (instance == null) {

            synchronized (TrackMangerFactory.class) {

                if (instance == null) {
                    instance = new TrackManger(application, appId, channel, trackConfig);
                }
            }
        }

        return instance;
    }

}
