/*
 * Builds okdownload tasks that save a URL under the app's cache directory for a given video type,
 * using one connection and progress callbacks spaced at least 20 ms apart. A file that was already
 * completed is fetched again rather than passed over. Both builders return null if building
 * throws, so callers must check for null.
 */
package com.lorvevia.ergedd.download;

import com.liulishuo.okdownload.DownloadTask;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.StorageUtils;

import java.io.File;

public class OKDownloadUtil {
    /**
     * The file name is derived from the URL by StorageUtils, so the same URL maps to the same
     * name.
     */
    public static DownloadTask createDownloadTask(String url, String videoType) {
        String parentFile = OKDownloadUtil.getParentFile(videoType);
        String filename = OKDownloadUtil.getFileName(url);
        try {
            return new DownloadTask.Builder(url, new File(parentFile))
                    .setFilename(filename)
                    .setMinIntervalMillisCallbackProcess(20)
                    .setConnectionCount(1)
                    .setPassIfAlreadyCompleted(false).build();
        } catch (Exception e) {
            // the task could not be built
            return null;
        }
    }

    public static String getFileName(String url) {
        return StorageUtils.createDownloadFileName(url);
    }

    public static String getParentFile(String videoType) {
        return StorageUtils.getCacheDir(AppContext.getApplication(), videoType);
    }


    /**
     * Same settings as above, but the caller supplies the file name.
     */
    public static DownloadTask createDownloadTask(String url, String videoType, String filename) {
        String parentFile = OKDownloadUtil.getParentFile(videoType);
        try {
            return new DownloadTask.Builder(url, new File(parentFile))
                    .setFilename(filename)
                    .setMinIntervalMillisCallbackProcess(20)
                    .setConnectionCount(1)
                    .setPassIfAlreadyCompleted(false).build();
        } catch (Exception e) {
            // the task could not be built
            return null;
        }
    }
}
