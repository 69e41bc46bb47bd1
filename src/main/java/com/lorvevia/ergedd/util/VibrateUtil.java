/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service.
 * Any exception, such as a SecurityException when the vibrate permission is missing, is printed
 * and swallowed.
 */
package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public abstract class VibrateUtil {
    public static void vibrate2(Activity activiey, long ms) {
        try {
            // 获取系统震动服务
            Vibrator vib = (Vibrator) activiey.getSystemService(Service.VIBRATOR_SERVICE);
            vib.vibrate(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
