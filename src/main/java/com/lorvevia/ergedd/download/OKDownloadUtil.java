package com.lorvevia.ergedd.download;

import com.liulishuo.okdownload.c;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.StorageUtils;

import java.io.File;

public class OKDownloadUtil {
    public static c createDownloadTask(String url, String videoType) {
        String parentFile = OKDownloadUtil.getParentFile(videoType);
        // The file name is derived from the url alone, so the same url always maps to the same
        // name within the directory for videoType.
        String filename = OKDownloadUtil.getFileName(url);
        try {
            c info = new c.a(url, new File(parentFile))
                    .c(filename)
                    .d(20)
                    .b(1)
                    .e(false).a();
            return info;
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
     * Same as the two-argument version, except the caller supplies the file name.
     */
    public static c createDownloadTask(String url, String videoType, String filename) {
        String parentFile = OKDownloadUtil.getParentFile(videoType);
        try {
            c info = new c.a(url, new File(parentFile))
                    .c(filename)
                    .d(20)
                    .b(1)
                    .e(false).a();
            return info;
        } catch (Exception e) {
            // the task could not be built
            return null;
        }
    }
}
