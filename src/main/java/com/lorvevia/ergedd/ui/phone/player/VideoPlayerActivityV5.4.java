package com.lorvevia.ergedd.ui.phone.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.NetworkUtils;
import com.dalnotra.attribution.AttributionSdk;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.DlnaExitDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.track.TrackSdk;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {


    public static float playbackSpeed;

    public VideoPlayerAdapter playerAdapter;
    public PlayerLineAdapter lineAdapter;
    public PlayerEpisodesAdapter episodesAdapter;

    public LinearLayoutManager layoutManager;
    public RecyclerView.SmoothScroller smoothScroller;
    public LinearLayoutManager albumLayoutManager;
    public LinearLayoutManager overlayContainer;
    public LinearLayoutManager episodesLayoutManager;




    public final StudyTimer eventBus = new StudyTimer();
    public int currentIndex = 0;

    public boolean isCastConnected = false;
    public Overlay overlay;

    public RelativeLayout bottomPanel2, headerLayout;
    public TextView currentTimeText, timeText, durationText2, currentTimeText2;
    public VerticalPlayerFunctionView functionView;
    public ImageView backButton2;
    public CommonTextView lockHintText;
    public View controlsView;
    public MarkSeekBar progressSeekBar, smallSeekBar;
    public ImageView aiButton, backButton4, playButton, smallPlayBackground;
    public TextView curDeviceVertical, durationView;
    public ProgressBar loadingBar, loadingBarVertical;
    public LinearLayout bufferPanel;

    public SmallAliVideoView smallVideoView;
    public AliVideoView videoView;
    public AliPlayer aliPlayer;
    public View audioPanelLandscape, audioPanelLandscapeAlt, audioPanelPortrait;

    public View bottomBar;
    public LinearLayout bottomBar3, backwardLayout,
            rightPanel, dlnaControlLayout, dlnaEntry,bottomBar5;
    public ImageView closeIcon, beforeLineButton, forwardButton;
    public CardView cardView;
    public RelativeLayout subtitleBar;
    public boolean autoFullscreen = true;
    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static  ArrayList cachedVideos = new ArrayList<>();
    public boolean isCastMode = false;
    public long lastPlayPosition = 0L, pendingSeekTime = 0L;
    public WebDialog webDialog;
    public View overlayView, dimView,castPanel;
    public boolean autoplayPending = false,controlsShown = false;
    public static int pageIndex, albumId;
    public static boolean autoPlayNext = false;

    /**
     * -1 means no free-watch limit.
     */
    public int freeWatchLimitSec = -1;
    public static Album currentAlbum;
    public long lastTrackTime = 0L;
    public boolean isCardShown = false, isLineSelected = false;

    public long sentencePanelStart = 0L;
    public boolean isAiRunning = false;
    public Subtitle currentSubtitle;
    public List subtitleList = new ArrayList<>();     //字幕列表。
    public boolean bilingualEnabled = false;
    public int subtitleMode = 1;
    public boolean hasSubtitle = false;
    public DlnaExitDialog loadingDialog;
    public boolean isDialogShown;
    public boolean autoRotateEnabled = false;
    public boolean  firstFrameShown;
    public Video currentVideo;


    public void hideControls() {
        if (isVerticalLayout()) {
            bufferPanel.setVisibility(View.GONE);
        }
        bottomBar5.setVisibility(View.GONE);

    }

    public final void showControlBars() {
        if (isVerticalLayout()) {
            bufferPanel.setVisibility(View.VISIBLE);
        }
        bottomBar5.setVisibility(View.VISIBLE);
        // Showing the bars also hides the loading indicator and tries to leave audio-only mode.
        setLoadingVisible(false);
        unlockToAudio();
    }

    /**
     * 停止投屏
     */
    public final void stopCasting() {
        LetsViewManager.getInstance(AppContext.getApplication()).stop();
    }

    public boolean unlockToAudio() {
        // Runs only once per set firstFrameShown. Clearing the flag makes repeated calls return
        // false.
        if (!firstFrameShown) return false;
        firstFrameShown = false;
        if (isVerticalLayout()) {
            audioPanelLandscape.setVisibility(View.GONE);
            audioPanelLandscapeAlt.setVisibility(View.GONE);
        } else {
            audioPanelPortrait.setVisibility(View.GONE);
            showControls();
        }
        if (functionView != null) {
            functionView.setBackgroundPlayVideo(false);
        }
        // The video is reloaded only when no local copy is found.
        if (currentVideo != null && findLocalVideo(currentVideo) == null) {
            loadVideo(currentVideo);
        }
        // Returns true even without a current video, but tracks the event only when one exists.
        if (this.currentVideo == null) return true;
        Album albumOrDefault = getAlbumOrDefault();
        int id = this.currentVideo.getId();
        TrackParams trackParams = TrackParams.instance;
        TrackSdk.onEvent("function_video", "toaudio", "unlock", "video_" + id + "_" + trackParams.truncate(this.currentVideo.getName()), "videoalbum_" + albumOrDefault.getId() + "_" + trackParams.truncate(albumOrDefault.getName()), getScreenOrientationName(), null);
        return true;
    }
    public final void setVCardEnabled(boolean z) {
        // The preference and flag are saved even when no video is playing. Marks are toggled and
        // the click is tracked only when there is a current video.
        Preferences preferences = Preferences.getInstance(AppContext.getApplication());
        preferences.setWordCardStatus(z);
        autoRotateEnabled = z;
        Album albumOrDefault = getAlbumOrDefault();
        if (currentVideo != null) {
            if (z) {
                if (isVerticalLayout()) {
                    MarkSeekBar markSeekBar = smallSeekBar;
                    if (markSeekBar != null) {
                        markSeekBar.showMarks();
                    }
                } else {
                    MarkSeekBar markSeekBar2 = progressSeekBar;
                    if (markSeekBar2 != null) {
                        markSeekBar2.showMarks();
                    }
                }
                int id = currentVideo.getId();
                TrackParams trackParams = TrackParams.instance;
                TrackSdk.onEvent("function_video", "vcard_icon.click", "on", "video_" + id + "_" + trackParams.truncate(currentVideo.getName()), "videoalbum_" + albumOrDefault.getId() + "_" + trackParams.truncate(albumOrDefault.getName()), getOrientationLabel(), null);
                return;
            }
            if (isVerticalLayout()) {
                MarkSeekBar markSeekBar3 = smallSeekBar;
                if (markSeekBar3 != null) {
                    markSeekBar3.hideMarks();
                }
            } else {
                MarkSeekBar markSeekBar4 = progressSeekBar;
                if (markSeekBar4 != null) {
                    markSeekBar4.hideMarks();
                }
            }
            int id2 = currentVideo.getId();
            TrackParams trackParams2 = TrackParams.instance;
            TrackSdk.onEvent("function_video", "vcard_icon.click", "off", "video_" + id2 + "_" + trackParams2.truncate(currentVideo.getName()), "videoalbum_" + albumOrDefault.getId() + "_" + trackParams2.truncate(albumOrDefault.getName()), getOrientationLabel(), null);
        }
    }

    public final void showCard() {
        // The flag guard stops repeated calls from restarting the fade-in. hideCard clears the
        // flag unconditionally.
        if (!this.isCardShown) {
            this.isCardShown = true;
            this.cardView.setVisibility(View.VISIBLE);
            ViewAnimUtils.fadeIn(this.cardView, 500);

        }
    }

    /**
     * 隐藏卡片
     *
     */
    public final void hideCard(){
        cancelProgressTimer();
        isCardShown = false;
        CardView cardView = this.cardView;
        ViewAnimUtils.fadeOut(cardView, 500, createHideListener(cardView));
    }

    public final void restartPlayback() {
        disableVideoCache();
    }

    /**
     * 继续播放
     */
    public final void resumePlayback() {
        videoView.startPlayback();
        backButton2.setImageResource(R.drawable.player_pause_background);
        startExitCountdown();
    }

    /**
     * 同步字幕行
     */
    public final void syncSubtitleLine() {
        isAiRunning = true;
        int i = -1;
        // 找到当前起始时间所在的字幕行
        if (subtitleList != null && !subtitleList.isEmpty() && sentencePanelStart > 0) {
            int i2 = 0;
            while (true) {
                if (i2 >= this.subtitleList.size()) break;
                SrtRow skeSubtitleInfoBean = (SrtRow) this.subtitleList.get(i2);
                // Rows are half-open [start, end), so a time equal to one row's end matches the
                // next row. With rows [0,2000) and [2000,4000), a time of 2000 selects index 1.
                // The first match wins.
                if (skeSubtitleInfoBean != null && sentencePanelStart >= skeSubtitleInfoBean.getStartTime() && sentencePanelStart < skeSubtitleInfoBean.getEndTime()) {
                    i = i2;
                    break;
                }

                i2++;
            }
        }
        // The index comes from subtitleList but is bounded by the adapter's own list, since the
        // two may differ in length.
        if (lineAdapter != null && i >= 0 && i < lineAdapter.lines.size()) {
            lineAdapter.setSelectedPosition(i);
            smoothScrollToItem(i);
        }

        if (functionView != null) {
            functionView.setPlayerLineReread(true);
        }
        if (smallVideoView != null) {
            if (sentencePanelStart > 0) {
                smallVideoView.seekTo(sentencePanelStart);
                if (smallVideoView.isPaused()) {
                    smallVideoView.start();
                    if (playButton != null) {
                        playButton.setImageResource(R.drawable.player_pause_vertical_small);
                    }
                    if (smallPlayBackground != null) {
                        smallPlayBackground.setImageResource(R.drawable.player_pause_vertical_background);
                    }
                }
            }

        }
    }

    /**
     * 选中列表的位置
     */
    public final void seekToSelectedLine() {
        PlayerLineAdapter playerLineAdapter = lineAdapter;
        if (playerLineAdapter == null) return;
        List lines = playerLineAdapter.lines;
        if (lines == null || lines.isEmpty()) return;
        int selectedPosition = lineAdapter.getSelectedPosition();
        if (selectedPosition < 0 || selectedPosition >= lines.size()) return;
        SrtRow skeSubtitleInfoBean = (SrtRow) lines.get(selectedPosition);
        if (skeSubtitleInfoBean == null) return;
        sentencePanelStart = skeSubtitleInfoBean.getStartTime();
        // The selected line's end time is kept in pendingSeekTime, and playback restarts at its
        // start time.
        pendingSeekTime = skeSubtitleInfoBean.getEndTime();
        isLineSelected = true;
        if (closeIcon != null) {
            closeIcon.setSelected(true);
        }
        if (this.subtitleBar != null && this.subtitleBar.getVisibility() != View.VISIBLE) {
            this.subtitleBar.setVisibility(View.VISIBLE);
        }
        // Clears the reread state that syncSubtitleLine sets.
        isAiRunning = false;
        if (functionView != null) functionView.setPlayerLineReread(false);
        if (videoView != null) {
            videoView.seekPlayback(sentencePanelStart);
            resumePlayback();
        }
    }

    public final void showPlayerControls() {
        if (isVerticalLayout()) {
            audioPanelLandscape.setVisibility(View.VISIBLE);
            audioPanelLandscapeAlt.setVisibility(View.GONE);
        } else {
            audioPanelPortrait.setVisibility(View.VISIBLE);
            hideAllPanels();
        }

    }

    public final void hideOverlayViews() {
        cancelRetryTimer();
        controlsShown = false;
        RelativeLayout bottomPanel = bottomPanel2;
        ViewAnimUtils.fadeOut(bottomPanel, 500, createHideListener(bottomPanel));
        RelativeLayout header = headerLayout;
        ViewAnimUtils.fadeOut(header, 500, createHideListener(header));

    }

    public final void hideTopPanels(){
        headerLayout.setVisibility(View.GONE);
        bottomPanel2.setVisibility(View.GONE);
    }

    public final void hideAllPanels(){
        bottomBar.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        backwardLayout.setVisibility(View.GONE);
        dlnaEntry.setVisibility(View.GONE);
        dlnaControlLayout.setVisibility(View.GONE);
        bottomBar3.setVisibility(View.GONE);
        aiButton.setVisibility(View.GONE);

    }
    /**
     * An empty URL, or any exception while preparing, reports through the callback at once, so
     * callers always receive some signal. The exception path also stops the player.
     */
    public final  void prepareSource(String url, SimpleCallback callback){
        if (!TextUtils.isEmpty(url)) {
            try {
                SoundPlayer.stop();
                // The URL is routed through the local proxy cache server instead of being played
                // directly.
                String playUrl = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(url);
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(playUrl);
                aliPlayer.setDataSource(urlSource);

                // Each call installs new listeners on the shared player, so only the latest
                // callback receives events.
                aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        if (callback != null) {
                            callback.onEvent();
                        }
                    }
                });
                aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                    }
                });
                aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (callback != null) {
                            callback.onEvent();
                        }
                    }
                });
                // Prepared last, after the listeners are set, so early completion or error events
                // reach the callback.
                aliPlayer.prepare();

            } catch (Exception e) {
                stopPlayer();
                if (callback != null) {
                    callback.onEvent();
                }
            }
        } else if (callback != null) {
            callback.onEvent();
        }


    }
    public final void playWithRetry(String url, boolean retryOnComplete, boolean skipAnimation) {
        prepareSource(url, new SimpleCallback() {
            private void   showTitleAndPlay(String str, boolean z2){
                showTitle(VideoPlayerActivityV5.this, str, true, z2);

            }

            @Override
            public void onEvent() {
                // The callback fires on completion, on error, on a thrown exception, or on an
                // empty URL. It is ignored while a source switch or a retry is pending. The
                // autoplay-blocked flag swallows exactly one event and is then cleared.
                if (!isSwitchingSource(VideoPlayerActivityV5.this) && !isRetryScheduled(VideoPlayerActivityV5.this)) {
                    if (isAutoplayBlocked(VideoPlayerActivityV5.this)) {
                        setAutoplayBlocked(VideoPlayerActivityV5.this, false);
                        return;
                    }
                    if (retryOnComplete) {
                        if (skipAnimation) {
                            onSkipClick(VideoPlayerActivityV5.this);
                            return;
                        }
                        if (isVerticalScreen(VideoPlayerActivityV5.this)) {
                            getAudioPanelLandscape(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                            onAudioPanelHidden(VideoPlayerActivityV5.this);
                            if (VideoPlayerActivityV5.this.smallVideoView.isPaused()) {
                                VideoPlayerActivityV5.this.smallVideoView.start();
                                getCoverView(VideoPlayerActivityV5.this).setImageResource(R.drawable.player_pause_vertical_small);
                                getBackIcon(VideoPlayerActivityV5.this).setImageResource(R.drawable.player_pause_vertical_background);
                            }
                        } else {
                            getAudioPanelPortrait(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                            onAudioPanelHidden(VideoPlayerActivityV5.this);
                            if (getVideoView(VideoPlayerActivityV5.this) != null && getVideoView(VideoPlayerActivityV5.this).isCompleted()) {
                                onResumePlay(VideoPlayerActivityV5.this);
                            }
                        }
                    } else {
                        // Posted to the main looper because player callbacks may arrive on another
                        // thread. The 2000 ms delay comes before the title is shown and replayed.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> showTitleAndPlay(url, skipAnimation), 2000L);
                    }
                }
            }
        });
    }

    public final void hideLoading(){
        if (isVerticalLayout()) {
            loadingBarVertical.setVisibility(View.GONE);
            ((View) loadingBarVertical.getParent()).setVisibility(View.GONE);
        } else {
            loadingBar.setVisibility(View.GONE);
            ((View) loadingBar.getParent()).setVisibility(View.GONE);
        }

    }

    public final boolean showPendingDialog(String str) {
        boolean b;
        // Returns true only when isDialogShown is set. The dialog is created on first use and
        // reused with a new message afterwards.
        if (this.isDialogShown) {
            DlnaExitDialog dialog = this.loadingDialog;
            if (dialog == null) {
                showDlnaDialog(str);
            } else {
                dialog.setMessage(str);
            }
            DlnaExitDialog dlnaExitDialog = this.loadingDialog;
            if (dlnaExitDialog != null) {
                dlnaExitDialog.show();
            }
            b = true;
        } else {
            b = false;
        }

        return b;
    }

    public final void updateSubtitleButton() {
        Subtitle subtitle = this.currentSubtitle;
        // A null subtitle counts as an empty URL. The button shows only with a subtitle URL and a
        // restricted network.
        if (!TextUtils.isEmpty(subtitle != null ? subtitle.getUrl() : "") && isNetworkRestricted()) {
            aiButton.setVisibility(View.VISIBLE);
        } else {
            aiButton.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: reset, select and highlight, then scroll. The rest and sleep checks can open
     * RestActivity and return before anything loads. With no network, an error is shown instead of
     * loading. A null video closes the player.
     */
    public final void playCurrentVideo() {
        resetPlayer();
        // From here on, layoutManager refers to the album list's manager, which the landscape
        // scroll below uses.
        layoutManager = albumLayoutManager;
        currentVideo = getVideoAt(currentIndex);
        if (isVerticalLayout()) {
            PlayerEpisodesAdapter adapter = episodesAdapter;
            if (adapter != null) {
                adapter.setCurrentPosition(currentIndex);
            }
        }
        playerAdapter.setPlayingPosition(currentIndex);
        // 让当前项的上一项停在列表顶部
        if (currentIndex - 1 >= 0) {
            if (isVerticalLayout()) {
                episodesLayoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
            } else {
                layoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
            }
        } else if (isVerticalLayout()) {
            episodesLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (Utility.isRestReminderOn(mActivity) && Utility.isRestTimeReached(mActivity)) {
            RestActivity.start(mActivity, 2);
            return;
        }
        if (Utility.isSleepTime()) {
            RestActivity.start(mActivity, 1);
            return;
        }
        // Fetched again because the earlier lookup may have returned null.
        if (currentVideo == null) {
            currentVideo = getVideoAt(currentIndex);
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showMessage("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u3002");
            showVideoError();
            return;
        }
        Video video = currentVideo;
        if (video != null) {
            loadVideo(video);
        } else {
            exitPlayer();
        }
    }

    /**
     * 用于远程投屏
     */
    public final void  castToDevice(String str,boolean z){
        setLoadingVisible(false);
        if (currentVideo != null) {
            int duration = (int)currentVideo.getDuration();
            // Treats the duration as whole seconds, so 125 becomes "02:05". Minutes above 99 print
            // three digits.
            String format = String.format("%02d:%02d", new Object[]{Integer.valueOf(duration / 60), Integer.valueOf(duration % 60)});
            currentTimeText.setText(format);
            // When the manager reports state 2 the existing session is resumed. Otherwise it
            // connects and starts from the last local position.
            if (LetsViewManager.getInstance(AppContext.getApplication()).getState()
                    == 2) {
                LetsViewManager.getInstance(AppContext.getApplication()).resume();
            } else {
                // lastPlayPosition2 is in milliseconds, so 65400 becomes 65 s. Negative values are
                // clamped to 0.
                int i = (int) (lastPlayPosition2 / 1000);
                if (i < 0) i = 0;
                LetsViewManager.getInstance(AppContext.getApplication()).connectAndPlay(str, i, currentVideo.getName(), z);
            }
        }
    }

    /**
     * 调整播放窗口
     */
    public final void  adjustVideoLayout(){
        boolean isPrecisionLearningStatus = Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
        // The panel is laid out only in two cases: the no-subtitle preference is on and a subtitle
        // exists, or precision learning, subtitle mode 1, bilingual and a subtitle are all set and
        // no SRT source matches the given label. Any other case hides the panel and falls back to
        // the subtitle button.
        if (!(Preferences.getInstance(AppContext.getApplication()).isNoSubtitleStatus() && this.hasSubtitle)) {
            if (!isPrecisionLearningStatus || this.subtitleMode != 1 || !this.bilingualEnabled || !this.hasSubtitle || hasSrtSource("\u65e0\u5b57\u5e55")) {
                castPanel.setVisibility(View.GONE);
                updateSubtitleButton();
                return;
            }
        }
        int videoWidth = videoView.getVideoWidth();
        int videoHeight = videoView.getVideoHeight();
        int defaultScreenWidth = DisplayUtils.getDefaultScreenWidth();
        int defaultScreenHeight = DisplayUtils.getDefaultScreenHeight();
        // Makes width the long side whatever the current orientation, so 1080x2340 becomes
        // 2340x1080 before the ratios are compared.
        if (defaultScreenHeight > defaultScreenWidth) {
            int longSide = defaultScreenHeight;
            defaultScreenHeight = defaultScreenWidth;
            defaultScreenWidth = longSide;
        }
        // Compares video and screen aspect ratios. A 1920x1080 video (1.78) on a 2340x1080 screen
        // (2.17) is not wider, so the panel fills the height and its width comes from the ratio. A
        // wider video fills the width instead.
        if (((float) videoWidth) / videoHeight > ((float) defaultScreenWidth) / defaultScreenHeight) {
            // -1 is MATCH_PARENT and 0 is MATCH_CONSTRAINT. Setting topToTop and bottomToBottom to
            // 0 attaches to the parent, so the ratio decides the free dimension.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(-1, 0);
            layoutParams.topToTop = 0;
            layoutParams.bottomToBottom = 0;
            layoutParams.dimensionRatio = "w," + videoHeight + ":" + videoWidth;
            castPanel.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(0, -1);
            layoutParams2.startToStart = 0;
            layoutParams2.endToEnd = 0;
            layoutParams2.dimensionRatio = "h," + videoHeight + ":" + videoWidth;
            castPanel.setLayoutParams(layoutParams2);
        }
        // The overlay height is applied only when it exceeds 76 dp, so shorter overlays keep their
        // current layout. overlay must be non-null at this point.
        int H = Utility.convertHeight(mActivity, overlay.getHeight());
        if (H > Utility.dp2px(76)) {
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-1, H);
            layoutParams3.gravity = Gravity.BOTTOM;
            overlayView.setLayoutParams(layoutParams3);
        }
        castPanel.setVisibility(View.VISIBLE);
        aiButton.setVisibility(View.GONE);

    }

    public final void setLoadingVisible(boolean bl) {
        if (bl) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Last reported position in milliseconds, used as the start point when casting.
     */
    public long lastPlayPosition2;//记录播放时间

    /**
     * 计算进度
     *
     * @param position
     */
    public void updateProgress(long position) {
        lastPlayPosition2 = position;
        boolean vertical = isVerticalLayout();
        if (vertical) {
            timeText.setVisibility(View.VISIBLE);

        } else {
            currentTimeText.setVisibility(View.VISIBLE);
        }
        // Duration comes from the small view in vertical layout and from the full view otherwise,
        // in whole seconds.
        int seconds = (int) (isVerticalLayout() ? smallVideoView.getDuration() / 1000L : videoView.getDuration() / 1000L);
        String durationText = Utility.formatDuration(seconds);
        int progressSeconds = (int) (position / 1000L);
        String progressText = Utility.formatDuration(progressSeconds);
        lastTrackTime = progressSeconds;
        // Album id falls back from the static current album to the video's album, then to 0.
        int id = VideoPlayerActivityV5.currentAlbum != null ? VideoPlayerActivityV5.currentAlbum.getId() : (currentVideo != null ? currentVideo.getAlbumId() : 0);

        // The free-watch limit applies only to non-VIP users on albums that are not free, and only
        // when freeWatchLimitSec is positive, so the default of -1 turns it off. The check runs on
        // every progress update, so the VIP page is shown again each time while the position stays
        // past the limit. Playback is paused only if it is still playing.
        if (!User.isVip() && !Utility.isFreeAlbum(id) && freeWatchLimitSec > 0 && progressSeconds > freeWatchLimitSec) {
            if (isVerticalLayout()) {
                if (smallVideoView.isPlaying()) {
                    smallVideoView.pause();
                    playButton.setImageResource(R.drawable.player_play_vertical_small);
                    smallPlayBackground.setImageResource(R.drawable.player_play_vertical_background);
                }
            } else if (videoView.isPlaying()) {
                pausePlayback();

            }
            showVipPage();

        }

        // Progress callbacks are held back while autoplay is pending.
        if (!autoplayPending) {
            onPlaybackProgress(position);

        }


        // Integer percent, multiplied before dividing so precision is not lost, for example 90 s
        // of 360 s gives 25. A zero duration gives 0 instead of dividing by zero.
        int percent = seconds > 0 ? (progressSeconds * 100) / seconds : 0;

        if (isVerticalLayout()) {
            timeText.setText(durationText);
            durationText2.setText(progressText);
            syncSubtitleProgress(position);
        } else {
            currentTimeText.setText(durationText);
            currentTimeText2.setText(progressText);

        }
        // The seek bars are not moved while a cast device is connected.
        if (!isCastConnected) {
            if (isVerticalLayout()) {
                smallSeekBar.setProgress(percent);
            } else {
                progressSeekBar.setProgress(percent);
            }
        }


    }


    //累计播放时长
    public final void trackWatchTime() {
        Preferences preferences = Preferences.getInstance(AppContext.getApplication());
        long duration = preferences.getPlayVideoDuration();
        // lastTrackTime is in seconds, taken from the last progress update. It is added to the
        // stored total.
        Preferences.getInstance(AppContext.getApplication()).setPlayVideoDuration(lastTrackTime + duration);
        long duration2 = Preferences.getInstance(AppContext.getApplication()).getPlayVideoDuration();
        // Fires once the total reaches 4 minutes, for example 240 s gives 240/60 = 4.
        if (duration2 >= 0 && duration2 / 60 >= 4) {
            AttributionSdk.getAttributionManger().trackOnce("key_action");
        }
    }


}
