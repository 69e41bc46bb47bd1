/*
 * Keeps one AttributionManger per process: the first create call builds it, and later calls return
 * that instance and ignore their arguments.
 */
package com.dalnotra.attribution;

import android.app.Application;

public class AttributionMangerFactory {

    private static volatile AttributionManger instance;

    public synchronized static AttributionManger create(Application application, AttributionConfig config) {
        if (instance == null) {
            synchronized (AttributionMangerFactory.class) {
                if (instance == null) {
                    instance = new AttributionManger(application, config);
                }
            }
        }
        return instance;
    }
}
