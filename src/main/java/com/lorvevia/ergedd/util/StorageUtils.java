/*
 * Resolves per-app storage directories on primary storage or a removable card, measures free and
 * used space, lists storage volumes and prunes stale video records. getStorageDir is the hub. It
 * picks a path through getExternalFilesDirs on KitKat and later, or through reflection on
 * StorageManager before that, and creates the directory. It then falls back to the external Movies
 * directory and finally the internal files directory. When isInSdcard is null, the card choice
 * follows the download-to-sdcard preference. The static sdkVersion and cached hasMultipleStorage
 * are shared by all callers.
 */
package com.lorvevia.ergedd.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Video;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public abstract class StorageUtils {
    public static DecimalFormat sizeFormat = new DecimalFormat("0.0");

    public static String getStorageDir(Context context, String type, Boolean isInSdcard) {
        boolean result = true;
        String storageDir = null;
        // Both helpers start from a null storageDir and may still return null when no volume
        // resolves or an exception is caught.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            storageDir = getStoragePathKitKat(context, storageDir, type, isInSdcard);
        } else {
            storageDir = getStoragePathLegacy(context, storageDir, type, isInSdcard);
        }

        // An existing directory counts as success; otherwise mkdirs must succeed. A failure goes
        // to the Movies fallback below, which ignores the requested type.
        if (storageDir != null && !TextUtils.isEmpty(storageDir)) {
            File file = new File(storageDir);
            if (!file.exists()) {
                result = file.mkdirs();
            }
        } else {
            result = false;
        }

        if (!result || TextUtils.isEmpty(storageDir)) {
            // When external storage is not mounted, getExternalMoviesDir hands back the path it
            // was given, so a path whose mkdirs failed is returned as is and the internal fallback
            // is skipped.
            storageDir = getExternalMoviesDir(context, storageDir);
        }

        // 最后走应用内部files目录
        if (TextUtils.isEmpty(storageDir)) {
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                storageDir = filesDir.getPath();
            }
        }
        return storageDir;
    }

    public static String getExternalMoviesDir(Context context, String storageDir) {
        // 外部存储未挂载时原样返回
        if (!isExternalStorageMounted()) {
            return storageDir;
        }

        // 走 Android/data/com.pkg.name/files/Movies
        try {
            // getExternalFilesDir can return null; getPath then throws, and the catch leads to
            // null and the internal files fallback.
            return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return null;
    }

    /**
     * 获取旧版SDK方法
     */
    public static String getStoragePathLegacy(Context context, String storageDir, String type, Boolean isInSdcard) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumes = storageManager.getClass().getMethod("getVolumePaths");
            String[] volumePaths = (String[]) getVolumes.invoke(storageManager);
            // Index 0 is used as primary storage and index 1 as the card. The card is chosen only
            // when it reports mounted and either isInSdcard is true or, with isInSdcard null, the
            // preference asks for it.
            if (volumePaths.length >= 2) {
                if (isInSdcard == null) {
                    boolean isSecondStorageMounted = (volumePaths[1] != null && isVolumeMounted(context, volumePaths[1]));
                    if (isSecondStorageMounted && Preferences.getInstance(context).isDownloadToSdcard()) {
                        storageDir = volumePaths[1] + File.separator + "Android/data" + File.separator + context.getPackageName() + File.separator + type;
                    } else {
                        storageDir = volumePaths[0] + File.separator + "Android/data" + File.separator + context.getPackageName() + File.separator + type;
                    }
                } else {
                    boolean isSecondStorageMounted = (volumePaths[1] != null && isVolumeMounted(context, volumePaths[1]));
                    if (isSecondStorageMounted && isInSdcard) {
                        storageDir = volumePaths[1] + File.separator + "Android/data" + File.separator + context.getPackageName() + File.separator + type;
                    } else {
                        storageDir = volumePaths[0] + File.separator + "Android/data" + File.separator + context.getPackageName() + File.separator + type;
                    }
                }
            }
            // Fewer than two volumes, or no choice made above, builds the path from
            // getDefaultStorageRoot instead.
            if (volumePaths.length == 1 || TextUtils.isEmpty(storageDir)) {
                String defaultStorageRoot = getDefaultStorageRoot();
                storageDir = defaultStorageRoot + File.separator + "Android/data" + File.separator + context.getPackageName() + File.separator + type;
            }
        } catch (Exception e) {
            e.printStackTrace();
            storageDir = null;
        }
        return storageDir;
    }

    /**
     * 获取KITKAT版SD路径 (使用getExternalFilesDirs)
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getStoragePathKitKat(Context context, String storageDir, final String type, final Boolean isInSdcard) {
        try {
            final File[] paths = context.getExternalFilesDirs(type);
            // getExternalFilesDirs gives one entry per volume, with null for a volume that is
            // unavailable, so index 1 is used only when present.
            if (paths.length >= 2 && paths[1] != null) {
                if (isInSdcard == null) {
                    if (Preferences.getInstance(context).isDownloadToSdcard()) {
                        storageDir = paths[1].toString();
                    } else {
                        storageDir = paths[0].toString();
                    }
                } else {
                    if (isInSdcard) {
                        storageDir = paths[1].toString();
                    } else {
                        storageDir = paths[0].toString();
                    }
                }

            }
            // An empty array makes paths[0] throw, and the catch returns null; a null paths[0]
            // also leaves the result null.
            if (TextUtils.isEmpty(storageDir) && paths[0] != null) {
                storageDir = paths[0].toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            storageDir = null;
        }
        return storageDir;
    }

    /**
     * Resolves the video-cache and Movies directories on both the card and primary storage,
     * creating them if needed, and checks their files against all stored videos. A null listing,
     * such as from an unreadable directory, throws inside removeExpiredFiles, and the catch ends
     * the pass, skipping the remaining directories.
     */
    public static void clearInvalidCache(final Context context) {
        try {
            List<Video> videos = LocalDatabaseHelper.getHelper().getVideosDao().queryForAll();
            String videoCacheSdPath = StorageUtils.getStorageDir(AppContext.getApplication(), "video-cache", true);
            final File[] videoCacheSd = new File(videoCacheSdPath).listFiles();
            String videoCacheOtherPath = StorageUtils.getStorageDir(AppContext.getApplication(), "video-cache", false);
            File[] videoCacheOther = new File(videoCacheOtherPath).listFiles();
            String cacheSdPath = StorageUtils.getStorageDir(AppContext.getApplication(), Environment.DIRECTORY_MOVIES, true);
            final File[] cacheSd = new File(cacheSdPath).listFiles();
            String cacheOtherPath = StorageUtils.getStorageDir(AppContext.getApplication(), Environment.DIRECTORY_MOVIES, false);
            File[] cacheOther = new File(cacheOtherPath).listFiles();
            removeExpiredFiles(videoCacheOther, videos);
            removeExpiredFiles(cacheOther, videos);
            removeExpiredFiles(videoCacheSd, videos);
            removeExpiredFiles(cacheSd, videos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero-length files are deleted from disk. A file whose path maps in Hawk to a time more than
     * 13 days old (1,123,200,000 ms, within int range) has its matching Video rows deleted, but
     * the file itself stays. Files without a Hawk entry are left alone.
     */
    public static void removeExpiredFiles(final File[] files, List<Video> videos) {
        LocalDatabaseHelper databaseHelper = LocalDatabaseHelper.getHelper();
        for(final File file : files) {
            if(file.length() == 0) {
                file.delete();
            }
            long lastModifiedTime = Hawk.get(file.getAbsolutePath(), 0L);
            if(lastModifiedTime != 0) {
                // 超过13天的记录从数据库中删除
                if(System.currentTimeMillis() - lastModifiedTime > 13 * 24 * 60 * 60 * 1000
                        && videos != null && videos.size() > 0) {
                    for(Video video : videos){
                        if(file.getAbsolutePath().equals(video.getLocalPath())) {
                            databaseHelper.getVideosDao().delete(video);
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls StorageManager's getVolumeState through reflection. Only the exact state "mounted"
     * counts, and any reflection failure reports unmounted.
     */
    public static boolean isVolumeMounted(Context context, String volumePath) {
        if (volumePath == null) {
            return false;
        } else {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                String state = (String) getVolumeState.invoke(storageManager, volumePath);
                return "mounted".equals(state);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Bytes become megabytes, switching to gigabytes above 1024 MB. For example, 524288000 gives
     * "500.0M", exactly 1024 MB stays "1024.0M", and 1610612736 gives "1.5G".
     */
    public static String formatSize(long size) {
        float result = size * 1.0f / 1024 / 1024;
        if (result / 1024 <= 1f) {
            return sizeFormat.format(result) + "M";
        } else {
            return sizeFormat.format(result / 1024) + "G";
        }
    }

    public static long getMoviesSize() {
        return getDefaultAvailableSpace(AppContext.getApplication(), Environment.DIRECTORY_MOVIES);
    }

    /**
     * Gives "download" + 32 hex chars + url.hashCode(). The hash may be negative, which adds a
     * '-'. Returns null for a null url.
     */
    public static String createDownloadFileName(String url) {
        if (url == null) {
            return null;
        }
        return "download" + generateUuid() + url.hashCode();
    }

    public static String generateUuid() {
        String uuid = "";
        try {
            uuid = UUID.randomUUID().toString();
            uuid = uuid.replace("-", "").toLowerCase();
        } catch (Exception ignored) {
        }
        return uuid;
    }

    public static String getCacheDir(Context context, String type) {
        return getStorageDir(context, type, null);
    }

    /**
     * 收集设备存储信息
     */
    public static List listStorageVolumes() {
        // Collects volume roots from two sources. The first is app-specific directories on KitKat
        // and later, replaced by their canonical path when that differs. The second is dev_mount
        // lines in the system vold.fstab, whose third field is the mount point with any ':' suffix
        // cut off. Entries containing usb, already listed, or not readable as directories are
        // skipped. A missing file or a short line ends the scan silently.
        List deviceStorageList = new ArrayList();
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            File[] externalFileDirs = AppContext.getApplication().getExternalFilesDirs(null);
            for (File file : externalFileDirs) {
                if (file != null) {
                    try {
                        String path = file.getAbsolutePath();
                        if (!path.equals(file.getCanonicalPath())) {
                            deviceStorageList.add(file.getCanonicalPath());
                        } else {
                            deviceStorageList.add(file.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        deviceStorageList.add(file.getAbsolutePath());
                    }
                }
            }
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("dev_mount")) {
                    String[] lineElements = line.split(" ");
                    String rootPath = lineElements[2];
                    if (rootPath.contains(":")) {
                        rootPath = rootPath.substring(0, rootPath.indexOf(":"));
                    }
                    if (!rootPath.contains("usb") && !deviceStorageList.contains(rootPath) && isWritableDir(rootPath)) {
                        deviceStorageList.add(rootPath);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return deviceStorageList;
    }

    /**
     * 获取默认存储路径
     */
    public static String getDefaultStorageRoot() {
        // Prefers the app's external files directory, falling back to the internal files directory
        // when it is null or throws.
        try {
            File sdcard = AppContext.getApplication().getExternalFilesDir(null);
            if (sdcard != null) {
                return sdcard.getAbsolutePath();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        return AppContext.getApplication().getFilesDir().getAbsolutePath();
    }

    public static boolean isWritableDir(String mPath) {
        File file = new File(mPath);
        return file.isDirectory() && file.canRead() && file.listFiles().length >= 0;
    }

    public static long getMoviesCacheSize() {
        String cacheDir = getCacheDir(AppContext.getApplication(), Environment.DIRECTORY_MOVIES);
        return getPathSize(cacheDir);
    }

    public static long getPathSize(String path) {
        File file = new File(path);

        return getFileSize(file);
    }

    //取得一个文件或文件夹大小
    public static long getFileSize(File file) {
        // Sums file lengths recursively, and a directory whose listing is null adds 0. An
        // exception at one level returns whatever that level had summed so far.
        long total = 0;
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File item : files) {
                        if (item.isDirectory()) {
                            total += getFileSize(item);
                        } else {
                            total += item.length();
                        }
                    }
                }
            } else {
                total = file.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return total;
    }

    public static long getAvailableSpace(Context context, String path) {
        // A null path measures the volume holding the app's external files directory, or internal
        // storage when that is null.
        if (path == null) {
            File externalFilesDir = context.getExternalFilesDir(null);
            path = externalFilesDir != null ? externalFilesDir.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        }
        StatFs statFs = new StatFs(path);
        // Casting to long before multiplying avoids int overflow: 4096-byte blocks times 1,000,000
        // free blocks is 4,096,000,000, beyond int range.
        return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
    }

    public static long getDefaultAvailableSpace(Context context, String type) {
        return getStorageAvailableSpace(context, type, null);
    }

    public static long getStorageAvailableSpace(Context context, String type, Boolean isInSdcard) {
        try {
            // Cuts the directory back to the part before "/Android/data", so
            // /storage/emulated/0/Android/data/pkg/files/Movies becomes /storage/emulated/0. A
            // path without that segment gives index -1, and substring throws. A null directory
            // also throws, and in both cases the result is 0.
            String storageDir = getStorageDir(context, type, isInSdcard);
            int index = storageDir.indexOf("/Android/data");
            String rootPath = storageDir.substring(0, index);
            return getAvailableSpace(context, rootPath);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return 0L;
    }


    public static boolean hasMultipleStorageCached() {
        // Computed from listStorageVolumes on the first call and cached; later volume changes are
        // not seen unless hasMultipleStorage is set back to null.
        if (hasMultipleStorage == null) {
            List volumePaths = listStorageVolumes();
            if (volumePaths.size() > 1) {
                hasMultipleStorage = true;
            } else {
                hasMultipleStorage = false;
            }
        }
        return hasMultipleStorage;
    }


    public static boolean isExternalStorageMounted() {
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    public static Boolean hasMultipleStorage = null;

    /**
     * Read by getStorageDir and listStorageVolumes to choose the KitKat code path.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;

}
