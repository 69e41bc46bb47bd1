/*
 * Drives one course-package download for CourseGameFragment through okdownload callbacks. Progress
 * goes to the fragment's loading view. When the task ends, a completed file is MD5-checked and
 * unzipped on an io thread, and the result goes to CacheResultObserver on the main thread. A
 * failed download clears the cache directory, then either reuses the cached package or leaves the
 * course. The progress bar tag set in startDownload marks a running download, and taskEnd clears
 * it.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.text.TextUtils;

import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.GameModel;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.course.CourseSource;
import com.lorvevia.ergedd.download.DownloadTask;
import com.lorvevia.ergedd.download.OKDownloadUtil;
import com.lorvevia.ergedd.util.Md5Utils;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.VideoCacheUtils;
import com.lorvevia.ergedd.util.ZipUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;

/**
 * 课程下载Listener
 */
public class CourseDownloadListener extends DownloadListener1 {
    public final CourseGameFragment fragment;
    /**
     * The source entry being downloaded; its id is the key for the game record saved after
     * unpacking.
     */
    public final CourseSource source;
    public final GameModel model;//如果非null,则表示本地已有旧版本，失败时拿model来加载本地包
    /**
     * Version string written into the saved game record once unpacking succeeds.
     */
    public final String version;

    public CourseDownloadListener(CourseGameFragment fragment, GameModel model, CourseSource source, String version) {
        this.fragment = fragment;
        this.model = model;
        this.source = source;
        this.version = version;
    }

    @Override
    public void connected(com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
        // updateProgress turns the byte counts into a percentage on the fragment's progress bar.
        fragment.updateProgress(currentOffset, totalLength);
    }

    @Override
    public void taskStart(com.liulishuo.okdownload.DownloadTask task, Listener1Assist.Listener1Model info) {
        // A total of 0 makes updateProgress reset the bar to 0.
        fragment.updateProgress(0, 0);
    }

    @Override
    public void retry(com.liulishuo.okdownload.DownloadTask task, ResumeFailedCause cause) {

    }

    @Override
    public void taskEnd(com.liulishuo.okdownload.DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model info) {
        // Clearing the tag lets a later startDownload enqueue again instead of cancelling its new
        // task.
        fragment.loadingView.progressBar.setTag(null);
        if (EndCause.COMPLETED == cause) {
            // 下载完成 提示loadingView下载完成
            fragment.updateProgress(1, 1);
            File downloadedFile = task.getFile();
            // Without a file there is nothing to verify or unzip, so the course is left.
            if (downloadedFile == null) {
                ToastUtil.showCenterToastResOnce(R.string.the_courseware_download_failed);
                fragment.exitCourse();
                return;
            }
            String localPath = downloadedFile.getAbsolutePath();
            // verifyMd5 runs on an io thread, and unpackGame maps its result on the same thread.
            // The observer receives the outcome on the main thread because it touches views.
            Observable.create((ObservableOnSubscribe) e -> verifyMd5(localPath, e))//校验文件Md5
                    .map((Function) cacheResult -> unpackGame(task, model, source, info, version, (CourseGameFragment.CacheResult) cacheResult))//解压保存
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CacheResultObserver(this));
        } else {
            // 下载失败 删除缓存，本地有旧版本则加载本地包，否则退出；取消（用户已离开）时直接退出
            FileUtils.deleteDir(OKDownloadUtil.getParentFile("Games_CACHE"));
            // A cancelled download always exits. Any other failure reuses the cached package only
            // when the old record still has a non-empty local path.
            if (EndCause.CANCELED != cause && model != null && !TextUtils.isEmpty(model.getGame_local_path())) {
                // The synthetic success result points at the old package and is emitted
                // synchronously on the current thread, with no schedulers involved.
                CourseGameFragment.CacheResult result = new CourseGameFragment.CacheResult();
                result.resultCode = 0;
                result.localPath = model.getGame_local_path();
                ((Observable) Observable.just(result)).subscribe(new CacheResultObserver(this));
            } else {
                fragment.exitCourse();
            }
        }
    }

    /**
     * Emits a result with code 0 when the file matches fragment.resourceMd5, or when no hash is
     * expected; otherwise it signals an error.
     */
    private void verifyMd5(String localPath, ObservableEmitter e) {
        CourseGameFragment.CacheResult result = new CourseGameFragment.CacheResult();
        result.resultCode = -1;
        if (TextUtils.isEmpty(fragment.resourceMd5)) {
            //没md5校验
            result.resultCode = 0;
            e.onNext(result);
        } else {
            //MD5校验
            String fileMD5 = "";
            try {
                // If the file cannot be read, fileMD5 stays empty. It then cannot equal the
                // non-empty expected hash, so the check counts as a mismatch.
                fileMD5 = Md5Utils.toHex(Md5Utils.md5Stream(new FileInputStream(new File(localPath))));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The comparison ignores case, so upper- and lower-case hex digests both match.
            if (fragment.resourceMd5.equalsIgnoreCase(fileMD5)) {
                result.resultCode = 0;
                e.onNext(result);
            } else {
                // md5校验失败
                result.resultCode = -1;
                // The cache directory is removed before the error, so a corrupt download is not
                // reused. onError then leads to CacheResultObserver.onError.
                FileUtils.deleteDir(OKDownloadUtil.getParentFile("Games_CACHE"));
                e.onError(new Exception());
            }
        }
    }


    /**
     * Runs on the io thread inside map and returns the same CacheResult it was given. Its code
     * stays 0 on success and becomes -1 when unzipping fails.
     */
    private CourseGameFragment.CacheResult unpackGame(com.liulishuo.okdownload.DownloadTask task, GameModel model, CourseSource source
            , Listener1Assist.Listener1Model info, String version, CourseGameFragment.CacheResult cacheResult) {
        File downloadedFile = task.getFile();
        // The target directory is derived from the resource URL, so the same URL maps to the same
        // directory as the cached record.
        String gameLocalPath = DownloadTask.createGameDownloadTask(fragment.resourceUrl);//本地存放目录
        String localPath = downloadedFile.getAbsolutePath();
        String cacheDir = OKDownloadUtil.getParentFile("Games_CACHE");//资源缓存目录
        // An equal directory means this package is already unpacked, so it is reused without
        // unzipping again.
        if (model != null && !TextUtils.isEmpty(gameLocalPath) && gameLocalPath.equals(model.getGame_local_path())) {
            //最新的课程包与本地已解压缓存包相同，直接加载
            cacheResult.resultCode = 0;
            cacheResult.localPath = gameLocalPath;
            FileUtils.deleteDir(cacheDir);
            return cacheResult;
        }
        //解压下载的课程包，并保存模型数据到数据库
        fragment.loadingView.statusText.post(() -> showUnpacking());//提示正在解压课程资源
        // The unpacking notice is posted to the view's queue because this method runs off the main
        // thread.
        try {
            ZipUtils.unzip(localPath, gameLocalPath);
            File indexFile = new File(gameLocalPath + "/" + "index.html");
            // A package without index.html at its top level is treated as broken. Its directory is
            // moved into the cache directory, and code -1 sends CacheResultObserver to its
            // fallback.
            if (!indexFile.exists()) {
                FileUtils.moveDir(gameLocalPath, cacheDir);
                cacheResult.resultCode = -1;
                return cacheResult;
            }
        } catch (Exception e) {
            FileUtils.moveDir(gameLocalPath, cacheDir);
            cacheResult.resultCode = -1;
            return cacheResult;
        }
        GameModel downloadInfo = null;
        try {
            // An existing row for this source id is updated in place. If the query fails,
            // downloadInfo stays null and a new record is created below.
            downloadInfo = LocalDatabaseHelper.getHelper().getGameDAO().queryForId(source.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long bytesTotal = 0;
        // With no task info, the saved sizes are 0.
        if (info != null) {
            bytesTotal = info.getTotalLength();
        }
        // The old version's directory is deleted only after the new package has unzipped and
        // passed the index.html check.
        if (model != null) {
            String lastGameLocalPath = model.getGame_local_path();
            VideoCacheUtils.deleteCacheFile(lastGameLocalPath);//删除旧版本游戏
        }
        if (downloadInfo == null) {
            downloadInfo = new GameModel();
            downloadInfo.setId(source.id);
        }
        // saveGameModel records the new path, size and version. resultCode keeps the 0 set by
        // verifyMd5.
        fragment.saveGameModel(bytesTotal, gameLocalPath, downloadInfo, version);
        FileUtils.deleteDir(cacheDir);//删除缓存
        cacheResult.localPath = gameLocalPath;
        return cacheResult;
    }
    /**
     * Sets the status text, so it must run on the main thread; unpackGame posts it to the view.
     */
    private void showUnpacking() {
        fragment.loadingView.statusText.setText(R.string.unpacking_courseware_resources);
    }

}
