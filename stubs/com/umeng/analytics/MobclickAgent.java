// Stand-in for the Umeng analytics SDK (not served by any registry): MobclickAgent keeps the
// pages and the resumed session in memory and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> openPages = new ArrayList<>();
    private static boolean resumed;

    public static synchronized void onPageStart(String pageName) {
        openPages.add(pageName);
    }

    public static synchronized void onPageEnd(String pageName) {
        openPages.remove(pageName);
    }

    public static synchronized void onResume(Context context) {
        resumed = true;
    }

    public static synchronized void onPause(Context context) {
        resumed = false;
    }

    public static synchronized void onKillProcess(Context context) {
        openPages.clear();
        resumed = false;
    }
}
