/*
 * Converts density-independent pixels to pixels and reports screen size in pixels and the music
 * volume. Overloads without a Context use the application context.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.DisplayMetrics;

import com.lorvevia.ergedd.AppContext;

public abstract class DisplayUtils {

    //根据手机分辨率dp转px
    public static int dpToPx(float dp) {
      return DisplayUtils.dpToPx(AppContext.getApplication(), dp);
    }

    //根据手机分辨率dp转px
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return  (int) (dp * scale + 0.5f);
    }
    
    
    
    //获取屏幕高
    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scale = displayMetrics.density;
        // Returns raw pixels taken from the given context's display metrics.
        return displayMetrics.heightPixels;
    }

    /**
     * Uses the application context, so the result reflects the application's resources rather than
     * a particular activity's.
     */
    public static int getDefaultScreenHeight() {
        return getScreenHeight(AppContext.getApplication());
    }

    public static int getDefaultScreenWidth() {
        return getScreenWidth(AppContext.getApplication());
    }

    //获取屏幕宽
    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scale = displayMetrics.density;
        return displayMetrics.widthPixels;
    }

    // Current media (music stream) volume index, sent with the AI chat tracking event.
    public static String getVolumeLevel() {
        AudioManager audioManager = (AudioManager) AppContext.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Returns the volume index as a decimal string, on the device's own scale rather than as a
        // percentage.
        return String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
