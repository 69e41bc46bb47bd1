/*
 * Resolves the app's distribution channel name through a fixed fallback chain and caches it in the
 * static channel field. The lookup checks preferences first, then the manifest meta-data, then a
 * caller-given default. A manifest value is written back to preferences, tagged with the current
 * version code, so later cold starts read preferences until the version code changes.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lorvevia.ergedd.AppContext;

import java.util.HashMap;

public abstract class ChannelUtils {
    /**
     * Process-wide cache. Once it is non-empty, resolveChannel returns it without touching
     * preferences or the manifest.
     */
    public static String channel;

    public static HashMap channelCache = new HashMap();

    public static String getAppId() {
        return "hula_android";
    }

    public static String getChannel() {
        return getChannel(AppContext.getApplication());
    }

    public static String getChannel(Context context) {
        return resolveChannel(context, "cherry");
    }

    public static String resolveChannel(Context context, String defaultSource) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        // Only a manifest hit is saved. A preference hit is already stored, and the default is
        // never persisted.
        channel = readChannelFromPrefs(context);
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }

        channel = readChannelFromManifest(context);
        if (!TextUtils.isEmpty(channel)) {
            saveChannel(context, channel);
            return channel;
        }

        // The default is cached too, so later calls in this process skip the lookups even though
        // nothing was found.
        channel = defaultSource;
        return defaultSource;
    }

    public static String readChannelFromPrefs(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int curVersionCode = getVersionCode(context);
        // 版本号获取失败直接返回
        if (curVersionCode == -1) {
            return "";
        }
        int prefVersionCode = preferences.getInt("channel_version", -1);
        // A missing version tag, or one from another build, invalidates the saved channel, so the
        // manifest is read again after an update. For example, a value saved under version 150 is
        // ignored once the app reports 151.
        if (prefVersionCode == -1) {
            return "";
        } else if (curVersionCode != prefVersionCode){
            return "";
        } else {
            return preferences.getString("channel", "");
        }

    }

    public static String readChannelFromManifest(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle, metaData is null. The resulting exception
            // is caught below and the method returns null.
            String channel = applicationInfo.metaData.getString("HULA_CHANNEL");
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static void saveChannel(Context context, String channel) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("channel", channel);
        // If the version code lookup failed, the stored tag is -1, which readChannelFromPrefs
        // treats as missing.
        editor.putInt("channel_version", getVersionCode(context));
        // apply makes the value visible in this process's preferences at once but writes it to
        // disk asynchronously.
        editor.apply();
    }
}
