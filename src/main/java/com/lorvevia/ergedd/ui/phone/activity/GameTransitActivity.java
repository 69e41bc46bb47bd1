/*
 * Opens an HTML game: it fetches the game detail from the server, then either plays a copy already
 * stored locally or downloads a zip package for it. GameDownloadListener drives the loading view's
 * progress bar; on completion an RxJava chain verifies the MD5 and unzips on an IO thread and
 * saves the model to the local database, and UnpackObserver loads the result on the main thread.
 * The game runs in a GameWebFragment whose load callback hides the loading view. On failure a
 * stored copy is played when one exists, otherwise a toast is shown and the activity finishes;
 * play time is reported on destroy.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.GameModel;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.game.GameDetailModel;
import com.lorvevia.ergedd.download.OKDownloadUtil;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.GameWebFragment;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.Md5Utils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.VideoCacheUtils;
import com.lorvevia.ergedd.util.ZipUtils;
import com.lorvevia.ergedd.view.GameLoadingView;
import com.lorvevia.ergedd.view.dialog.GameExitDialog;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.data.constant.Constants;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;

@Route(path = "/home/gameTransitPage")
public class GameTransitActivity extends UIBaseActivity implements GameLoadingView.OnBackClickListener,
        GameWebFragment.GameLoadedListener {

    // Filled in by GameTransitActivity$$ARouter$$Autowired
    @Autowired(name = "id")
    String gameId;
    /**
     * Passed on unchanged to the web fragment under the same "data" key.
     */
    @Autowired(name = "data")
    String gameData;
    /**
     * Only the exact value "portrait" selects portrait; anything else, null included, gives sensor
     * landscape. It is also handed to GameLoadingView.
     */
    @Autowired(name = "orientation")
    String orientation;

    /**
     * Server detail from the last successful request, assigned just before a download starts;
     * fillAndSaveGameModel reads its name, images, orientation and tag.
     */
    private GameDetailModel gameDetail;
    /**
     * Remembered by startDownload so unpackGameResource derives the unzip folder from the same
     * URL.
     */
    private String downloadUrl;
    private String gameName;
    /**
     * Expected package checksum from the server; when empty, verifyPackageMd5 accepts the package
     * unchecked.
     */
    private String md5;
    private DownloadTask downloadTask;
    /**
     * Set by UnpackObserver.onSubscribe so onDestroy can dispose the verify-and-unpack chain.
     */
    private Disposable unpackDisposable;

    private GameLoadingView loadingView;
    private ConstraintLayout rootLayout;
    private GameExitDialog exitDialog;
    private FragmentManager fragmentManager;
    private GameWebFragment webFragment;

    /**
     * Re-hides the system bars each time the exit dialog is dismissed, whichever button closed it.
     */
    private final DialogInterface.OnDismissListener dismissListener = dialog -> {
        ImmersionBar.with(GameTransitActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).init();
    };
    /**
     * Counts foreground play time: started in onResume, paused in onPause and onDestroy, and the
     * total is reported in onDestroy.
     */
    private final StudyTimer playTimer = new StudyTimer();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before gameId is read; without an id the activity closes before any
        // layout or request.
        RouterHelper.getInstance().inject(this);
        if (TextUtils.isEmpty(gameId)) {
            finish();
            return;
        }
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        setContentView(R.layout.activity_game_loading_layout);
        hideSystemUi();
        initLoadingView();
        // Starts the detail request; the rest of the flow continues in its callbacks.
        loadGameDetail();
        AttributionSdk.getAttributionManger().trackOnce("play_callback");

        // Pauses the app's audio playback before the game starts.
        AudioService.PlaybackController.sendPause();

        // If this helper shows a dialog, its dismissal closes the activity.
        Utility.checkAndShowDialog(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If the cancelled task still reports taskEnd, the cause is CANCELED, which takes the
        // toast-and-finish branch rather than playing a stored copy.
        try {
            if (null != downloadTask) {
                downloadTask.cancel();
            }
        } catch (Exception e) {
        }
        // Disposing stops the pending verify/unzip chain so UnpackObserver receives no further
        // events for this activity.
        if (unpackDisposable != null) {
            unpackDisposable.dispose();
            unpackDisposable = null;
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        // The fragment is looked up by the class-name tag it was added under, so removal only runs
        // while the manager still holds it.
        if (fragmentManager != null && webFragment != null && fragmentManager.findFragmentByTag(webFragment.getClass().getName()) != null) {
            try {
                fragmentManager.beginTransaction().remove(webFragment).commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
        // Pausing first closes the last running interval before the total is read.
        playTimer.pause();
        // Milliseconds to whole seconds, truncated: 95,400 ms gives 95.
        int playTime = (int) (playTimer.getElapsedTime() / 1000);
        // A fixed fallback name is used when the detail request never supplied one.
        String gName = gameName != null ? gameName : "趣学字母";
        TrackParams trackParams = TrackParams.instance;
        String trackKey = trackParams.buildTrackKey();
        String pageName = trackParams.buildPageName();
        TrackSdk.onEvent("duration", "interactionplaydur",
                "album_" + gameId + "_" + trackParams.truncate(gName),
                trackKey, pageName,
                "interaction_" + gameId + "_" + trackParams.truncate(gName),
                playTime + "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the web fragment first; only when it does not consume the key does the
        // activity finish, and either way the key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webFragment != null && webFragment.onKeyDown(keyCode, event)) {
                return true;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        playTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        playTimer.start();
    }

    private void hideSystemUi() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        // On API 28 and above the layout also extends into the display cutout on the short edges
        // and is laid out as fullscreen and stable.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void initLoadingView() {
        rootLayout = findViewById(R.id.container);
        // The loading view covers the whole container until onGameLoaded hides it; its back button
        // reaches onBackClick.
        loadingView = new GameLoadingView(this, null, orientation);
        loadingView.setOnBackClickListener(this);
        rootLayout.addView(loadingView, new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void loadGameDetail() {
        // Read before the request so both callbacks can fall back to the stored copy.
        GameModel localGame = GameModel.getDownloadInfo(gameId);
        Api.getGameService().getGameDetail(String.format(Constants.GAME_DETAIL, gameId))
                .enqueue(new BaseApiListener<GameDetailModel>() {
                    @Override
                    public void onApiSuccess(GameDetailModel result) {
                        if (result != null) {
                            gameName = result.name;
                        }
                        TrackParams trackParams = TrackParams.instance;
                        String trackKey = trackParams.buildTrackKey();
                        String pageName = trackParams.buildPageName();
                        TrackSdk.onEvent("player_show", "interactionplayer_show",
                                "album_" + trackParams.getPageIndex() + "_" +
                                        trackParams.truncate(trackParams.getCategory()),
                                trackKey,
                                pageName,
                                "", null);
                        // With a stored copy: play it when the server gives no result, no version
                        // or the same version; download only when the version differs and a source
                        // URL exists, passing the stored model as fallback. Example: stored "3",
                        // server "4" with a source downloads; server "4" without a source plays
                        // "3".
                        if (localGame != null) {
                            if (result == null || TextUtils.isEmpty(result.version) || result.version.equals(localGame.getVersion())) {
                                playGameModel(localGame);
                            } else if (!TextUtils.isEmpty(result.source)) {
                                gameDetail = result;
                                md5 = result.md5;
                                setLoadingVisibility(View.VISIBLE);
                                startDownload(result.source, localGame, result.version);
                            } else {
                                playGameModel(localGame);
                            }
                        } else {
                            // With no stored copy a source URL is required; otherwise there is
                            // nothing to show and the activity finishes.
                            if (result != null && !TextUtils.isEmpty(result.source)) {
                                gameDetail = result;
                                md5 = result.md5;
                                setLoadingVisibility(View.VISIBLE);
                                startDownload(result.source, null, result.version);
                            } else {
                                ToastUtil.showCenterToastResOnce(R.string.failed_to_obtain_information);
                                GameTransitActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // A failed request still lets a stored copy play, whatever its version.
                        if (localGame != null) {
                            playGameModel(localGame);
                        } else {
                            ToastUtil.showCenterToastResOnce(R.string.failed_to_obtain_information);
                            GameTransitActivity.this.finish();
                        }
                    }
                });
    }

    private void startDownload(String downloadUrl, GameModel model, String version) {
        this.downloadUrl = downloadUrl;
        downloadTask = OKDownloadUtil.createDownloadTask(downloadUrl, "Games_CACHE");
        // When no task is returned there is nothing to download, so the activity closes.
        if (downloadTask == null) {
            finish();
            return;
        }
        StatusUtil.Status status = StatusUtil.getStatus(downloadTask);
        // A package already complete in the cache shows a full bar at once; the enqueue step below
        // still runs.
        if (status == StatusUtil.Status.COMPLETED) {
            loadingView.progressBar.setProgress(100);
        }
        // The tag is set when a download is enqueued and cleared in taskEnd; while it is set, the
        // newly created task is cancelled instead of enqueued.
        if (loadingView.progressBar.getTag() != null) {
            downloadTask.cancel();
        } else {
            enqueueDownload(model, version);
            loadingView.progressBar.setTag(new Object());
        }
    }

    private void setLoadingVisibility(int visibility) {
        loadingView.progressBar.setVisibility(visibility);
        loadingView.statusText.setVisibility(visibility);
    }

    private void enqueueDownload(GameModel model, String version) {
        // The listener carries the stored model and target version so taskEnd and the unpack step
        // can fall back to it or save it.
        downloadTask.enqueue(new GameDownloadListener(this, model, version));
    }

    private void playGameModel(GameModel model) {
        if (model != null) {
            // Stored games open from their local path under the stored name.
            String gamePath = model.getGameLocalPath();
            loadGameWebFragment(gamePath, model.getName());
        } else {
            finish();
        }
    }

    private void loadGameWebFragment(String url, String gameName) {
        // Only the first call creates and attaches the fragment; later calls with a URL are
        // ignored, and an empty URL closes the activity.
        if (!TextUtils.isEmpty(url) && webFragment == null) {
            // The fragment is built from the router path with the game URL, id, data and name as
            // arguments.
            webFragment = (GameWebFragment) RouterHelper.getInstance()
                    .postcardFromPath("/home/gameWebView")
                    .withString("url", url)
                    .withString("id", gameId).withString("data", gameData)
                    .withString("name", gameName).navigation();
            // Registered before the transaction so onGameLoaded can hide the loading view.
            webFragment.setOnGameLoadedListener(this);
            fragmentManager = getSupportFragmentManager();
            // The class name is the tag onDestroy searches for; the state-loss commit lets this
            // run from async callbacks even after state has been saved.
            fragmentManager.beginTransaction().replace(R.id.fl_container, webFragment,
                    webFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            if (TextUtils.isEmpty(url)) {
                finish();
            }
        }
    }

    @Override
    public void onBackClick() {
        showExitDialog();
    }

    private void showExitDialog() {
        // A new dialog is built on each back tap; the field keeps the latest one for onDestroy to
        // dismiss.
        exitDialog = new GameExitDialog(mActivity);
        exitDialog.setListener(new GameExitDialog.ExitCallback() {
            @Override
            public void onLeftClick() {
                // The left button, labelled confirm, closes the activity after a 100 ms delay
                // posted on the loading view, or at once when there is no loading view.
                if (loadingView != null) {
                    loadingView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.finish();
                        }
                    }, 100);
                } else {
                    mActivity.finish();
                }
            }
        });
        exitDialog.setRightButtonText(R.string.cancel);
        exitDialog.setLeftButtonText(R.string.confirm);
        exitDialog.setTag("game.exit.dialog");
        exitDialog.setOnDismissListener(dismissListener);
        exitDialog.show();
    }

    @Override
    public void onGameLoaded() {
        // Called by the web fragment once the game has loaded; until then the loading view stays
        // on top.
        loadingView.setVisibility(View.GONE);
    }

    private void updateProgress(long current, long total) {
        // A missing or zero total shows 0 instead of dividing by zero.
        if (total <= 0) {
            loadingView.progressBar.setProgress(0);
        } else {
            // Percentage in double, truncated: 512 of 2048 gives 25.0 and the bar shows 25;
            // taskEnd's (1, 1) gives 100.
            double progress = Double.valueOf(current) * 100 / total;
            loadingView.progressBar.setProgress((int) progress);
        }
    }

    private void fillAndSaveGameModel(long fileSize, String localPath, GameModel model, String version) {
        // Marks the record complete: download size equals file size, which is the total length
        // reported by the download, or 0 when unknown.
        model.setGame_local_path(localPath);
        model.setGame_file_size(fileSize);
        model.setGame_download_size(fileSize);
        model.setIs_finished(true);
        // Reads gameDetail, which loadGameDetail assigns before every download, so this only works
        // after a download started from there.
        model.setName(gameDetail.name);
        model.setSource(0);
        model.setIcon_url(gameDetail.banner);
        model.setImage_url(gameDetail.icon);
        model.setVersion(version);
        model.setOrientation(gameDetail.orientation);
        model.setTag(gameDetail.tag);
        model.setUpdateTime(System.currentTimeMillis());
        try {
            // Database errors are only printed; the unpacked files stay and the caller still
            // reports success.
            LocalDatabaseHelper.getHelper().getGameDAO().createOrUpdate(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Source of the unpack chain on the IO thread; each path emits exactly one onNext or onError.
     */
    private void verifyPackageMd5(String filePath, ObservableEmitter<UnpackResult> emitter) {
        UnpackResult result = new UnpackResult();
        result.status = -1;
        if (!TextUtils.isEmpty(md5)) {
            String fileMd5 = "";
            // If the file cannot be read, fileMd5 stays empty and cannot match the non-empty
            // expected checksum.
            try (FileInputStream fis = new FileInputStream(new File(filePath))) {
                fileMd5 = Md5Utils.toHex(Md5Utils.md5Stream(fis));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Case-insensitive, so upper- or lower-case hex from the server both match.
            if (md5.equalsIgnoreCase(fileMd5)) {
                result.status = 0;
                emitter.onNext(result);
            } else {
                // On mismatch the download cache folder is deleted and onError skips the unpack
                // step; UnpackObserver.onError then plays the stored copy or finishes.
                result.status = -1;
                FileUtils.deleteDirectory(OKDownloadUtil.getParentFile("Games_CACHE"));
                emitter.onError(new Exception());
            }
        } else {
            result.status = 0;
            emitter.onNext(result);
        }
    }

    private void showUnpackingHint() {
        loadingView.statusText.setText(R.string.unpacking_courseware_resources);
    }

    private UnpackResult unpackGameResource(DownloadTask task, GameModel model, Listener1Assist.Listener1Model info, String version, UnpackResult result) {
        File downloadFile = task.getFile();
        // The unzip folder is derived from the download URL.
        String unzipToPath = com.lorvevia.ergedd.download.DownloadTask.createGameDownloadTask(downloadUrl);
        String zipPath = downloadFile.getAbsolutePath();
        String parentPath = OKDownloadUtil.getParentFile("Games_CACHE");

        // Unzipping and saving are skipped when the stored model already points at this folder;
        // the cache folder is still cleared and the path returned.
        if (model == null || TextUtils.isEmpty(unzipToPath) || !unzipToPath.equals(model.getGame_local_path())) {
            // Posted because this runs on the IO thread and the text view must be changed on its
            // own thread.
            loadingView.statusText.post(GameTransitActivity.this::showUnpackingHint);
            try {
                ZipUtils.unzip(zipPath, unzipToPath);
                File indexFile = new File(unzipToPath + "/index.html");
                // A package without index.html at its root counts as broken: both folders are
                // removed and status -1 makes UnpackObserver fall back.
                if (!indexFile.exists()) {
                    FileUtils.deleteDirectories(parentPath, unzipToPath);
                    result.status = -1;
                    return result;
                }
            } catch (Exception ignored) {
                // Any unzip exception also clears both folders and reports -1.
                FileUtils.deleteDirectories(unzipToPath, parentPath);
                result.status = -1;
                return result;
            }

            // 更新数据库中的模型
            GameModel dbModel = null;
            try {
                // Reuses the existing row for this id when present so the save updates it; a
                // failed query falls through to a new model.
                dbModel = LocalDatabaseHelper.getHelper().getGameDAO().queryForId(gameId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null info stores 0 as the file size.
            long totalLength = info != null ? info.getTotalLength() : 0;
            if (model != null) {
                // Files at the stored model's previous path are removed before the new path is
                // saved.
                VideoCacheUtils.deleteCacheFile(model.getGame_local_path());
            }
            if (dbModel == null) {
                dbModel = new GameModel();
                dbModel.setId(gameId);
            }
            fillAndSaveGameModel(totalLength, unzipToPath, dbModel, version);
        }

        // On success the downloaded zip's cache folder is cleared while the unpacked game folder
        // is kept.
        FileUtils.deleteDirectory(parentPath);
        result.path = unzipToPath;
        result.status = 0;
        return result;
    }

    /**
     * Status 0 means success and carries the unpacked folder path; -1 means failure.
     */
    private static class UnpackResult {
        String path;
        int status;
    }

    private static class UnpackObserver implements Observer<UnpackResult> {
        private final GameDownloadListener downloadListener;

        UnpackObserver(GameDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // Stores the disposable on the activity so onDestroy can cancel the chain.
            downloadListener.activity.unpackDisposable = disposable;
        }

        @Override
        public void onNext(UnpackResult result) {
            onUnpackResult(result);
        }

        private void onUnpackResult(UnpackResult result) {
            if (result.status == 0) {
                // The folder path is turned into the game's local entry path before loading.
                String filePath = GameModel.getGameLocalPath(result.path);
                downloadListener.activity.loadGameWebFragment(filePath, downloadListener.activity.gameName);
            } else {
                // Status -1 falls back to the stored model when one was given, else a toast and
                // finish.
                if (downloadListener.model != null) {
                    downloadListener.activity.playGameModel(downloadListener.model);
                } else {
                    ToastUtil.showCenterToastResOnce(R.string.the_courseware_resource_failed);
                    downloadListener.activity.mActivity.finish();
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // Reached on checksum mismatch or any exception in the chain; same fallback as a -1
            // status.
            if (downloadListener.model != null) {
                downloadListener.activity.playGameModel(downloadListener.model);
            } else {
                ToastUtil.showCenterToastResOnce(R.string.the_courseware_resource_failed);
                downloadListener.activity.mActivity.finish();
            }
        }

        @Override
        public void onComplete() {
        }
    }

    /**
     * Static nested class that reaches the activity through its field; callbacks update the bar
     * and, on completion, start the verify-and-unpack chain.
     */
    private static class GameDownloadListener extends DownloadListener1 {
        GameTransitActivity activity;
        GameModel model;
        String version;

        GameDownloadListener(GameTransitActivity activity, GameModel model, String version) {
            this.activity = activity;
            this.model = model;
            this.version = version;
        }

        @Override
        public void taskStart(DownloadTask task, Listener1Assist.Listener1Model info) {
            // Resets the bar to 0 through the zero-total branch.
            activity.updateProgress(0, 0);
        }

        @Override
        public void connected(DownloadTask task, int blockIndex, long currentOffset, long totalLength) {
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, long totalLength) {
            activity.updateProgress(currentOffset, totalLength);
        }

        @Override
        public void retry(DownloadTask task, ResumeFailedCause cause) {
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model info) {
            // Clears the in-flight marker first so a later startDownload enqueues again.
            activity.loadingView.progressBar.setTag(null);
            if (EndCause.COMPLETED == cause) {
                activity.updateProgress(1, 1);
                File downloadFile = task.getFile();
                if (downloadFile == null) {
                    ToastUtil.showCenterToastResOnce(R.string.the_courseware_download_failed);
                    activity.mActivity.finish();
                    return;
                }
                String filePath = downloadFile.getAbsolutePath();
                // Verification is the source and unpacking the map step, both on the IO thread;
                // the result is observed on the main thread.
                Observable.create((ObservableOnSubscribe<UnpackResult>)
                        emitter -> activity.verifyPackageMd5(filePath, emitter))
                        .map(result -> activity.unpackGameResource(task, model, info, version, result))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new UnpackObserver(this));
            } else {
                // Any end other than completion clears the cache folder.
                FileUtils.deleteDirectory(OKDownloadUtil.getParentFile("Games_CACHE"));
                // A cancel never falls back to the stored copy, even when one exists; other
                // failures play it.
                if (model != null && EndCause.CANCELED != cause) {
                    activity.playGameModel(model);
                    return;
                }
                ToastUtil.showCenterToastResOnce(R.string.the_courseware_download_failed);
                activity.mActivity.finish();
            }
        }
    }
}
