/*
 * Both checks read the connectivity service's active network and return false when the service or
 * an active network is missing.
 */
package com.lorvevia.track.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Active network checks for the beacon requests.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Only the type is checked, so this can be true while isConnected is false.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
