/*
 * Lazily creates one process-wide instance whose constructor registers
 * TrackActivityLifecycleCallbacks, so the callbacks are registered once. After the first call, the
 * application argument is ignored, even when it is null.
 */
package com.lorvevia.track;

import android.app.Application;

public class TrackGlobalContext {

    private static volatile TrackGlobalContext mGlobalContext;

    private TrackGlobalContext(Application application) {
        if (application == null) {
            throw new IllegalStateException("Application cannot be null!!");
        }

        application.registerActivityLifecycleCallbacks(new TrackActivityLifecycleCallbacks());
    }

    public static TrackGlobalContext getInstance(Application application) {
        // Double-checked locking on the volatile field stops a second thread from building and
        // registering a second instance.
        if (mGlobalContext == null) {
            synchronized (TrackGlobalContext.class) {
                if (mGlobalContext == null) {
                    mGlobalContext = new TrackGlobalContext(application);
                }
            }
        }

        return mGlobalContext;
    }
}
