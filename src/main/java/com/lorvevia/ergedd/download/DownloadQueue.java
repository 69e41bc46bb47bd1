/*
 * Keeps named, process-wide download queues that run queued DownloadTask objects one at a time.
 * add rejects a task whose file name (URL text after the last slash, query removed) matches a
 * queued one, links the task back to this queue and starts it if nothing runs; the task later
 * calls finish, which drops it and starts the new head. runNextTask holds back while Wi-Fi is off
 * and the Wi-Fi-only preference is set, unless forceDownload was set. Queue access is guarded by
 * locking mDownloadQueue itself.
 */
package com.lorvevia.ergedd.download;

import androidx.annotation.NonNull;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.Utility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DownloadQueue {
    /**
     * Queues live for the whole process; each key gets its own queue, created on first request.
     */
    private static HashMap<String, DownloadQueue> map = new HashMap<String, DownloadQueue>();

    public static DownloadQueue getInstance() {
        DownloadQueue instance = map.get("default");
        if (null == instance) {
            instance = new DownloadQueue();
            map.put("default", instance);
        }
        return instance;
    }

    /**
     * Same lookup for any key; getInstance() is this with the key "default", so both return the
     * same queue for that key.
     */
    public static DownloadQueue getInstance(String key) {
        DownloadQueue instance = map.get(key);
        if (null == instance) {
            instance = new DownloadQueue();
            map.put(key, instance);
        }
        return instance;
    }

    /**
     * Pending tasks in insertion order; the running task stays at the head (peek, not poll) until
     * finish or remove takes it out. This object is also the lock for the class.
     */
    private final Queue<DownloadTask> mDownloadQueue;
    /**
     * Task started last; null means nothing is running, which is what lets add and resumeDownload
     * start the head.
     */
    private DownloadTask mCurrentTask;
    /**
     * One-shot override of the Wi-Fi-only rule; runNextTask clears it whenever it starts a task.
     */
    private boolean forceDownload;

    private DownloadQueue() {
        mDownloadQueue = new LinkedList<>();
        mCurrentTask = null;
        forceDownload = false;
    }

    /**
     * Called by DownloadTask when a download ends or cannot begin. success is not read here, so a
     * failed task is dropped like a finished one and the next head starts.
     */
    public void finish(DownloadTask task, boolean success) {
        synchronized (mDownloadQueue) {
            mDownloadQueue.remove(task);
            mCurrentTask = null;
            LogUtil.logDebug("download--------->", "finish");
            runNextTask();
        }
    }

    /**
     * Last value passed to resumeDownload; continueDownload reads it to decide whether to clear
     * forceDownload after starting a task.
     */
    boolean isWifi = true;

    /**
     * Starts the head of the queue without removing it. Example: Wi-Fi off, Wi-Fi-only on,
     * forceDownload false gives an early return and nothing starts; the same with forceDownload
     * true starts the head and resets the flag. The network check runs before the lock is taken.
     */
    private void runNextTask() {

        if (!Utility.isWifiConnected(AppContext.getApplication()) && Preferences.getInstance(AppContext.getApplication()).isWifiOnly() && !forceDownload) {
            return;
        }

        synchronized (mDownloadQueue) {
            if (mDownloadQueue.size() > 0) {
                LogUtil.logDebug("download--------->", "next");
                mCurrentTask = mDownloadQueue.peek();
                // start hands off to an AsyncTask, so this returns before the download actually
                // begins.
                mCurrentTask.start();
                forceDownload = false;
            }
        }

    }

    /**
     * Called from DownloadTask.onError after it pauses; clears the running slot but leaves the
     * task queued, so resumeDownload or continueDownload can start it again.
     */
    public void onError() {
        mCurrentTask = null;
    }

    /**
     * Takes a task out without touching mCurrentTask or starting another.
     */
    public void remove(DownloadTask task) {
        synchronized (mDownloadQueue) {
            mDownloadQueue.remove(task);
        }
    }

    /**
     * Duplicate test by file name only: both URLs are cut to the text after the last slash with
     * any query removed. Example: "/x/song.mp4?t=1" and "/y/song.mp4" both become "song.mp4" and
     * count as the same. An empty queue gives false.
     */
    public boolean check(DownloadTask task) {
        //判断重复
        synchronized (mDownloadQueue) {
            if (mDownloadQueue.size() > 0) {
                for (DownloadTask downloadTask : mDownloadQueue) {

                    String path = task.getDownloadUrl();
                    String downloadUrl = downloadTask.getDownloadUrl();
                    try {
                        downloadUrl = spliteNameByUrl(downloadUrl);
                        path = spliteNameByUrl(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (downloadUrl.equals(path)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns false and leaves the task unlinked if check finds a same-named task. Otherwise it
     * queues the task, sets its queue reference so the task can call finish, and starts it only
     * when nothing is running. check takes the same lock again, which Java allows because monitors
     * are reentrant.
     */
    public boolean add(DownloadTask task) {
        synchronized (mDownloadQueue) {
            if (check(task)) {
                return false;
            }

            task.setDownloadQueue(this);
            mDownloadQueue.add(task);
            if (mCurrentTask == null) {
                runNextTask();
            }
            return true;
        }
    }

    /**
     * Empties the queue only; the running task keeps going and mCurrentTask stays set, so that
     * task's later finish call finds an empty queue and starts nothing.
     */
    public void pause() {
        synchronized (mDownloadQueue) {
            mDownloadQueue.clear();
        }
    }

    /**
     * Empties the queue and clears mCurrentTask; the runNextTask call then finds nothing to start,
     * and the running task itself is not paused.
     */
    public void stop() {
        synchronized (mDownloadQueue) {
            mDownloadQueue.clear();
            mCurrentTask = null;
            runNextTask();
        }
    }

    /**
     * Records the Wi-Fi flag for continueDownload, then starts the head only if nothing is
     * running; runNextTask still applies its own Wi-Fi check.
     */
    public void resumeDownload(boolean isWifi) {
        this.isWifi = isWifi;

        if (mCurrentTask != null) return;
        runNextTask();
    }

    public boolean isEmpty() {
        return mDownloadQueue == null || mDownloadQueue.size() == 0;
    }

    public boolean isForceDownload() {
        return forceDownload;
    }

    public void setForceDownload(boolean forceDownload) {
        this.forceDownload = forceDownload;
    }

    public DownloadTask getCurrentTask() {
        return mCurrentTask;
    }

    /**
     * Returns the live queue, not a copy; iterating it while another thread adds or finishes a
     * task can throw ConcurrentModificationException unless the caller also synchronizes on it.
     */
    public Queue<DownloadTask> getDownloadQueue() {
        return mDownloadQueue;
    }

    /**
     * Starts the queued task whose file name matches path, even if it is not the head, when
     * nothing runs and the network rule allows. A task already Downloading is skipped. If path
     * cannot be cut, the whole path is compared. forceDownload is cleared only when the last
     * resumeDownload call passed false.
     */
    public void continueDownload(String path) {
        if (path == null)
            return;

        synchronized (mDownloadQueue) {
            if (mCurrentTask == null) {
                if (Utility.isWifiConnected(AppContext.getApplication()) || !Preferences.getInstance(AppContext.getApplication()).isWifiOnly() || forceDownload) {
                    if (mDownloadQueue.size() > 0) {
                        for (DownloadTask task : mDownloadQueue) {

                            String downloadUrl = task.getDownloadUrl();
                            LogUtil.logDebug("index---->original-->", "\n\n" + downloadUrl + "\n" + path);
                            String name;
                            try {
                                downloadUrl = spliteNameByUrl(downloadUrl);
                                name = spliteNameByUrl(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                                name = path;
                            }
                            LogUtil.logDebug("index---->", "\n\n" + downloadUrl + "\n" + name);
                            if (downloadUrl.equals(name) && task.getState() != HttpDownloadTool.Download_State.Downloading) {
                                mCurrentTask = task;
                                task.start();
                                if (!isWifi)
                                    forceDownload = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the last path segment with any query cut off. Example: "/media/a/song.mp4?v=2" gives
     * "song.mp4"; "song.mp4" with no slash comes back whole because lastIndexOf returns -1 and
     * substring(0) keeps everything. A trailing slash gives an empty string, and null input
     * throws.
     */
    @NonNull
    public String spliteNameByUrl(String path) {

        if (path.contains("?")) {
            path = path.substring(0, path.indexOf("?"));
        }

        path = path.substring(path.lastIndexOf("/") + 1);

        return path;
    }

    /**
     * Compares URL paths rather than file names, so URLs that differ only in host or query match,
     * while the same file name under different folders does not. If a string is not a valid URL,
     * the raw path argument is compared instead.
     */
    public boolean isDownloading(String path) {
        if (path == null)
            return false;

        synchronized (mDownloadQueue) {
            if (mDownloadQueue.size() > 0) {
                for (DownloadTask task : mDownloadQueue) {
                    String downloadUrl = task.getDownloadUrl();
                    String urlPath;
                    try {
                        URL url = new URL(downloadUrl);
                        downloadUrl = url.getPath();
                        url = new URL(path);
                        urlPath = url.getPath();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        urlPath = path;
                    }
                    LogUtil.logDebug("------>", downloadUrl.equals(urlPath) +
                            " " + downloadUrl + "   " + urlPath);
                    if (downloadUrl.equals(urlPath))
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the first queued task whose file name matches path; breaking right after remove
     * keeps the for-each iterator from throwing ConcurrentModificationException on its next step.
     * This can remove the running task without clearing mCurrentTask.
     */
    public void removeTask(String path) {
        if (path == null)
            return;

        synchronized (mDownloadQueue) {
            if (mDownloadQueue.size() > 0) {
                for (DownloadTask task : mDownloadQueue) {

                    String downloadUrl = task.getDownloadUrl();
                    String name;
                    try {
                        downloadUrl = spliteNameByUrl(downloadUrl);
                        name = spliteNameByUrl(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        name = path;
                    }

                    if (downloadUrl.equals(name)) {
                        mDownloadQueue.remove(task);
                        LogUtil.logDebug("download---->", "移除成功");
                        break;
                    }
                }
            }
        }
    }

    public void restoreTask() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("is_finished", Boolean.FALSE);
    }
}
