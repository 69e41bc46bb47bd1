/*
 * Wraps one HttpDownloadTool download into a local file and reports to an OnDownloadListener and
 * to its DownloadQueue. Static factories pick a cache folder by kind (apk temp, jniLibs, Patch,
 * game cache) and build the file name. start asks the tool for the size on a background AsyncTask,
 * then on the main thread either starts the transfer or reports an error and calls finish. Byte
 * counts arrive through updateListener, which throttles progress events and, once the file is
 * complete, checks the MD5 and size before telling the listener and the queue.
 */
package com.lorvevia.ergedd.download;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.Md5Utils;
import com.lorvevia.ergedd.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;

public class DownloadTask {

    /**
     * Passed to every HttpDownloadTool this class builds as its thread count.
     */
    private static int DOWNLOAD_THREAD_COUNT = 1;// 下载并发线程数
    private String mLocalPath;
    private String url;
    /**
     * Total size in bytes, set from the tool in start; 0 until then.
     */
    private int fileSize;
    /**
     * Running byte count, seeded in start from bytes the tool already has and increased in
     * onUpdate.
     */
    private int downloadedSize;
    private HttpDownloadTool mHttpDownloadTool;
    private OnDownloadListener onDownloadListener;
    private DownloadQueue mDownloadQueue;
    private String md5;

    /**
     * APK tasks get no MD5, so completion only applies the size rule.
     */
    public static DownloadTask createAPKDownloadTask(String url) {
        String path = StorageUtils.getCacheDir(AppContext.getApplication(), "temp");
        String name = StorageUtils.createDownloadFileName(url) + ".apk";
        return new DownloadTask(path, name, url, null);
    }

    /**
     * Registers a listener whose four callbacks do nothing, so no event reaches a caller unless
     * setOnDownloadListener replaces it.
     */
    public static DownloadTask createSoDownloadTask(String url, String name, String md5) {
        String path = StorageUtils.getCacheDir(AppContext.getApplication(), "jniLibs");
        DownloadTask downloadTask = new DownloadTask(path, name, url, md5);
        downloadTask.setOnDownloadListener(new OnDownloadListener() {
            @Override
            public void downloadStart(int fileSize) {

            }

            @Override
            public void downloadProgress(int downloadSize, int fileSize) {

            }

            @Override
            public void downloadEnd(int fileSize) {

            }

            @Override
            public void downloadError(int fileSize) {

            }
        });
        return downloadTask;
    }

    /**
     * Here name is the file name inside the Patch cache folder.
     */
    public static DownloadTask createPatchDownloadTask(String url, String name, String md5) {
        String path = StorageUtils.getCacheDir(AppContext.getApplication(), "Patch");
        return new DownloadTask(path, name, url, md5);
    }

    /**
     * Temporary game download in Games_CACHE, named from the URL, with MD5 checking when md5 is
     * given.
     */
    public static DownloadTask createGameTempDownloadTask(String url, String md5) {
        String path = StorageUtils.getCacheDir(AppContext.getApplication(), "Games_CACHE");
        String name = StorageUtils.createDownloadFileName(url);
        return new DownloadTask(path, name, url, md5);
    }

    /**
     * Builds no task: returns only the path a game file for url would have under Games, using the
     * same naming as createGameTempDownloadTask.
     */
    public static String createGameDownloadTask(String url) {
        String path = StorageUtils.getCacheDir(AppContext.getApplication(), "Games");
        String name = StorageUtils.createDownloadFileName(url);
        return path + File.separator + name;
    }

    public interface OnDownloadListener {
        void downloadStart(int fileSize);

        void downloadProgress(int downloadSize, int fileSize);

        void downloadEnd(int fileSize);

        void downloadError(int fileSize);
    }

    /**
     * Receives callbacks from HttpDownloadTool; the lock covers only the byte count, while the
     * throttle state and the completion block run on whatever thread calls onUpdate.
     */
    private HttpDownloadTool.DownloadHttpToolListener updateListener = new HttpDownloadTool.DownloadHttpToolListener() {
        // Progress is reported at most once per 256 KiB (262,144 bytes) of new data.
        private static final int UPDATE_THRESH_HOLD = 256 * 1024;
        private int last_update_size = 0;

        @Override
        public void onError() {
            DownloadTask.this.onError();
        }

        @Override
        public void onUpdate(int tool_id, String key, int size) {
            synchronized (DownloadTask.this) {
                downloadedSize += size;
            }

            // If the count has fallen below the last reported value, the throttle baseline
            // restarts from 0.
            if (last_update_size > downloadedSize) {
                last_update_size = 0;
            }
            // Example: baseline 0 and updates of 100,000 bytes; after the third (300,000 >
            // 262,144) progress fires and the baseline becomes 300,000.
            if (downloadedSize - last_update_size > UPDATE_THRESH_HOLD) {
                if (onDownloadListener != null) {
                    onDownloadListener.downloadProgress(downloadedSize, fileSize);
                }
                last_update_size = downloadedSize;
            }

            // Completion is detected by the count reaching fileSize, not by a signal from the
            // tool.
            if (downloadedSize >= fileSize) {
                boolean success = false;
                try {
                    boolean matched = true;
                    // A null or empty md5 skips the hash check; a mismatch deletes the file and
                    // marks it unmatched.
                    if (!TextUtils.isEmpty(md5)) {
                        String hash = Md5Utils.toHex(Md5Utils.md5Stream(new FileInputStream(new File(getLocalPath()))));
                        if (!md5.equalsIgnoreCase(hash)) {
                            new File(getLocalPath()).delete();
                            matched = false;
                        }
                    }
                    // Files of 100 bytes or less are deleted and treated as failed even when the
                    // hash matched. Example: 80 bytes gives deletion and success false; 5,000
                    // bytes with a matching hash gives success true.
                    if (fileSize <= 100) {
                        new File(getLocalPath()).delete();
                    } else {
                        success = matched;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mHttpDownloadTool.compelete();
                if (onDownloadListener != null && success) {
                    onDownloadListener.downloadEnd(fileSize);
                } else if (onDownloadListener != null) {
                    onDownloadListener.downloadError(fileSize);
                }
                // The queue moves on whatever the check result was and is told whether it
                // succeeded.
                if (mDownloadQueue != null) {
                    mDownloadQueue.finish(DownloadTask.this, success);
                }
            }

        }
    };

    public HttpDownloadTool.Download_State state;

    /**
     * The local path is folder, separator and name joined; the tool gets folder and name
     * separately along with updateListener.
     */
    public DownloadTask(String path, String name, String url, String md5) {
        this.url = url;
        this.mLocalPath = path + File.separator + name;
        this.mHttpDownloadTool = new HttpDownloadTool(
                DOWNLOAD_THREAD_COUNT, url, path, name, updateListener);
        this.md5 = md5;
    }

    public void setDownloadQueue(DownloadQueue downloadQueue) {
        this.mDownloadQueue = downloadQueue;
    }

    public void setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
    }

    /**
     * Pauses the tool, frees the queue's running slot without removing this task, and reports
     * downloadError with the last known size.
     */
    public void onError() {
        pause();
        if (mDownloadQueue != null) {
            mDownloadQueue.onError();
        }
        if (onDownloadListener != null) {
            onDownloadListener.downloadError(fileSize);
        }
    }

    public String getUrl() {
        return url;
    }

    public int getDownloadedSize() {
        return downloadedSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    /**
     * ready runs off the main thread, and onPostExecute then reads the size on the main thread. A
     * size of 0 or less counts as failure: the tool is completed, the listener gets downloadError
     * and the queue moves on through finish with false.
     */
    public void start() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                mHttpDownloadTool.ready();
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                fileSize = mHttpDownloadTool.getFileSize();

                if (fileSize > 0) {
                    // Resuming: the count starts from the bytes the tool already holds, so both
                    // progress and the completion test include them.
                    downloadedSize = mHttpDownloadTool.getCompeleteSize();
                    if (onDownloadListener != null) {
                        onDownloadListener.downloadStart(fileSize);
                    }
                    mHttpDownloadTool.start();
                } else {
                    mHttpDownloadTool.compelete();
                    if (onDownloadListener != null) {
                        onDownloadListener.downloadError(fileSize);
                    }
                    if (mDownloadQueue != null) {
                        mDownloadQueue.finish(DownloadTask.this, false);
                    }
                }

            }
        }.execute();
    }

    public void pause() {
        mHttpDownloadTool.pause();
    }

    /**
     * Deletes the tool's data and downloads again from the start.
     */
    public void reset() {
        mHttpDownloadTool.delete();
        start();
    }

    public void delete() {
        mHttpDownloadTool.delete();
    }

    public HttpDownloadTool.Download_State getState() {
        return mHttpDownloadTool.getState();
    }
}
