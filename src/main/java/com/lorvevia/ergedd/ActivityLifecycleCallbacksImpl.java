/*
 * Counts started activities through one shared instance held in InstanceHolder, to tell when the
 * app comes to the foreground and when it goes to the background. On the count going from 0 to 1
 * it calls trackOnce with next_day_open_callback, but only once the agreement is stored. On 1 to 0
 * it saves timestamps, posts AppInDoreadEvent and reports the time since lastStartTime.
 * Separately, process lifecycle ON_START drives onMoveToForeground, which refreshes user info for
 * logged-in users.
 */
package com.lorvevia.ergedd;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorvevia.ergedd.event.AppInDoreadEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LoginUtils;
import com.dalnotra.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    private ActivityLifecycleCallbacksImpl() {
    }

    public static ActivityLifecycleCallbacksImpl getInstance() {
        return InstanceHolder.getInstance();
    }


    public static abstract class InstanceHolder {
        public static ActivityLifecycleCallbacksImpl instance = new ActivityLifecycleCallbacksImpl();

        public static ActivityLifecycleCallbacksImpl getInstance() {
            return instance;
        }
    }

    public final String logTag = this.getClass().getSimpleName();

    /**
     * Rises on each start and falls on each stop, so 1 right after an increment means the app has
     * just come to the foreground, and 0 after a decrement means it has gone to the background.
     */
    public int startedActivityCount = 0;

    /**
     * Static, and rewritten on every activity start, not only when the app enters the foreground.
     */
    public static long lastStartTime = 0;

    /**
     * Keyed by activity simple class name, so two instances of one class share an entry and the
     * later start overwrites it; this class never removes entries.
     */
    public HashMap activityStartTimes = new HashMap();

    public boolean hasStartedOnce = false;


    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++;
        activityStartTimes.put(activity.getClass().getSimpleName(), System.currentTimeMillis());
        Log.e(logTag, "onActivityStarted: " + activity.getClass().getSimpleName() + ">>>" + startedActivityCount);
        if (startedActivityCount == 1) {

            if (Preferences.getInstance(activity).getBooleanPreference("key_user_agreement")) {
                AttributionSdk.getAttributionManger().trackOnce("next_day_open_callback");
            }
            long time = 0;
            String currentKey = "";
            if (activity instanceof UIBaseActivity) {
                currentKey = ((UIBaseActivity) activity).getDataName();
            }
            if (activityStartTimes.get(activity.getClass().getSimpleName()) != null) {
                time = (System.currentTimeMillis() - (long) activityStartTimes.get(activity.getClass().getSimpleName())) / 1000;
            }
            hasStartedOnce = true;
        }
        lastStartTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount--;
        if (startedActivityCount == 0) {
            Preferences.getInstance(AppContext.getApplication()).setLongPreference("sp_advertisement_last_show_time", System.currentTimeMillis());
            long duration = 0;
            String dataName = "";
            if (activity instanceof UIBaseActivity) {
                dataName = ((UIBaseActivity) activity).getDataName();
            }

            if (activityStartTimes.get(activity.getClass().getSimpleName()) != null) {
                long stopTime = System.currentTimeMillis();
                duration = (stopTime - (long) activityStartTimes.get(activity.getClass().getSimpleName())) / 1000;
                EventBus.getDefault().post(new AppInDoreadEvent());
                Preferences.getInstance(AppContext.getApplication()).setLastGoBackgroundTime(stopTime);
            }

            reportForegroundDuration();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void reportForegroundDuration() {
        // Measures from the most recent activity start: foreground at 0 s, a second activity
        // started at 60 s and background at 90 s gives 30.0, not 90.0. Zero means no start has
        // been seen, so nothing is recorded.
        if (lastStartTime > 0) {
            float duration = (System.currentTimeMillis() - lastStartTime) / 1000F;
            recordDuration(duration);
        }
    }

    public final void recordDuration(float duration) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        if (Utility.isLoggedIn()) {
            LoginUtils.fetchUserInfo(null);
        }
    }
}
