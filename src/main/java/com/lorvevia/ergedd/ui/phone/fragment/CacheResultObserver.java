/*
 * Decides, on the main thread, what the course fragment shows once a downloaded package has been
 * checked and unpacked. A zero result code loads the unpacked package. A non-zero code or a stream
 * error falls back to the older cached package held by the listener's model. If no such model
 * exists, it shows a toast and leaves the course.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.GameModel;
import com.lorvevia.ergedd.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class CacheResultObserver implements Observer {
    public final CourseDownloadListener downloadListener;

    public CacheResultObserver(CourseDownloadListener courseDownloadListener) {
        this.downloadListener = courseDownloadListener;
    }

    /**
     * A result code of 0 means verification and unpacking succeeded. The stored path is resolved
     * through GameModel.getGameLocalPath before loading.
     */
    public void handleResult(CourseGameFragment.CacheResult cacheResult) {
        if (cacheResult.resultCode == 0) {
            // 解压成功，加载本地包
            String localPath = GameModel.getGameLocalPath(cacheResult.localPath);
            downloadListener.fragment.loadGame(localPath);
        } else {
            // A non-null model means an older version is cached locally, so it is loaded instead
            // of exiting.
            if (downloadListener.model != null) {
                // 解压失败，如果已经有本地缓存包则加载
                downloadListener.fragment.loadGameModel(downloadListener.model);
            } else {
                ToastUtil.showCenterToastResOnce(R.string.the_courseware_resource_failed);
                downloadListener.fragment.exitCourse();
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        // Both streams built in CourseDownloadListener emit CacheResult objects; any other type
        // would fail this cast.
        handleResult((CourseGameFragment.CacheResult) o);
    }

    @Override
    public void onError(Throwable e) {
        // Reached when verifyMd5 signals a hash mismatch or unpacking throws; it uses the same
        // fallback as a non-zero result code.
        if (downloadListener.model != null) {
            downloadListener.fragment.loadGameModel(downloadListener.model);
        } else {
            ToastUtil.showCenterToastResOnce(R.string.the_courseware_resource_failed);
            downloadListener.fragment.exitCourse();
        }
    }

    @Override
    public void onComplete() {

    }
}
