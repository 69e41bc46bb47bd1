/*
 * Static entry point: init builds or fetches the single manager through AttributionMangerFactory
 * and keeps it, and the no-argument getter returns it, throwing until init has run.
 */
package com.dalnotra.attribution;

import android.app.Application;

public final class AttributionSdk {
    private static AttributionManger attributionManger;

    private static AttributionManger getAttributionManger(Application application, AttributionConfig config) {
        return AttributionMangerFactory.create(application, config);
    }

    /**
     * 初始化SDK
     */
    public static AttributionManger init(Application application, AttributionConfig config) {
        attributionManger = getAttributionManger(application, config);
        return attributionManger;
    }

    /**
     * 获取SDK实例
     *
     * @return {@link AttributionManger}
     */
    public static AttributionManger getAttributionManger() {
        // Only init sets this field, so calling this first throws even if the factory already
        // holds an instance.
        if (attributionManger == null) {
            throw new IllegalStateException("Please initialize the Attribution SDK first!!");
        }
        return attributionManger;
    }
}
