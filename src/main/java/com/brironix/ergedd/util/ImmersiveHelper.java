package com.brironix.ergedd.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Full-screen pages call this on Android 9 and later so their content also fills the display
 * cutout area.
 */
public final class ImmersiveHelper {

    @TargetApi(Build.VERSION_CODES.P)
    public static void applyImmersiveMode(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(params);
    }
}
