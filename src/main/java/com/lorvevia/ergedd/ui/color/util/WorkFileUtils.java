/*
 * Builds per-work paths under the app's private files directory: works/<workId>/track and
 * works/<workId>/color, read by the painting views.
 */
package com.lorvevia.ergedd.ui.color.util;

import android.content.Context;

import java.io.File;

public abstract class WorkFileUtils {
    public static File getTrackFile(Context context, String workId) {
        return new File(context.getFilesDir(), "works" + File.separator + workId + File.separator + "track");
    }

    public static File getColorFile(Context context, String workId) {
        return new File(context.getFilesDir(), "works" + File.separator + workId + File.separator + "color");
    }
}
