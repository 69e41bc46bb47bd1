package com.lorvevia.ergedd.ui.phone.player;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.pelnemex.dlnasender.api.bean.DeviceInfo;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.letsview.PlayCallback;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.ListRepository;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.DlnaExitDialog;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.track.TrackSdk;
import java.util.ArrayList;
import java.util.List;

/**
 * Player screen reachable through the "/home/video" route. It plays videos on the device through
 * the Ali player views and can cast them through LetsViewManager.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * These fields are static, so they outlive any one activity and are shared by all instances.
     * loadEpisodes reads cachedVideos once and then clears it.
     */
    public static int albumId;
    public static Album currentAlbum;
    public static ArrayList<Video> cachedVideos = new ArrayList<>();
    public static int bufferingCount = 0;
    public static boolean forceTrial = false;
    public static boolean autoPlayNext = false;

    public ImageView backButton;
    public View controlsView;
    public LinearLayout backLayout;
    public View castEntryView;
    public ImageView forwardButton;
    public ImageView beforeLineButton;
    public TextView landscapeTitle;
    public TextView durationText;
    public LinearLayout verticalControlLayout;
    public LinearLayout moreLayout;
    public SmallAliVideoView smallVideoView;
    public View dimView;
    public AliVideoView videoView;
    public View bottomBarView;
    public LinearLayout episodesLayout;
    public LinearLayout albumLayout;
    public RecyclerView albumRecycler;
    public boolean castStarted;
    public LinearLayout recommendLayout;
    public AliPlayer aliPlayer;
    public DlnaDevicesDialog dlnaDialog;
    public ImageView lockIcon;
    public ImageView backgroundMusicIcon;
    public ImageView fastForwardButton;
    public DlnaExitDialog loadingDialog;
    public PlayStateController currentPopup;
    public VideoAiChatPopup currentWebPopup;
    public PlayInfo playInfo;
    public LinearLayout dlnaControlLayout;
    public Video currentVideo;
    public boolean isDialogShown;
    public boolean isAutoPlay;
    public long lastPlayPosition;
    public LinearLayout dlnaEntry;
    public LinearLayout albumListLayout;
    public View bottomBar2;
    public LinearLayout castPanel;
    public LinearLayout topBarLayout;
    public WebDialog webDialog;
    public RecyclerView recommendRecycler;
    public VideoPlayerAdapter playerAdapter;
    public RelativeLayout headerLayout;
    public PlayerEpisodesAdapter episodesAdapter;
    public CommonTextView tipTextView;
    public TextView curDeviceVertical;

    public final StudyTimer studyTimer = new StudyTimer();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public int currentIndex = 0;
    public int playMode = 0;
    public boolean isAutoPlayPending = false;
    public int castState = 0;
    public boolean isCastConnected = false;
    public boolean cacheEnabled = true;
    public int playbackAttempts = 0;
    public boolean portraitMode = false;
    public long lastPlayPosition2 = 0L;
    public boolean fullscreenSelected = false;
    public boolean isCastLoading = false;
    public int selectedLineIndex = -1;
    public boolean castPlaying = false;
    public boolean isLetsViewActive = false;
    public boolean hasMulticastPermission = true;

    /**
     * Fills both adapters and starts playback. An album has priority. Without one, the list handed
     * over in cachedVideos is used. With neither, an error is shown.
     */
    public final void loadEpisodes() {
        // Without an intent there is nothing to play, so the player exits.
        if (getIntent() == null) {
            exitPlayer();
            return;
        }
        if (currentAlbum != null) {
            ListRepository.getInstance().loadList(currentAlbum.getId(), data -> onAlbumEpisodesLoaded(data));
        } else if (cachedVideos.size() > 0) {
            if (episodesAdapter != null) {
                episodesAdapter.items.clear();
                episodesAdapter.items.addAll(cachedVideos);
                episodesAdapter.notifyDataSetChanged();
                // bufferingCount is used as the start index only when it falls inside the list.
                // Otherwise currentIndex keeps its value.
                if (bufferingCount < episodesAdapter.items.size()) {
                    currentIndex = bufferingCount;
                }
            } else if (bufferingCount < playerAdapter.getItems().size()) {
                currentIndex = bufferingCount;
            }
            playerAdapter.getItems().clear();
            playerAdapter.getItems().addAll(cachedVideos);
            playerAdapter.notifyDataSetChanged();
            // The handed-over list is consumed here. A later call with no album and no new list
            // shows the error.
            cachedVideos.clear();
            playCurrentEpisode();
        } else {
            showVideoError();
        }
    }

    public final void switchPanelIfLoggedIn() {
        // Users who are not logged in get the login prompt and no panel switch.
        if (!Utility.isLogin()) {
            requireLogin(true);
        } else if (fullscreenSelected) {
            switchPanel(0);
        } else {
            switchPanel(1);
        }
    }

    /**
     * Leaves cast mode and goes back to on-device playback. The video is restarted only when
     * replay is true. refreshPlayerUi always runs.
     */
    public final void restoreLocalPlayback(boolean replay) {
        // The cast flags are cleared before resetPlayerState, so the reset sees local mode.
        castStarted = false;
        castPlaying = false;
        beforeLineButton.setEnabled(true);
        resetPlayerState();
        // The cache setting is applied only to the view that belongs to the current layout.
        if (cacheEnabled) {
            if (isVerticalLayout()) {
                smallVideoView.setCacheEnable(cacheEnabled);
            } else {
                videoView.setCacheEnable(cacheEnabled);
            }
        }
        if (isVerticalLayout()) {
            castEntryView.setEnabled(true);
            // 0 and 8 are View.VISIBLE and View.GONE.
            castPanel.setVisibility(0);
            castEntryView.setVisibility(8);
            verticalControlLayout.setVisibility(0);
        } else {
            showLandscapeControls();
        }
        if (replay) {
            playVideo(currentVideo);
        }
        refreshPlayerUi();
    }

    /**
     * Opens the device picker and installs the cast callback. Browsing starts only after the
     * callback is set, so the first device lists reach the dialog.
     */
    public final void showDlnaDevices() {
        if (currentVideo != null) {
            Album album = getAlbumOrDefault();
            int id = currentVideo.getId();
            TrackParams tracker = TrackParams.INSTANCE;
            TrackSdk.onEvent("function_video", "dlna", "click", "video_" + id + "_" + tracker.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + tracker.truncate(album.getName()), getScreenOrientationName(), null);
        }
        // Returns early with a toast when NetworkUtils.e() is false. No dialog is built.
        if (!NetworkUtils.e()) {
            ToastUtil.showNonEmptyCenterToastMsg("\u8bf7\u5148\u8fde\u63a5WIFI");
            return;
        }
        if (Utility.isActivityUnavailable(mActivity)) {
            return;
        }
        if (dlnaDialog != null) {
            dlnaDialog = null;
        }
        dlnaDialog = new DlnaDevicesDialog(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Browsing stops whenever the picker closes. Playback resumes only while
                // isFullscreenSelected is false.
                LetsViewManager.getInstance(AppContext.getApplication()).stopBrowse();
                if (!VideoPlayerActivityV5.isFullscreenSelected(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.resumeSmallPlayback(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.resumePlayback(VideoPlayerActivityV5.this);
                    }
                }
            }
        }, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int options) {
                onSelectDlnaDevice(view, (DeviceInfo) data, position, options);
            }

            public void onSelectDlnaDevice(View view, DeviceInfo device, int position, int options) {
                // The repeated-click guard is set before any other work.
                Utility.preventRepeatClick(view);
                // Picking the device already in use only shows a toast and changes nothing.
                if (LetsViewManager.isSameDevice(LetsViewManager.getInstance(AppContext.getApplication()).getDevice(), device)) {
                    ToastUtils.A("\u5f53\u524d\u8bbe\u5907");
                    return;
                }
                if (VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).isShowing()) {
                    VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).dismiss();
                }
                VideoPlayerActivityV5.resetCastUi(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getDlnaTextView(VideoPlayerActivityV5.this)
                            .setText(VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.tv_current_using_device,
                            device.getName()));
                }
                VideoPlayerActivityV5.getCurDeviceText(VideoPlayerActivityV5.this)
                        .setText(VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.tv_current_using_device,
                        device.getName()));
                // castPending makes onStop ignore the stop that stopCast below produces for the
                // previous device.
                VideoPlayerActivityV5.setCastPending(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.setDlnaActive(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.markCastConnected(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo != null) {
                    Album album = VideoPlayerActivityV5.getAlbum(activity);
                    int id = VideoPlayerActivityV5.this.currentVideo.getId();
                    TrackParams tracker = TrackParams.INSTANCE;
                    TrackSdk.onEvent("function_video", "dlna", "clickdevice",
                            "video_" + id + "_" + tracker.truncate(VideoPlayerActivityV5.this.currentVideo.getName()),
                            "videoalbum_" + album.getId() + "_" + tracker.truncate(album.getName()),
                            VideoPlayerActivityV5.getTrackSource(VideoPlayerActivityV5.this), null);
                }
                VideoPlayerActivityV5.resetDlnaSession(VideoPlayerActivityV5.this);
                // Stop the cast to the previous device before switching
                if (LetsViewManager.getInstance(AppContext.getApplication()).getDevice() != null) {
                    LetsViewManager.getInstance(AppContext.getApplication()).stopCast();
                }
                // The new device is set only after stopCast, which acts on the device still held.
                LetsViewManager.getInstance(AppContext.getApplication()).setDevice(device);
                VideoPlayerActivityV5 target = VideoPlayerActivityV5.this;
                VideoPlayerActivityV5.castVideo(target, target.currentVideo);
            }
        });
        // One callback serves every cast event. Setting it replaces any callback given to the
        // manager before.
        LetsViewManager.getInstance(AppContext.getApplication()).setCallback(new PlayCallback() {
            @Override
            public void onLoading() {
                VideoPlayerActivityV5.setCastLoading(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.refreshLoadingState(VideoPlayerActivityV5.this);
                LogUtil.logInfo("LetsViewHelper_v5", "onLeboLoading");
            }

            @Override
            public void onPositionUpdate(int duration, int current) {
                // Position updates are used only while isFullscreenSelected is true and the time
                // view for the current mode exists. duration >= 1 keeps the divisions below from
                // dividing by zero.
                if (VideoPlayerActivityV5.isFullscreenSelected(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    if (activity.currentVideo != null && (VideoPlayerActivityV5.isCastMode(activity)
                            ? VideoPlayerActivityV5.getDlnaTimeView(VideoPlayerActivityV5.this) != null
                            : VideoPlayerActivityV5.getTimeView(VideoPlayerActivityV5.this) != null) && duration >= 1) {
                        // Integer percent. Example: current 30 of duration 120 gives 25.
                        VideoPlayerActivityV5.setCastProgress(VideoPlayerActivityV5.this, current * 100 / duration);
                        if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.getVerticalSeekBar(VideoPlayerActivityV5.this).setMax(100);
                            VideoPlayerActivityV5.getVerticalSeekBar(VideoPlayerActivityV5.this)
                                    .setProgress(VideoPlayerActivityV5.getCastProgress(VideoPlayerActivityV5.this));
                        } else {
                            VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).setMax(100);
                            VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this)
                                    .setProgress(VideoPlayerActivityV5.getCastProgress(VideoPlayerActivityV5.this));
                        }
                        // Maps the cast position onto the video's own duration. Example: a
                        // 600-second video at 30 of 120 gives 150 seconds.
                        int seconds = (int) (VideoPlayerActivityV5.this.currentVideo.getDuration() * current / duration);
                        VideoPlayerActivityV5 target = VideoPlayerActivityV5.this;
                        // The product is taken in int before it widens to long. Example: current
                        // 30 gives 30000 ms.
                        long positionMs = current * 1000;
                        VideoPlayerActivityV5.recordCastPosition(target, positionMs);
                        String formattedTime = Utility.formatTime(seconds);
                        if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.getDlnaTimeView(VideoPlayerActivityV5.this).setText(formattedTime);
                            VideoPlayerActivityV5.updateSubtitleTime(VideoPlayerActivityV5.this, positionMs);
                        } else {
                            VideoPlayerActivityV5.getTimeView(VideoPlayerActivityV5.this).setText(formattedTime);
                        }
                        Album album = VideoPlayerActivityV5.currentAlbum;
                        int id;
                        // The album id falls back to the video's album id, and then to 0.
                        if (album != null) {
                            id = album.getId();
                        } else {
                            Video video = VideoPlayerActivityV5.this.currentVideo;
                            id = video != null ? video.getAlbumId() : 0;
                        }
                        // Non-VIP users stop once the free watch limit is passed
                        if (!User.isVip() && !Utility.isFreeAlbum(id) && VideoPlayerActivityV5.getFreeWatchLimit(VideoPlayerActivityV5.this) > 0
                                && seconds > VideoPlayerActivityV5.getFreeWatchLimit(VideoPlayerActivityV5.this)) {
                            // Stopping and pausing touch views, so the work is posted to the UI
                            // thread.
                            VideoPlayerActivityV5.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VideoPlayerActivityV5.this.stopPlayback(true);
                                    if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                                        if (VideoPlayerActivityV5.this.smallVideoView.isPlaying()) {
                                            VideoPlayerActivityV5.this.smallVideoView.pause();
                                            VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                                                    .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                                            VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                                                    .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                                        }
                                    } else if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPlaying()) {
                                        VideoPlayerActivityV5.pausePlayback(VideoPlayerActivityV5.this);
                                    }
                                    VideoPlayerActivityV5.refreshCastUi(VideoPlayerActivityV5.this);
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onPlay(boolean success) {
                LogUtil.logInfo("VideoPlayerActivityV5", "else play success, current thread: " + Thread.currentThread().getName());
                // The loading state is refreshed and castPending is cleared, so a later stop is no
                // longer ignored.
                VideoPlayerActivityV5.setCastLoading(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.setCastPending(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.refreshLoadingState(VideoPlayerActivityV5.this);
                LogUtil.logInfo("VideoPlayerActivityV5", "Execute PLAY_ACTION");
                // The study timer starts on each play event from the cast device.
                VideoPlayerActivityV5.getStudyTimer(VideoPlayerActivityV5.this).start();
                if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onPause() {
                LogUtil.logInfo("VideoPlayerActivityV5", "Execute PAUSE_ACTION");
                if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_background);
                }
            }

            @Override
            public void onDevicesChanged(List devices, int refreshing) {
                // Device lists arrive only while a dialog exists. Without one they are dropped.
                if (VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this) != null) {
                    VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).setDevices(devices);
                }
            }

            @Override
            public void onConnected() {
                VideoPlayerActivityV5.setCastLoading(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.refreshLoadingState(VideoPlayerActivityV5.this);
                LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(1);
                if (VideoPlayerActivityV5.isCastMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onConnectFailed() {
                LogUtil.logInfo("LetsViewHelper_v5", "onLeboConnectFail");
                // The toast is shown when isFullscreenSelected is true or cast is not active.
                // Tracking then needs a current video.
                if (VideoPlayerActivityV5.isFullscreenSelected(VideoPlayerActivityV5.this)
                        || !VideoPlayerActivityV5.isCastActive(VideoPlayerActivityV5.this)) {
                    ToastUtil.showNonEmptyCenterToastMsg("\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5");
                }
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                Album album = VideoPlayerActivityV5.getAlbum(activity);
                int id = VideoPlayerActivityV5.this.currentVideo.getId();
                TrackParams tracker = TrackParams.INSTANCE;
                TrackSdk.onEvent("function_video", "dlna", "fail",
                        "video_" + id + "_" + tracker.truncate(VideoPlayerActivityV5.this.currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + tracker.truncate(album.getName()),
                        VideoPlayerActivityV5.getTrackSource(VideoPlayerActivityV5.this)
                        + "_0_\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5", null);
            }

            @Override
            public void onComplete() {
                VideoPlayerActivityV5.refreshProgress(VideoPlayerActivityV5.this);
            }

            @Override
            public void onError() {
                LogUtil.logInfo("VideoPlayerActivityV5", "Execute ERROR_ACTION");
                // Playback stops before the null check, so it stops even when nothing is tracked.
                VideoPlayerActivityV5.this.stopPlayback(true);
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                Album album = VideoPlayerActivityV5.getAlbum(activity);
                int id = VideoPlayerActivityV5.this.currentVideo.getId();
                TrackParams tracker = TrackParams.INSTANCE;
                TrackSdk.onEvent("function_video", "dlna", "fail",
                        "video_" + id + "_" + tracker.truncate(VideoPlayerActivityV5.this.currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + tracker.truncate(album.getName()),
                        VideoPlayerActivityV5.getTrackSource(VideoPlayerActivityV5.this) + "_0_\u6295\u653e\u5931\u8d25", null);
            }

            @Override
            public void onStop() {
                LogUtil.logInfo("VideoPlayerActivityV5", "Execute STOP_ACTION");
                // A stop caused by switching devices is ignored once
                if (VideoPlayerActivityV5.isCastPending(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCastPending(VideoPlayerActivityV5.this, false);
                    return;
                }
                // Without a pending switch, a stop leaves cast mode only while
                // isFullscreenSelected is true.
                if (VideoPlayerActivityV5.isFullscreenSelected(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setDlnaActive(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.setCastStopped(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.onCastStopped(VideoPlayerActivityV5.this);
                }
            }
        });
        LetsViewManager.getInstance(AppContext.getApplication()).startBrowse();
    }

    /**
     * Returns early when no player exists. The player is stopped before release and then nulled,
     * so a second call also returns early.
     */
    public final void releasePlayer() {
        if (aliPlayer == null) {
            return;
        }
        stopPlayer();
        aliPlayer.release();
        aliPlayer = null;
    }

    /**
     * Shows the AI chat popup only when playInfo has an avatar id above 0. Without playInfo the id
     * is 0 and nothing happens.
     */
    public final void showAccompanyPopup(String source) {
        PlayInfo info = playInfo;
        int accompany_avatar_id;
        if (info != null) {
            accompany_avatar_id = info.getAccompany_avatar_id();
        } else {
            accompany_avatar_id = 0;
        }
        if (accompany_avatar_id > 0) {
            // Playback is paused only if it was playing, but the dismiss handler always calls
            // resumePlayback.
            if (videoView.isPlaying()) {
                pauseVideo();
            }
            TrackSdk.onEvent("function_video", "player.settig.click", null, null, null, getTrackPage(), "");
            VideoAiChatPopup popup;
            popup = new VideoAiChatPopup(mActivity, "" + accompany_avatar_id,
                    currentVideo != null ? "" + currentVideo.getId() : "0", source, forceTrial);
            currentWebPopup = popup;
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // On dismiss, playback resumes and the dim overlay is hidden again.
                    VideoPlayerActivityV5.resumePlayback(VideoPlayerActivityV5.this);
                    if (VideoPlayerActivityV5.getDimView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getDimView(VideoPlayerActivityV5.this).setVisibility(8);
                    }
                }
            });
            VideoAiChatPopup current = currentWebPopup;
            // A popup that is already showing is not shown twice.
            if (current != null && !current.isDisplaying()) {
                try {
                    hideControls();
                    currentWebPopup.showPopup();
                    // The dim view is shown only after showPopup returns. If it throws, the
                    // exception is printed and the dim view stays hidden.
                    View view = dimView;
                    if (view != null) {
                        view.setVisibility(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
