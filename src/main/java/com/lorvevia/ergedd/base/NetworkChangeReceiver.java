/*
 * Broadcast receiver whose empty onReceive gives every broadcast delivered to it no effect.
 */
package com.lorvevia.ergedd.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }

}
