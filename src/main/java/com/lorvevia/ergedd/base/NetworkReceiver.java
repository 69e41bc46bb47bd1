/*
 * Turns connectivity broadcasts into NetworkChangedEvent posts on the default EventBus and resumes
 * downloads whenever a network is up. Each connected broadcast posts the network type and calls
 * DownloadQueue.resumeDownload with whether that network is Wi-Fi. A disconnected broadcast posts
 * only on the change from connected, which is tracked in the static wasConnected flag. Broadcasts
 * with another action, or with a null context, intent or action, are ignored.
 */
package com.lorvevia.ergedd.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lorvevia.ergedd.download.DownloadQueue;

import de.greenrobot.event.EventBus;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Starts true, so the first disconnected broadcast after startup posts an event; being public
     * and static, it is shared by every receiver instance.
     */
    public static boolean wasConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info;
                try {
                    info = cm.getActiveNetworkInfo();
                } catch (Exception e) {
                    Log.e("NetworkReceiver", "getActiveNetworkInfo failed.");
                    info = null;
                }


                boolean isConnected = info != null && info.isConnected();
                if (isConnected) {
                    boolean isWifi = false;
                    //网络可用
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        isWifi = true;
                        EventBus.getDefault().post(new NetworkChangedEvent(true, ConnectivityManager.TYPE_WIFI));
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        EventBus.getDefault().post(new NetworkChangedEvent(true, ConnectivityManager.TYPE_MOBILE));
                    } else {
                        EventBus.getDefault().post(new NetworkChangedEvent(true, 2));
                    }

                    wasConnected = true;
                    DownloadQueue.getInstance().resumeDownload(isWifi);
                } else {
                    // Example: two disconnected broadcasts in a row post (false, -1) once, because
                    // the first clears the flag; the next connected broadcast sets it again.
                    if (wasConnected) {
                        EventBus.getDefault().post(new NetworkChangedEvent(false, -1));
                        wasConnected = false;
                    }
                }
                break;
        }
    }

}
