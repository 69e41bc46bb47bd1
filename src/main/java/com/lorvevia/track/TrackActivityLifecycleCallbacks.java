/*
 * Registered on the Application, it counts started activities and reports the first start and the
 * last stop through TrackSdk.lifeCycleTrack. It keeps one PageSession: each resumed activity
 * replaces it, and each paused activity reports it. Each start also retries TrackSdk.initTrack and
 * TrackSdk.deviceTrack, which send only once their own conditions hold.
 */
package com.lorvevia.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lorvevia.track.model.PageSession;

public class TrackActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Activity显示的个数
     */
    private int showingActivityCount = 0;

    private PageSession mPageSession;

    /**
     * Static and read by TrackSdk.deviceTrack; it stays true once any activity has started.
     */
    public static boolean hadShowView = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mPageSession != null) {
            TrackSdk.pageTrack("50103", mPageSession);
            // 回退 将 本页带到下页当原页
            String toPageName = activity.getClass().getSimpleName();
            mPageSession.setSourcePage(toPageName);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // 入口 --- 将自己当当前页， sourcePage 是前一页
        String currentPageName = activity.getClass().getSimpleName();
        String sourcePageName = mPageSession != null ? mPageSession.getCurrentPage() : "";
        // Example: A resumes, giving session (A, ""). B then resumes, giving (B, "A"), because the
        // old session's current page becomes the source.
        mPageSession = new PageSession(currentPageName, sourcePageName);

        TrackSdk.pageTrack("50101", mPageSession);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * Activity 出现在屏幕上
     * @param activity
     */
    @Override
    public void onActivityStarted(Activity activity) {
        showingActivityCount++;
        hadShowView = true;

        TrackSdk.initTrack();

        // Only the first visible activity moves the count from 0 to 1. For example, A starts (1,
        // reported), B starts (2), A stops (1), and B stops (0, reported in onActivityStopped).
        if (showingActivityCount == 1) {
            TrackSdk.lifeCycleTrack("_s1", "101", "10102");
        }

        TrackSdk.deviceTrack();
    }

    /**
     * Activity在屏幕上消失
     */
    @Override
    public void onActivityStopped(Activity activity) {
        showingActivityCount--;
        if (showingActivityCount == 0) {
            TrackSdk.lifeCycleTrack("_s1", "101", "10103");
        }
    }
}
