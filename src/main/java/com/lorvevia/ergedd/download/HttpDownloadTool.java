/*
 * Downloads one HTTP resource into a local file by splitting it into byte ranges that are fetched
 * in parallel on a shared pool of worker threads. ready() probes the content length, preallocates
 * the file to that size and builds one DownloadInfo per segment. start() then submits a
 * DownloadRunnable for each segment; each writes at its own file offset and reports chunk sizes
 * through the listener. The volatile state field is shared by every runnable, so pause(), stop()
 * or delete() make each one leave its read loop after its current chunk. Each runnable saves its
 * progress back into its DownloadInfo, and a later start() builds new runnables from those saved
 * counts.
 */
package com.lorvevia.ergedd.download;

import android.text.TextUtils;
import android.util.Log;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDownloadTool {
    private String urlstr;
    private String localPath;
    private int threadCount;
    private DownloadHttpToolListener mListener;
    private int globalCompelete = 0;
    private int fileSize;
    private List<DownloadInfo> downloadInfos;
    private static final String TAG=HttpDownloadTool.class.getSimpleName();
    private volatile Download_State state = Download_State.Ready;
    private String fileName;
    /**
     * Static, so all instances share these five threads; segments beyond five wait in the
     * executor's queue.
     */
    private static final ExecutorService sEecutor = Executors.newFixedThreadPool(5);
    public enum Download_State {Downloading, Pause, Ready, Delete}

    public HttpDownloadTool(int threadCount, String urlstr, String localPath, String fileName, DownloadHttpToolListener listener) {
        this.threadCount = threadCount;
        this.urlstr = urlstr;
        this.localPath = localPath;
        this.fileName = fileName;
        mListener = listener;
    }

    /**
     * Leaves downloadInfos null when the length is unknown (getContentLength gives -1) or the
     * request fails, so start() then does nothing. On failure, onError fires before any segments
     * are built.
     */
    private void initFirst() {
        RandomAccessFile randOut = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setRequestMethod("GET");
            // This static setter applies to every HttpURLConnection in the process, not only this
            // one.
            HttpURLConnection.setFollowRedirects(true);
            conn.setInstanceFollowRedirects(true);
            String referer = Preferences.getInstance(AppContext.getApplication()).getReferer();
            if (!TextUtils.isEmpty(referer)){
                conn.setRequestProperty("Referer", referer);
            }
            fileSize = conn.getContentLength();
            if (fileSize > 0) {
                File fileParent = new File(localPath);
                if (!fileParent.exists()) {
                    fileParent.mkdir();
                }
                File file = new File(fileParent, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Preallocating to the full length lets every segment seek to and write at its own
                // offset independently; "rwd" writes file content synchronously to storage.
                randOut = new RandomAccessFile(file, "rwd");
                randOut.setLength(fileSize);
                randOut.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError();
            }
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if(null != randOut){
                try {
                    randOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (fileSize > 0) {
            // Integer division sends the remainder to the last segment: for fileSize 1000 and
            // threadCount 3, rangeSize is 333, giving 0-332, 333-665 and 666-999. threadCount must
            // be at least 1 because it is the divisor.
            int rangeSize = fileSize / threadCount;
            downloadInfos = new ArrayList<>();
            for (int i = 0; i < threadCount - 1; i++) {
                DownloadInfo downloadInfo = new DownloadInfo(i, i * rangeSize, (i + 1) * rangeSize - 1, 0, urlstr);
                downloadInfos.add(downloadInfo);
            }
            DownloadInfo downloadInfo = new DownloadInfo(threadCount - 1, (threadCount - 1) * rangeSize, fileSize - 1, 0, urlstr);
            downloadInfos.add(downloadInfo);
        }

    }

    /**
     * Setting Delete makes running loops stop after their next chunk, and clearing the segments
     * makes the next ready() probe again.
     */
    public void delete() {
        state = Download_State.Delete;
        downloadInfos = null;
        compelete();
        File file = new File(localPath + File.separator + fileName);
        file.delete();
    }

    public int getCompeleteSize() {
        return globalCompelete;
    }

    public int getFileSize() {
        return fileSize;
    }

    public Download_State getState() {
        return state;
    }

    public void pause() {
        state = Download_State.Pause;
    }

    /**
     * Segments are rebuilt only when none exist, so a paused download keeps its per-segment
     * progress. A fresh build first removes any old file.
     */
    public void ready() {
        globalCompelete = 0;
        if (downloadInfos == null || downloadInfos.size() == 0) {
            File fileParent = new File(localPath+"/"+fileName);
            if (fileParent.exists()){
                fileParent.delete();
            }
            initFirst();
        }
    }

    /**
     * The Downloading guard stops the same segments from being submitted twice; from Pause, the
     * same DownloadInfo objects are resubmitted and resume.
     */
    public void start() {
        if (downloadInfos != null) {
            if (state == Download_State.Downloading) {
                return;
            }
            state = Download_State.Downloading;
            for (DownloadInfo info : downloadInfos) {
                Log.v(TAG,"startThread");
                DownloadRunnable downloadRunnable = new DownloadRunnable(info);
                sEecutor.execute(downloadRunnable);
            }
        }
    }

    public void stop() {
        state = Download_State.Pause;
    }

    public void compelete() {

    }

    public interface DownloadHttpToolListener {
        /**
         * compeleteSize here is the byte count of the latest chunk only, so the listener must add
         * them up itself.
         */
        void onUpdate(int threadId, String url, int compeleteSize);

        void onError();
    }

    public class DownloadRunnable implements Runnable {
        private int threadId;
        private int startPos;
        private int endPos;
        private int compeleteSize;
        private String urlstr;
        private DownloadInfo mInfo;
        private int totalThreadSize;

        public DownloadRunnable(DownloadInfo info) {
            mInfo = info;
            threadId = info.getThreadId();
            startPos = info.getStartPos();
            endPos = info.getEndPos();
            // Both ends are inclusive: startPos 333 and endPos 665 give 333 bytes.
            totalThreadSize = endPos - startPos + 1;
            urlstr = info.getUrl();
            compeleteSize = info.getCompeleteSize();
        }

        @Override
        public void run() {
            // A segment that is already full returns without opening a connection.
            if (compeleteSize >= totalThreadSize) {
                return;
            }
            HttpURLConnection conn = null;
            RandomAccessFile randOut = null;
            InputStream is = null;
            BufferedInputStream bis = null;
            try {
                randOut = new RandomAccessFile(localPath + File.separator + fileName, "rwd");
                // Resumes at the first byte this segment has not yet written.
                randOut.seek(startPos + compeleteSize);
                URL url = new URL(urlstr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(10 * 1000);
                conn.setRequestMethod("GET");
                // For example, with startPos 333 and 100 bytes already done, this sends
                // "bytes=433-665".
                conn.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
                String referer = Preferences.getInstance(AppContext.getApplication()).getReferer();
                if (!TextUtils.isEmpty(referer)){
                    conn.setRequestProperty("Referer", referer);
                }
                is = conn.getInputStream();
                // A server that ignores the range answers 200 with the whole file, so the bytes
                // before this segment's write offset are skipped.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    long toSkip = startPos + compeleteSize;
                    while (toSkip > 0) {
                        // skip() may return 0 without having reached the end, so a single read()
                        // tells a stall apart from end of stream.
                        long skipped = is.skip(toSkip);
                        if (skipped <= 0) {
                            if (is.read() == -1) {
                                throw new IOException("The file ends before the segment's offset");
                            }
                            skipped = 1;
                        }
                        toSkip -= skipped;
                    }
                }
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024 * 8];
                int length = -1;
                while ((length = bis.read(buffer)) != -1) {
                    randOut.write(buffer, 0, length);
                    compeleteSize += length;
                    if (mListener != null) {
                        mListener.onUpdate(threadId, urlstr, length);
                    }
                    // Checked after each write, so a paused segment has already counted every byte
                    // it wrote.
                    if (state != Download_State.Downloading) {
                        break;
                    }
                    // This also ends reading when a 200 response carries the whole file and runs
                    // on past endPos.
                    if(compeleteSize  >= totalThreadSize){
                        break;
                    }
                }
                // a failure while closing after a finished read is only logged
                try {
                    bis.close();
                    if (is != null){
                        is.close();
                    }
                    randOut.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures of one segment are reported individually, so onError may fire once per
                // segment.
                if (mListener != null) {
                    mListener.onError();
                }
            } finally {
                try {
                    if(bis != null){
                        bis.close();
                    }
                    if(is != null){
                        is.close();
                    }
                    if(randOut != null){
                        randOut.close();
                    }
                    if(conn != null){
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after an exception, so the next start() resumes this segment from its
                // last written byte.
                mInfo.setCompeleteSize(compeleteSize);
            }
            mInfo.setCompeleteSize(compeleteSize);
        }
    }
}
