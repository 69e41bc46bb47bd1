/*
 * Frees space when free space in the movies directory drops to 52,428,800 bytes (50 MiB) or less.
 * ensureStorageSpace checks the free space and, when it is low, starts cleanCache on a background
 * thread and returns false without waiting. cleanCache first deletes the whole video-cache
 * directory. If space is still low, it deletes stored videos in ascending update_at order,
 * removing each file and its database row and rechecking free space after each one.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.os.Environment;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Video;

import java.io.File;
import java.util.List;

public abstract class CacheCleaner {

    public static boolean ensureStorageSpace(final Context context) {
        if (StorageUtils.getDefaultAvailableSpace(context, Environment.DIRECTORY_MOVIES) <= 50 * 1024 * 1024) {
            ThreadUtils2.execute(() -> cleanCache(context));
            // false only means space is low right now; the outcome of the cleanup is never
            // reported back.
            return false;
        }
        return true;
    }

    public static void cleanCache(Context context) {
        try {
            // Checked again here because cleanCache can also be called directly.
            if (StorageUtils.getDefaultAvailableSpace(context, Environment.DIRECTORY_MOVIES) <= 50 * 1024 * 1024) {
                FileUtils.deleteDir(new File(StorageUtils.getCacheDir(AppContext.getApplication(), "video-cache")));
            }

            long availableSize = StorageUtils.getDefaultAvailableSpace(context, Environment.DIRECTORY_MOVIES);
            if (availableSize <= 50 * 1024 * 1024) {
                // Ascending update_at order puts the least recently updated video first, and the
                // loop always takes index 0.
                List<Video> videos = LocalDatabaseHelper.getHelper().getVideosDao().queryBuilder().orderBy("update_at", true).query();
                // For example, with 40 MiB free and three 20 MiB videos, it deletes the first,
                // finds 60 MiB free and stops. An exception on one video is printed and the loop
                // moves on.
                while (videos != null && videos.size() > 0 && availableSize <= 50 * 1024 * 1024) {
                    Video video = videos.get(0);
                    videos.remove(0);
                    try {
                        File file = new File(video.getLocalPath());
                        file.delete();
                        LocalDatabaseHelper.getHelper().getVideosDao().delete(video);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    availableSize = StorageUtils.getDefaultAvailableSpace(context, Environment.DIRECTORY_MOVIES);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
