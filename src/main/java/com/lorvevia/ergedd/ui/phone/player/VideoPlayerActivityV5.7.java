package com.lorvevia.ergedd.ui.phone.player;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.ThrottledClickListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.NetworkUtils2;
import com.lorvevia.ergedd.util.ProxyUtils;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.LoadingDialog;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    private static final String TRIBE = "VideoPlayerActivityV5";
    private static final int MSG_HANDLE_NETWORK_STATUS = 0;

    private static final long HIDE_CARD_DELAY = 5000L;

    private static final int MAX_RETRY_COUNT = 5;

    private static final int DEFAULT_SUBTITLE_MODE = 1;
    private static final int ENGLISH_SUBTITLE_MODE = 2;
    private static final int BILINGUAL_SUBTITLE_MODE = 3;

    private static final int SEQUENTIAL_MODE = 0;
    private static final int SINGLE_LOOP_MODE = 1;

    public static int albumId;
    public static Album sAlbum;
    public static boolean hideBackward = false;
    public static boolean exitWhenDone = false;

    public TextView tvVerticalSwitchDevice;
    public TextView tvVerticalQuitDlna;
    public View extraView;
    public View overlayViewVertical;
    public View bottomBarView;
    public LinearLayout backwardLayout;
    public LinearLayout bottomBar3;
    public SmallAliVideoView smallVideoView;
    public TextView portraitSubtitleView;
    public TextView albumNameText;
    public TextView landscapeSubtitleView;
    public AliVideoView videoView;
    public TextView prevText;
    public View contentView;
    public LinearLayout vipLayout;
    public LinearLayout llRoot;
    public boolean isDialogShown;
    public LinearLayout bottomBar4;
    public TextView titleText;
    public ImageView playButton;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButtonVertical;
    public String currentSrtName;
    public ImageView smallPlayBackground;
    public LoadingDialog loadingDialog;
    public PlayInfo playInfo;
    public Video currentVideo;
    public Subtitle currentSubtitle;
    public boolean isCastMode;
    public View rootView;
    // 半屏的倒计时隐藏
    public CountDownTimer hideTimer;
    public boolean isLiked;
    // 自动隐藏定时器
    public CountDownTimer autoHideTimer;
    // 暂停时播放按钮定时器
    public CountDownTimer hideTimer2;
    public long lastPlayPosition2;
    public LinearLayout dlnaControlLayout;
    public LinearLayout dlnaEntry;
    public boolean isLoading2;
    public WebDialog webDialog;
    public ImageView backButton1;
    public ProgressBar loadingBar;
    public LinearLayout bufferPanel;
    public ProgressBar loadingBarVertical;
    public RelativeLayout headerLayout;
    public TextView curDeviceName;
    public CommonTextView tvVerticalDevice;
    public RelativeLayout bottomPanel2;
    public TextView durationText3;
    public View overlayView;
    public TextView quitDlna;
    public LinearLayout bufferPanelVertical;
    public TextView curDeviceVertical;

    public final StudyTimer eventBus = new StudyTimer();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 当前播放索引
    public int currentIndex = 0;
    public int playMode = 0;
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            getContentView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
        }
    };
    public int retryCount = 0;
    public String defaultText = "N/A";
    public boolean autoFullscreen = true;
    public boolean isLocked = false;
    public boolean subtitleVisible = false;
    public int playbackAttempts = 0;
    public boolean isOverlayShown = false;
    public boolean mobilePlayConfirmed = false;
    public boolean isPrepared = false;
    public boolean isDragging = false;
    public int dragPosition = 0;
    public boolean controlsShown = false;
    public int speedIndex = -1;
    public float playbackSpeed = 1.0F;
    public boolean bilingualEnabled = false;
    public int subtitleMode = 1;
    public boolean dlnaPlaying = false;
    public boolean isAutoPlay2 = true;

    public final void initDlnaViews() {
        try {
            // The manager is released and then recreated. Failures are ignored so the view binding
            // below still runs.
            LetsViewManager.release();
            LetsViewManager.getInstance(AppContext.getApplication());
        } catch (Exception e) {
            //ignore
        }
        showDlnaDialog("");
        // Vertical DLNA views are bound only in the vertical layout. The horizontal ones are
        // always bound, and dlnaEntry must already be set.
        if (isVerticalLayout()) {
            bufferPanelVertical = findViewById(R.id.ll_dlna_container_vertical);

            curDeviceVertical = findViewById(R.id.tv_cur_device_vertical);
            tvVerticalSwitchDevice = findViewById(R.id.tv_switch_device_vertical);
            tvVerticalSwitchDevice.setOnClickListener(this::onVerticalSwitchClick);
            tvVerticalQuitDlna = findViewById(R.id.tv_quit_dlna_vertical);
            tvVerticalQuitDlna.setOnClickListener(this::onVerticalQuitClick);
        }
        bufferPanel = findViewById(R.id.ll_dlna_container);
        curDeviceName = findViewById(R.id.tv_cur_device);
        durationText3 = findViewById(R.id.tv_switch_device);
        quitDlna = findViewById(R.id.tv_quit_dlna);

        dlnaEntry.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                refreshEpisodes(VideoPlayerActivityV5.this);
            }
        });

        durationText3.setOnClickListener(this::onSwitchDeviceClick);
        quitDlna.setOnClickListener(this::onQuitDlnaClick);
    }

    public final void playLocalVideo(Video video) {
        // Local playback clears playInfo and disables caching on both player views. defaultText
        // holds the local path.
        playInfo = null;
        isCastMode = true;
        defaultText = video.getLocalPath();
        if (isVerticalLayout()) {
            smallVideoView.setCacheEnable(false);
        }
        videoView.setCacheEnable(false);
        videoView.setSubBgUrl(video.getSubTitleBgUrl());
        playWithFallback(video.getName(), defaultText, false);

    }

    public final void showControls() {
        bottomBarView.setVisibility(View.VISIBLE);
        // The VIP entry is hidden for VIP users. The backward control is hidden in word mode or
        // when hideBackward is set.
        if (User.isVip()) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
        }
        if (!isWordModeOn() && !hideBackward) {
            backwardLayout.setVisibility(View.VISIBLE);
        } else {
            backwardLayout.setVisibility(View.GONE);
        }

        dlnaEntry.setVisibility(View.VISIBLE);
        dlnaControlLayout.setVisibility(View.VISIBLE);
        bottomBar3.setVisibility(View.VISIBLE);

        updateSubtitleButton();
    }

    public void switchToAudioMode() {
        if (Utility.isActivityDestroyed(mActivity)) return;
        // isLiked is the background-play flag, so a second call while it is set does nothing.
        if (isLiked) return;
        // Background play is refused while the DLNA dialog state is set.
        if (isDialogShown) {
            ToastUtil.showCenterToastRes(R.string.please_quit_dlna);
            return;
        }
        if (isVerticalLayout()) {
            // 视频未在播放时不能切到后台播放
            if (!smallVideoView.isPlaying()) {
                isLiked = false;
                ToastUtil.showCenterToastRes(R.string.please_let_video_play);
            } else {
                isLiked = true;
                showPlayerControls();
                if(functionView != null) {
                    functionView.setBackgroundPlayVideo(true);
                }
            }
            // The tracking event is sent whether or not the switch succeeded, but only when a
            // current video exists.
            if (currentVideo == null)
                return;
            Album album = getAlbumOrDefault();
            TrackSdk.onEvent("function_video", "toaudio", "lock", "video_" + currentVideo.getId() + "_" + TrackParams.instance.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + TrackParams.instance.truncate(album.getName()), getScreenOrientationName(), null);

        } else {
            // 视频未在播放时不能切到后台播放
            if (!videoView.isPlaying()) {
                isLiked = false;
                ToastUtil.showCenterToastRes(R.string.please_let_video_play);
            } else {
                isLiked = true;
                hideCard();
                showPlayerControls();
            }
            if (currentVideo == null)
                return;
            Album album = getAlbumOrDefault();
            TrackSdk.onEvent("function_video", "toaudio", "lock", "video_" + currentVideo.getId() + "_" + TrackParams.instance.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + TrackParams.instance.truncate(album.getName()), getScreenOrientationName(), null);
        }

    }

    /**
     * 上报播放进度
     */
    public final void reportPlayProgress() {
        try {
            if (eventBus.isPaused()) {
                eventBus.resume();
            }
            // Within 500 ms of the last mark, the mark moves up to the elapsed time, so from and
            // to come out equal. For example, elapsed 12300 and mark 12000 give from = to = 12; a
            // mark of 5000 gives from 5 and to 12.
            if (Math.abs(eventBus.getElapsedTime() - lastPlayPosition2) < 500L) {
                lastPlayPosition2 = eventBus.getElapsedTime();
            }

            int to = (int) (eventBus.getElapsedTime() / 1000L);
            int from = (int) (lastPlayPosition2 / 1000L);
            // Under one second of elapsed time this returns early, so the timer is not stopped and
            // the drag state below is not reset.
            if (to == 0) {
                return;
            }
            reportPlayRecord(to, from, currentVideo.getDuration());


            Album album = getAlbumOrDefault();
            String page = TrackParams.instance.buildTrackKey();
            String ref = TrackParams.instance.buildPageName();
            if (currentVideo != null) {
                Map<String, String> params = new HashMap<>();
                params.put("total_time", "" + currentVideo.getDuration());
                // The list position is 1-based and uses the dragged position while dragging. For
                // example, currentIndex 0 reports "1".
                params.put("list_pos", ((isDragging ? dragPosition + 1 : currentIndex + 1) + ""));
                TrackSdk.onEvent("duration", "videoplaydur1", "album_" + album.getId() + "_" + TrackParams.instance.truncate(album.getName()),
                        page,
                        ref,
                        "video_" + currentVideo.getId() + "_" + TrackParams.instance.truncate(currentVideo.getName()), from + "", params);
                TrackSdk.onEvent("duration", "videoplaydur2", "album_" + album.getId() + "_" + TrackParams.instance.truncate(album.getName()),
                        page,
                        ref,
                        "video_" + currentVideo.getId() + "_" + TrackParams.instance.truncate(currentVideo.getName()),
                        to + "", params);

                //新接口的专辑视频播放事件上报
                TrackSdk.onContentEvent("videoalbum_" + album.getId() + "_" + TrackParams.instance.truncate(album.getName()),
                        page,
                        ref,
                        from, "", null);

                // 上报学习时间(秒)
                reportStudyTime(to);
            }
            eventBus.stop();
        } catch (Exception e) {
            //ignore
        }
        isDragging = false;
        dragPosition = 0;
    }

    public final void loadAlbum() {
        // An albumId of zero or less skips the network and builds the page directly.
        if (albumId > 0) {
            Api.getAlbumService().getAlbum(albumId).enqueue(new BaseApiListener<Album>() {
                public void onAlbumLoaded(Album album) {
                    if (album != null) {
                        // The loaded album is kept in the static sAlbum, which later album-name
                        // lookups read.
                        sAlbum = album;
                        onAlbumLoadSuccess(VideoPlayerActivityV5.this);
                    } else {
                        onAlbumLoadFailed(VideoPlayerActivityV5.this);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                    onAlbumLoadFailed(VideoPlayerActivityV5.this);
                }

                @Override
                public void onApiSuccess(Album response) {
                    onAlbumLoaded(response);
                }
            });
        } else {
            initPlayerPage();
        }
    }


    public final void playNextVideo(boolean endOfStream) {
        onCaptionRepeatClick();
        // When exitWhenDone is set, every mode except single loop leaves the player instead of
        // advancing.
        if (playMode != SINGLE_LOOP_MODE && exitWhenDone) {
            exitPlayer();
            return;
        }
        // Speed returns to 1.0 with no selected index before each next video.
        speedIndex = -1;
        playbackSpeed = 1.0f;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
            functionView.dismissSubtitlePopup();
        }
        resetPlayer();
        clearPlayingState();
        // 自动播放下一集
        Video video = getNextVideo(endOfStream, true, true);
        // currentVideo is replaced even when the result is null or fake.
        currentVideo = video;
        if (video != null && !video.isFakeData()) {
            // Rest checks run before loading. Code 2 means sleep hours and 1 means the study
            // limit, and both stop playback.
            if (Utility.isSleepModeOn(mActivity) && Utility.isSleepHour(mActivity)) {
                RestActivity.start(mActivity, 2);
                return;
            }
            if (Utility.isStudyLimitReached()) {
                RestActivity.start(mActivity, 1);
                return;
            }
            if (currentVideo != null) {
                loadVideo(currentVideo);
            } else {
                showVideoError();
            }
            return;
        }
        // 取到的视频无效时重试，超过次数则提示错误
        if (retryCount >= MAX_RETRY_COUNT) {
            showVideoError();
            return;
        }
        retryCount++;
        playNextVideo(endOfStream);
    }

    public final void selectSubtitleMode(int mode) {
        String tips = this.getString(R.string.precision_learning_first);
        // Mode 1 means no subtitles, 2 English and 3 bilingual. Any other value shows the first
        // tip and changes no subtitle.
        switch (mode) {
            case 1:
                tips = this.getString(R.string.precision_learning_first);
                if (!isVerticalLayout()) {
                    videoView.clearSelectedSubtitle();
                }
                switchSubtitle("无字幕");
                break;

            case 2:
                tips = this.getString(R.string.precision_learning_second);
                applySubtitle(true);
                switchSubtitle("英文");
                break;
            case 3:
                tips = this.getString(R.string.precision_learning_third);
                applySubtitle(true);
                switchSubtitle("双语");
                break;
        }
        if (isVerticalLayout()) {
            landscapeSubtitleView.setText(tips);
            landscapeSubtitleView.setVisibility(View.VISIBLE);
        } else {
            portraitSubtitleView.setText(tips);
            portraitSubtitleView.setVisibility(View.VISIBLE);
        }
        // The tip hides through the same timer as the controls.
        startHideControlsTimer();
    }

    public final void resetPlayback() {
        this.playbackAttempts = 0;
        this.isCastMode = false;
        isPrepared = false;
        this.isLoading2 = false;
        resetPlayState();
        submitAlbumCollection();
        // 精准学习模式下依次切换字幕重播当前集
        if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus()) {
            // In precision learning, each finished episode replays with the next subtitle mode
            // while bilingual is enabled. An episode therefore plays three times (none, English,
            // bilingual) before the next one starts.
            if (subtitleMode < BILINGUAL_SUBTITLE_MODE && bilingualEnabled) {
                subtitleMode++;
                playCurrentEpisode();
                return;
            }
        }
        // The mode drops back to no subtitles before advancing, so the next episode starts the
        // cycle again.
        subtitleMode = DEFAULT_SUBTITLE_MODE;
        playNextVideo(true);
    }

    public final void cancelProgressTimer() {
        // The timer is nulled after cancelling so later null checks treat it as not running.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    public final void showDlnaDialog(String message) {
        // No new dialog is made while another is active, so loadingDialog keeps its previous
        // instance.
        if (Utility.hasActiveDialog(mActivity)) return;
        loadingDialog = new LoadingDialog(mActivity, message);
        loadingDialog.setOkClickListener(this::onDlnaExitConfirm);
    }

    /**
     * 播放视频
     * @param url 视频播放地址
     */
    public final void playUrl(String url, String videoName) {
        // 根据开关状态决定是否缓存视频
        boolean isSaveDownload = autoFullscreen;

        defaultText = url;
        if (isVerticalLayout()) {
            // Caching is on only when autoFullscreen is true and no proxy is enabled. `!(!a || b)`
            // is `a && !b`.
            smallVideoView.setCacheEnable(!(!isSaveDownload || ProxyUtils.isProxyEnabled()));
        } else {
            videoView.setCacheEnable(!(!isSaveDownload || ProxyUtils.isProxyEnabled()));
        }

        startPlayback(videoName, defaultText);
    }

    public final void showLoading() {
        if (isVerticalLayout()) {
            loadingBarVertical.setVisibility(View.VISIBLE);
            ((View) loadingBarVertical.getParent()).setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            ((View) loadingBar.getParent()).setVisibility(View.VISIBLE);
        }
    }

    public final void hideDlnaControls() {
        isOverlayShown = false;
        if (isVerticalLayout()) {
            overlayViewVertical.setVisibility(View.GONE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
        // The player stops before resetPlayback, which may replay the current episode or advance
        // to the next one.
        stopPlayer();

        this.resetPlayback();
    }

    public final void removeHideMessages() {
        // Only pending network-status messages are removed. Other messages on this handler stay
        // queued.
        networkHandler.removeMessages(MSG_HANDLE_NETWORK_STATUS);
    }

    public final void loadPlayMode() {
        playMode = Preferences.getInstance(mActivity).getVideoPlayModeOption();
        // Only modes 0 and 1 are kept. Mode 2, or any other stored value, is written back as 0.
        if (playMode == SEQUENTIAL_MODE || playMode == SINGLE_LOOP_MODE) {
        } else if (playMode == 2) {
            playMode = 0;
            Preferences.getInstance(mActivity).setVideoPlayModeOption(0);
        } else {
            playMode = 0;
            Preferences.getInstance(mActivity).setVideoPlayModeOption(0);
        }
    }

    public final void playVideoChecked(String url, String videoName, int videoId) {
        // On Wi-Fi this plays straight away. On mobile it asks a parent to confirm only when
        // Wi-Fi-only is set and the video is not cached. On any other network state nothing plays.
        if (Utility.isWifiConnected(mActivity)) {
            playUrl(url, videoName);
        } else if (NetworkUtils2.isMobileNetwork(mActivity)) {
            Video video = null;

            video = (Video) LocalDatabaseHelper.getHelper().getVideosDao().queryForId(videoId);

            // 检查视频是否已下载
            boolean isVideoDownloaded = video != null && video.isCached();
            if (Preferences.getInstance(mActivity).isWifiOnly() && !isVideoDownloaded) {
                // If another dialog is already up, this returns without playing and without
                // asking.
                if (Utility.hasActiveDialog(mActivity)) return;
                mobilePlayConfirmed = false;
                new UnlockDialog(mActivity, "请确认您是家长",
                        "非 WiFi 播放将产生流量费用！",
                        view -> onUnlockConfirm(url, videoName, view),
                        this::onUnlockDismiss, new UnlockDialog.UnlockListener() {
                    @Override
                    public void onAutoUnlocked() {

                    }

                    @Override
                    public void onShown() {
                        TrackSdk.onEvent("function_show", "calculator.show", null, null, "video_vip_player");
                    }
                }, "video_vip_player", false);
            } else {
                playUrl(url, videoName);
            }
        }
    }

    public final void applySubtitle(boolean s1) {
        if (currentSubtitle == null) {
            return;
        }
        LogUtil.logWarning("subtile", "setSubtitle " + currentSubtitle.getName() + " " + s1);
        // A false argument clears the selected subtitle before anything else, even when no
        // download follows.
        if (!s1) {
            videoView.clearSelectedSubtitle();
        }

        if (!needsSubtitleSwitch()) {
            return;
        }

        // The show-subtitle preference is set before the download starts, so it holds even if the
        // result arrives late.
        Preferences.getInstance(this).setShowSubtitle(true);
        SubtitleDownloadUtil.INSTANCE.downloadSubtitle(currentSubtitle, (subtitle, path) -> onSubtitleResult(this, s1, subtitle, path));
    }

    public final void cancelHideTimer() {
        if (hideTimer2 != null) {
            hideTimer2.cancel();
            hideTimer2 = null;
        }
    }

    public final void loadSubtitles() {
        isLocked = true;

        SubtitleDownloadUtil util = SubtitleDownloadUtil.INSTANCE;
        List<Subtitle> subs = util.querySubtitles(currentVideo != null ? currentVideo.getId() : 0);
        // An empty or null list removes the current subtitle. It is also replaced by an empty list
        // so the loops below skip it.
        if (subs == null || subs.size() == 0) {
            subs = new ArrayList<>();
            removeSubtitle();
        }

        if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus()
                && (subtitleMode > DEFAULT_SUBTITLE_MODE) && subtitleMode <= BILINGUAL_SUBTITLE_MODE) {
            for (int i = 0; i < subs.size(); i++) {
                Subtitle subtitle = subs.get(i);
                if (subtitle != null) {
                    String name = subtitle.getName();
                    // Modes 2 and 3 pick the subtitle by exact name. If none matches,
                    // currentSubtitle keeps its previous value.
                    if (subtitleMode == ENGLISH_SUBTITLE_MODE && "英文".equals(name)) {
                        currentSubtitle = subs.get(i);
                        break;
                    } else if (subtitleMode == BILINGUAL_SUBTITLE_MODE && "双语".equals(name)) {
                        currentSubtitle = subs.get(i);
                        break;
                    }

                }
            }
        } else {
            String selectedSubtitle = findSourceByName(playInfo != null ? playInfo.getSrt_sources() : null, Preferences.getInstance(this).getCurrentVideoSourceKey());
            for (int i = 0; i < subs.size(); i++) {
                Subtitle subtitle = subs.get(i);
                if (subtitle != null) {
                    // The first non-null subtitle is a fallback only when none is set yet. A name
                    // matching the preferred source key overrides it and ends the search.
                    if (currentSubtitle == null) {
                        currentSubtitle = subtitle;
                    }
                    String name = subtitle.getName();

                    if (!TextUtils.isEmpty(selectedSubtitle) && selectedSubtitle.equals(name)) {
                        currentSubtitle = subs.get(i);
                        break;
                    }
                }
            }
        }

        if (subtitleVisible) {
            applySubtitle(false);
        }
        if (currentSubtitle != null) {
            loadSubtitleFile(currentSubtitle.getUrl());
        }
        updateSubtitleButton();
    }

    public final void playDlnaUri(final String uri) {
        // While DLNA is playing or auto-play is off, the URI is shown as a tip instead of being
        // played. The view work is posted to the UI thread because callers may run on another
        // thread.
        if (dlnaPlaying || !isAutoPlay2) {
            LogUtil.logInfo(TRIBE, "play uri dlna, current thread: " + Thread.currentThread().getName());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showTip(VideoPlayerActivityV5.this, uri, true);
                }
            });
            return;
        }
        setVideoPath(uri);
    }

    public final void showControlsTemporarily() {
        contentView.setVisibility(View.VISIBLE);
        // Removing earlier callbacks first keeps only one pending hide, so the content hides 5000
        // ms after the latest call.
        mainHandler.removeCallbacks(hideControlsRunnable);
        mainHandler.postDelayed(hideControlsRunnable, HIDE_CARD_DELAY);
        hideCard();
    }

    public final void cancelRetryTimer() {
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    public final void selectDefaultSubtitle() {
        int currentIndex = 0;
        SubtitleDownloadUtil util = SubtitleDownloadUtil.INSTANCE;
        List<Subtitle> subs = util.querySubtitles(currentVideo != null ? currentVideo.getId() : 0);
        String selectedUrl = "";
        String selectedName = "";
        if (subs != null && subs.size() > 0) {
            for (int i = 0; i < subs.size(); i++) {
                Subtitle subtitle = subs.get(i);
                // Subtitles named "中文" are never picked here.
                if (subtitle != null && !TextUtils.equals(subtitle.getName(), "中文")) {
                    // With no current name, the first non-Chinese subtitle wins. Otherwise the
                    // first one is only a fallback until an exact name match is found. For
                    // example, [中文, 英文, 双语] with "双语" selected gives index 2.
                    if (TextUtils.isEmpty(currentSrtName)) {
                        currentIndex = i;
                        selectedUrl = subtitle.getUrl();
                        selectedName = subtitle.getName();
                        break;
                    } else {
                        // 未找到已选字幕时，回退到第一个可用字幕
                        if (TextUtils.isEmpty(selectedUrl)) {
                            currentIndex = i;
                            selectedUrl = subtitle.getUrl();
                            selectedName = subtitle.getName();
                        }

                        if (TextUtils.equals(currentSrtName, subtitle.getName())) {
                            currentIndex = i;
                            selectedUrl = subtitle.getUrl();
                            selectedName = subtitle.getName();
                            break;
                        }
                    }

                }
            }
        }
        // currentSrtName and the selected index are updated only when functionView exists.
        if (functionView != null) {
            currentSrtName = selectedName;
            functionView.setSelectedSubtitleIndex(currentIndex);
        }
        // An empty URL means no usable subtitle was found, so the shown subtitle is cleared.
        if (!TextUtils.isEmpty(selectedUrl)) {
            loadSubtitleUrl(selectedUrl, selectedName);
        } else {
            clearSubtitle();
        }
    }

    public final void showPlayInfo(String name, String url) {
        if (isVerticalLayout()) {
            playButtonVertical.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayBackground.setImageResource(R.drawable.player_pause_vertical_background);
        } else {
            playButton.setImageResource(R.drawable.player_pause_background);
        }
        titleText.setText(name);
        // Titles for the video and album update only when neither restriction applies. Otherwise
        // the previous text stays.
        if (!isNetworkRestricted() && !isPlaybackRestricted()) {
            String albumName = sAlbum != null ? sAlbum.getName() : "";
            String videoName = name;
            // An empty name hides its view instead of showing blank text.
            if (!TextUtils.isEmpty(videoName)) {
                prevText.setText(videoName);
                prevText.setVisibility(View.VISIBLE);
            } else {
                prevText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(albumName)) {
                albumNameText.setText(albumName);
                albumNameText.setVisibility(View.VISIBLE);
            } else {
                albumNameText.setVisibility(View.GONE);
            }
        }
        playDlnaUri(url);
    }

    public final void showTopBottomPanels() {
        // The controlsShown flag keeps repeated calls from restarting the 500 ms fade.
        if (!controlsShown) {
            controlsShown = true;
            headerLayout.setVisibility(View.VISIBLE);
            bottomPanel2.setVisibility(View.VISIBLE);
            ViewAnimUtils.fadeIn(bottomPanel2, 500);
            ViewAnimUtils.fadeIn(headerLayout, 500);
        }
    }


    public final boolean isLastVideo(int albumId, int videoId) {
        try {
            List<AlbumExtra> albumExtras = LocalDatabaseHelper.getHelper().getAlbumExtraDao().queryBuilder().where()
                    .eq("id", albumId)
                    .query();
            // 判断专辑记录中的最后播放视频是否为该视频
            if (albumExtras != null && albumExtras.size() > 0) {
                // This returns true if any album-extra row for the album records this video as
                // last played. Database errors give false.
                for (int i = 0; i < albumExtras.size(); i++) {
                    AlbumExtra albumExtra = albumExtras.get(i);
                    if (albumExtra != null) {
                        if (videoId == albumExtra.getLast_video_id()) {
                            return true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
