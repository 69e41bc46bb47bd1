/*
 * Runs a course's game steps in a WebView, one entry of course.sources at a time. bindViews reads
 * and checks the arguments, and initData starts at the first source. Each source shows an intro
 * transition, then startGameLoad either loads the cached package or downloads a newer one through
 * CourseDownloadListener, which calls back into loadGame. Callbacks from the game page open
 * dialogs that replay the step, advance sourceIndex, or leave via completeAndNext or exitCourse.
 * Both of those first report study time measured by studyTimer, which runs only while the fragment
 * is resumed.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CourseGameScoreModel;
import com.lorvevia.ergedd.data.GameModel;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.course.CourseModel;
import com.lorvevia.ergedd.data.course.CourseSource;
import com.lorvevia.ergedd.download.OKDownloadUtil;
import com.lorvevia.ergedd.event.SpeedEvent;
import com.lorvevia.ergedd.event.TrackEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.CourseActivity;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.GameLoadingView;
import com.lorvevia.ergedd.view.GameWebView;
import com.lorvevia.ergedd.view.course.CourseTransitionView;
import com.lorvevia.ergedd.view.course.OnTransitionEndListener;
import com.lorvevia.ergedd.view.dialog.CourseBackDialog;
import com.lorvevia.ergedd.view.dialog.CourseCompleteDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * @desc 课程中的游戏页面 兼容复数形式的游戏课程
 */
public class CourseGameFragment extends UIBaseFragment implements GameLoadingView.OnBackClickListener, GameWebView.WebViewListener {

    /**
     * Static, so it is shared by every instance. bindViews sets it from the course label, and any
     * label other than explain or game keeps the previous value.
     */
    public static String learnType = "learn.game";

    @BindView(R.id.container)
    ConstraintLayout container;
    @BindView(R.id.coursegame_introduce)
    CourseTransitionView introduceView;//课程导入过渡层
    public CourseModel course;
    /**
     * Index into course.sources. resetAndIntroduce sets it to 0, and onSubmitScore increments it;
     * showIntroduce, startGameLoad and getGameInitData read it.
     */
    public int sourceIndex = 0;//当前正在进行第几个课程
    public GameWebView gameWebView;
    public GameLoadingView loadingView;
    /**
     * The current okdownload task, or null after cancelDownload.
     */
    public DownloadTask downloadTask;
    public String resourceUrl;
    /**
     * Expected MD5 of the package being downloaded. An empty value makes verifyMd5 skip the check.
     */
    public String resourceMd5;
    public String courseName;

    /**
     * The argument keys used here are the ones bindViews reads back.
     */
    public static CourseGameFragment newInstance(CourseModel course, String courseName) {
        Bundle argument = new Bundle();
        argument.putSerializable("intent_course", course);
        argument.putString("intent_course_name", courseName);
        CourseGameFragment fragment = new CourseGameFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * 取消下载
     */
    public final void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        downloadTask = null;
    }

    /**
     * Study time is reported before the fragment is removed. Because reportStudyTime resets the
     * timer after posting, repeated exits post nothing more.
     */
    public final void exitCourse() {
        // 退出课程时记录学习时长
        reportStudyTime();
        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity) hostActivity).removeFragment();
        }
    }

    /**
     * 暂停游戏
     */
    public final void pauseGame() {
        if (gameWebView != null) {
            gameWebView.callHandler("sendCmdToJs", "{\"cmd\":\"pause\"}", null);
        }
    }

    /**
     * 继续游戏
     */
    public final void resumeGame() {
        if (gameWebView != null) {
            gameWebView.callHandler("sendCmdToJs", "{\"cmd\":\"resume\"}", null);
        }
    }

    /**
     * A path ending in /index.html gets a td_channelid query parameter built from the app channel;
     * any other path is returned unchanged.
     */
    public final String buildGameUrl(String localPath) {
        String url = localPath;
        if (url.endsWith("/index.html")) {
            url += "?td_channelid=cherry_" + ChannelUtils.getChannel();
        }
        return url;
    }

    /**
     * Records a finished download: both the file size and the downloaded size are set to
     * bytesTotal. A database failure is only printed, so the caller still goes on to load the
     * package.
     */
    public final void saveGameModel(long bytesTotal, String gameLocalPath, GameModel downloadInfo, String version) {
        downloadInfo.setGame_local_path(gameLocalPath);
        downloadInfo.setGame_file_size(bytesTotal);
        downloadInfo.setGame_download_size(bytesTotal);
        downloadInfo.setIs_finished(true);
        downloadInfo.setSource(0);
        downloadInfo.setVersion(version);
        downloadInfo.setUpdateTime(System.currentTimeMillis());
        downloadInfo.setType("1");
        try {
            LocalDatabaseHelper.getHelper().getGameDAO().createOrUpdate(downloadInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null record shows an error toast and leaves the course instead of loading.
     */
    public final void loadGameModel(GameModel downloadInfo) {
        if (downloadInfo != null) {
            loadGame(downloadInfo.getGameLocalPath());
        } else {
            ToastUtil.showCenterToast("课程出错");
            exitCourse();
        }
    }

    /**
     * Replaces everything in the container, including the loading view, with a new WebView. The
     * WebView is built on the application context and given the host activity separately. Its
     * listener, handler and injected script are set before the URL loads. An empty path shows an
     * error and leaves.
     */
    public final void loadGame(String path) {
        if (!TextUtils.isEmpty(path)) {
            container.removeAllViews();
            gameWebView = new GameWebView(AppContext.getApplication());
            container.addView(gameWebView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            gameWebView.setContext(hostActivity);
            gameWebView.setWebViewListener(this);
            gameWebView.setDefaultHandler(new DefaultHandler());
            gameWebView.injectJs();
            gameWebView.loadUrl(buildGameUrl(path));
        } else {
            ToastUtil.showCenterToast("课程出错");
            exitCourse();
        }
    }

    /**
     * Every back press is routed to the pause-and-confirm dialog.
     */
    @Override
    public boolean handleBack() {
        onBackClicked();
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_game;
    }

    /**
     * Uses the same validity check as bindViews, which has already shown an error and exited for a
     * bad course, so here it just returns.
     */
    @Override
    public void initData() {
        if (course == null
                || course.sources == null
                || course.sources.size() == 0
                || TextUtils.isEmpty(course.label)) {
            return;
        }
        resetAndIntroduce();
    }

    @Override
    public void bindViews(View rootView) {
        ButterKnife.bind(this, rootView);
        // Requires the arguments set by newInstance; the fragment does not check for missing
        // arguments here.
        courseName = getArguments().getString("intent_course_name");
        course = (CourseModel) getArguments().getSerializable("intent_course");
        if (course == null
                || course.sources == null
                || course.sources.size() == 0
                || TextUtils.isEmpty(course.label)) {
            ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
            exitCourse();
        } else {
            if ("explain".equals(course.label)) {
                learnType = "learn.lesson";
            } else if ("game".equals(course.label)) {
                learnType = "learn.game";
            }
        }
    }

    /**
     * 跳转到下一个环节
     */
    public final void completeAndNext() {
        // 进入下一环节时记录学习时长
        reportStudyTime();
        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity) hostActivity).showNextStep();
        }
    }

    /**
     * Called by the WebView once the page has loaded, to hide the loading view.
     */
    @Override
    public void onPageLoaded() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick() {
        // Back presses from the loading view are ignored while the intro transition is showing.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }
        onBackClicked();
    }

    @Override
    public void onNextLevel() {
        pauseGame();
        // Explain courses ask before skipping ahead; other labels leave the course directly.
        if ("explain".equals(course.label)) {
            new CourseBackDialog(
                    hostActivity,
                    "课程还没学完哦，真的要跳过么？",
                    "下一个环节",
                    "继续学习",
                    new CourseBackDialog.CourseBackListener() {
                        @Override
                        public void onLeftClick() {
                            cancelDownload();
                            EventBus.getDefault().post(new TrackEvent(course.label, 1));
                            completeAndNext();
                        }

                        @Override
                        public void onRightClick() {
                            resumeGame();
                        }

                        @Override
                        public void onDismiss() {
                            resumeGame();
                        }
                    }
            ).show();
        } else {
            exitCourse();
        }
    }

    @Override
    public void onPlayComplete() {
        // The download is cancelled and the game paused before the dialog opens, whatever the
        // label.
        cancelDownload();
        pauseGame();
        if ("explain".equals(course.label)) {
            new CourseCompleteDialog(hostActivity, new CourseCompleteDialog.CourseCompleteListener() {
                @Override
                public void onNext() {
                    EventBus.getDefault().post(new TrackEvent(course.label, 20));
                    completeAndNext();
                }

                @Override
                public void onRelearn() {
                    startGameLoad();
                }
            }).show();
        } else {
            exitCourse();
        }
    }

    @Override
    public void onSubmitScore(String scoreJson) {
        cancelDownload();
        pauseGame();
        if ("game".equals(course.label)) {
            // Stays null if the score JSON fails to parse; the score event is then skipped, but
            // the dialog still works.
            CourseGameScoreModel model = null;
            try {
                model = new Gson().fromJson(scoreJson, CourseGameScoreModel.class);
            } catch (Exception e) {
            }
            final CourseGameScoreModel finalModel = model;
            new CourseCompleteDialog(hostActivity, new CourseCompleteDialog.CourseCompleteListener() {
                @Override
                public void onNext() {
                    if (finalModel != null) {
                        EventBus.getDefault().post(new TrackEvent(course.label, finalModel.score));
                    }
                    // For example, with two sources, finishing the first makes the index 1 < 2, so
                    // the next intro shows. Finishing the second makes it 2, so the step
                    // completes.
                    sourceIndex++;
                    // 有下一个环节
                    if (sourceIndex < course.sources.size()) {
                        showIntroduce();
                    } else {
                        completeAndNext();
                    }
                }

                @Override
                public void onRelearn() {
                    // Reloads the same source, since sourceIndex has not changed.
                    startGameLoad();
                }
            }).show();
        } else {
            exitCourse();
        }

    }


    /**
     * 开始预加载
     */
    public final void startGameLoad() {
        // 重置loadingView和WebView 避免脏数据
        container.removeAllViews();
        // The old WebView is detached from the activity and destroyed before the reference is
        // dropped. A new loading view is then built for every load.
        if (gameWebView != null) {
            gameWebView.setContext(null);
            gameWebView.destroy();
        }
        loadingView = null;
        gameWebView = null;
        loadingView = new GameLoadingView(hostActivity);
        loadingView.setOnBackClickListener(this);
        container.addView(loadingView, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        CourseSource source = course.sources.get(sourceIndex);
        String gameId = source.id;
        GameModel downloadInfo = GameModel.getDownloadInfo(gameId);
        if (downloadInfo != null) {
            // An empty source version is treated as matching, so the cached package is used.
            if (TextUtils.isEmpty(source.version) || source.version.equals(downloadInfo.getVersion())) {
                // 如果版本号相同 直接加载本地缓存
                loadGameModel(downloadInfo);
            } else {
                // 如果版本不同 则更新
                if (!TextUtils.isEmpty(source.content)) {
                    // Set before the download starts because verifyMd5 reads it when the task
                    // ends.
                    resourceMd5 = source.md5;
                    setLoadingVisibility(View.VISIBLE);
                    startDownload(source, downloadInfo, source.version);
                } else {
                    loadGameModel(downloadInfo);
                }
            }
        } else {
            // With no cached record and no download URL there is nothing to load, so the course is
            // left.
            if (!TextUtils.isEmpty(source.content)) {
                resourceMd5 = source.md5;
                setLoadingVisibility(View.VISIBLE);
                startDownload(source, null, source.version);
            } else {
                ToastUtil.showCenterToast("课程出错");
                exitCourse();
            }
        }
    }

    /**
     * The progress bar tag marks a download in flight. If it is set, the new task is cancelled;
     * otherwise the task is enqueued and the tag set, and taskEnd clears it again.
     */
    public final void startDownload(CourseSource source, GameModel downloadInfo, String version) {
        resourceUrl = source.content;
        downloadTask = OKDownloadUtil.createDownloadTask(resourceUrl, "Games_CACHE");
        // No task could be created for this URL, so the course is left.
        if (downloadTask == null) {
            ToastUtil.showCenterToast("课程出错");
            exitCourse();
            return;
        }
        // A file that okdownload already reports as complete shows 100% before any listener
        // callback.
        if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.COMPLETED) {
            loadingView.progressBar.setProgress(100);
        }
        if (loadingView.progressBar.getTag() != null) {
            downloadTask.cancel();
        } else {
            startCacheTask(source, downloadInfo, version);
            loadingView.progressBar.setTag(new Object());
        }
    }

    /**
     * Passed to the game page at start-up. If any put throws, the object keeps the keys added
     * before it.
     */
    @Override
    public JSONObject getGameInitData() {
        JSONObject object = new JSONObject();
        try {
            object.put("modelType", DeviceUtils.getModel());
            object.put("modelBrand", DeviceUtils.getBrand());
            object.put("userID", DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()));
            object.put("osName", "Android");
            object.put("gameId", Utility.toGameId(course.sources.get(sourceIndex).id));
            object.put("channel", ChannelUtils.getChannel());
            object.put("app_version", DeviceUtils.getVersionName());
        } catch (Exception e) {
        }
        return object;
    }

    public final void resetAndIntroduce() {
        sourceIndex = 0;
        showIntroduce();
    }

    /**
     * 学习时长上报
     */
    public final void reportStudyTime() {
        // Pauses the timer and posts its elapsed milliseconds as seconds, for example 4500 ms as
        // 4.5. Exceptions are swallowed so leaving or advancing is never blocked.
        try {
            if (studyTimer.isRunning()) {
                studyTimer.pause();
            }
            long elapsedTime = studyTimer.getElapsedTime();
            if (elapsedTime > 0) {
                float learnSeconds = elapsedTime / 1000f;
                if (learnSeconds < 0) learnSeconds = 0;
                EventBus.getDefault().post(new SpeedEvent(course.label, learnSeconds));
            }
            studyTimer.reset();
        } catch (Exception e) {
        }
    }

    public final void showIntroduce() {
        // Shows the current source's prelude, then starts loading that source when the transition
        // finishes.
        introduceView.showWithDefaultDuration(courseName, course.sources.get(sourceIndex).prelude, new OnTransitionEndListener() {
            @Override
            public void onFinish() {
                startGameLoad();
            }
        });
    }

    /**
     * Only the bar and the status text change; the loading view itself stays in place.
     */
    public final void setLoadingVisibility(int visibility) {
        loadingView.progressBar.setVisibility(visibility);
        loadingView.statusText.setVisibility(visibility);
    }

    public final void startCacheTask(final CourseSource source, final GameModel downloadInfo, final String version) {
        // Each enqueue gets a new listener that carries the cached record, which is the fallback
        // if the download fails.
        downloadTask.enqueue(new CourseDownloadListener(this,downloadInfo, source, version));
    }

    /**
     * For example, 512 of 2048 bytes gives 25. Multiplying as a double keeps large byte counts
     * from overflowing a long. A total of 0 or less resets the bar to 0.
     */
    public final void updateProgress(long current, long total) {
        if (total <= 0) {
            loadingView.progressBar.setProgress(0);
        } else {
            loadingView.progressBar.setProgress((int) (current * 100d / total));
        }
    }

    public final void onBackClicked() {
        pauseGame();
        confirmExit();
    }

    public final void confirmExit() {
        new CourseBackDialog(
                hostActivity,
                "你真的要退出吗？",
                "狠心退出",
                "继续学习",
                new CourseBackDialog.CourseBackListener() {
                    @Override
                    public void onLeftClick() {
                        cancelDownload(); //退出课程时，取消后台下载任务
                        exitCourse();
                    }

                    @Override
                    public void onRightClick() {
                        resumeGame();
                    }

                    @Override
                    public void onDismiss() {
                        resumeGame();
                    }
                }
        ).show();
    }

    @Override
    public void onDestroyView() {
        // Reports study time and takes the WebView out of its parent before destroying it.
        // Exceptions are swallowed so super.onDestroyView always runs.
        try {
            reportStudyTime();
            if (gameWebView != null) {
                gameWebView.setContext(null);
                ViewParent viewParent = gameWebView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(gameWebView);
                }
                gameWebView.stopLoading();
                gameWebView.getSettings().setJavaScriptEnabled(false);
                gameWebView.getSettings().setTextZoom(100);
                gameWebView.clearHistory();
                gameWebView.clearView();
                gameWebView.removeAllViews();
                gameWebView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    /**
     * Created with the fragment, so reportStudyTime can run even before onResume has started it.
     */
    public StudyTimer studyTimer = new StudyTimer();

    @Override
    public void onPause() {
        super.onPause();
        // 于课程页面可见时记录学习时长
        studyTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 于课程页面可见时记录学习时长
        studyTimer.start();
    }

    /**
     * Carries one load outcome: resultCode 0 for success and -1 for failure, plus localPath, which
     * is set on the success paths.
     */
    public static class CacheResult {
        public int resultCode;
        public String localPath;
    }
}
