/*
 * Full-screen player for one lesson video that, when the video completes, hands off to a chain of
 * game pages or to a follow-up reading screen. onCreate reads launch extras, or for route type 1
 * fetches the lesson first. startPlayback applies rest limits, checkVipAndPlay gates VIP-only
 * content and requests the play URL, and playWithNetworkCheck and playUrl hand the URL to
 * AliVideoView. The registered VideoViewListener drives progress, the loading overlay, caching and
 * error handling. The static isPlanMode flag is shared by every instance and decides whether the
 * reading screen opens, while each CloseEvent advances gameIndex through games.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlanGameBean;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.SmallLessonBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.CloseEvent;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.event.CoursePageEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.event.ExitEvent2;
import com.lorvevia.ergedd.event.LogoutEvent;
import com.lorvevia.ergedd.event.LoginSuccessEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.PlanGameWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.FollowUpReadingVoiceActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.CacheCleaner;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.NetworkUtils2;
import com.lorvevia.ergedd.util.PlayTimer;
import com.lorvevia.ergedd.util.ProxyUtils;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.util.ImmersiveHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@Route(path = "/home/videoRead")
public class VideoPlayerActivityRead extends UIBaseActivity {

    /**
     * Playback error count per video id. It only changes for failures of local files. A second
     * failure deletes the local copy and puts the count back to 0.
     */
    private final HashMap errorCounts;
    /**
     * Filled from the route's "type" extra by the ARouter injector. The value 1 makes onCreate
     * fetch a small lesson by routeVideoId, which then also becomes topicId, with routeVideoName
     * as the title.
     */
    @Autowired(name = "type")
    public int routeType;

    @Autowired(name = "id")
    public int routeVideoId;

    @Autowired(name = "name")
    public String routeVideoName;
    /**
     * 0 shows the list-cycle icon and 1 the cycle icon. A stored 2 is folded back to 0 by
     * loadPlayModeIcon and onLoopModeClick.
     */
    private int playMode;
    private Video currentVideo;
    /**
     * URL or local path last handed to the player. onCacheComplete only records a cached file
     * whose cache key equals this value.
     */
    private String currentPath;
    private OrientationEventListener orientationListener;
    private RelativeLayout titleLayout;
    private CardView controllerView;
    private SeekBar seekBar;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private TextView timeStatusText;
    private ImageView playStatusButton;
    private ImageView optionButton;
    private ImageView backButton;
    private ImageView vipBackButton;
    private TextView titleText;
    private AliVideoView videoView;
    private ProgressBar loadingProgress;
    private TextView networkStatusText;
    private LinearLayout loginLayout;
    private boolean userSeeking;
    private View payButton;
    private View vipLayout;
    private ImageView openImage;
    /**
     * Position to jump to once a fetched URL starts. It is zeroed after playFetchedUrl and again
     * in onPrepared, so a jump happens at most once.
     */
    private int pendingSeekPosition;
    private TextView loginText;
    private AudioPlaybackHelper playerHelper;
    /**
     * Starts from the cache-control preference in onCreate and can be switched off by
     * CacheCleaner.ensureStorageSpace. playUrl only enables player caching when this is true and
     * no proxy is active.
     */
    private boolean cacheEnabled;
    private CountDownTimer seekTimer;
    private boolean playingLocal;
    /**
     * While true, onCacheProgress re-enables the play button once the cache runs more than 8
     * points ahead of playback or reaches 100.
     */
    private boolean waitingForCache;
    /**
     * Started when state 3 is reported, at loading end, and when a completed video restarts in
     * onResume. Paused on state 4 and at loading begin.
     */
    private final StudyTimer loadingIndicator;
    private CountDownTimer bufferTimer;
    private CountDownTimer retryTimer;
    /**
     * Marks a play-info request in flight. It is cleared on API failure, by resetTimeDisplay when
     * the player is prepared, and on completion.
     */
    private boolean loading;
    private CountDownTimer clockTimer;
    /**
     * Lesson context read from the launch intent. It is passed unchanged to
     * FollowUpReadingVoiceActivity when the video ends outside plan mode.
     */
    private List questionBeans;
    private int topicId;
    private String sessionId;
    private int videoId;
    private String videoTitle;
    private boolean isLastItem;
    /**
     * Item position from the intent; onLessonLoaded sets it to -1. onCompletion only starts the
     * game chain when it is -1.
     */
    private int position;
    /**
     * PlanGameBean list. gameIndex points at the entry to open next, and each CloseEvent advances
     * it.
     */
    private List games;
    private int smallLessonId;
    private int gameIndex;
    /**
     * Set from the lesson's is_vip flag. When true for a non-VIP user, checkVipAndPlay shows the
     * purchase overlay instead of playing.
     */
    private boolean isVipOnly;
    /**
     * True for network playback and false for local files, set in playVideoWithFlag. onError only
     * counts a failure against the local copy when this is false.
     */
    private boolean preparing;
    private CountDownTimer hideControlsTimer;
    /**
     * Set true by hideControlsAnimated and false by hideControlsNow. A tap on the video area uses
     * it to choose between scheduleControlsHide and hideControlsNow.
     */
    private boolean controlsHidden;
    private FrameLayout videoLayout;
    /**
     * Records whether the parent confirmed mobile-data playback in the UnlockDialog. If the dialog
     * is dismissed while this is false, the activity closes.
     */
    private boolean userConfirmed;
    /**
     * 24-hour clock format for the wall-clock text that startClock updates each second.
     */
    private final SimpleDateFormat timeFormat;
    /**
     * Static, so it is shared by every instance and survives between launches. Each start method
     * overwrites it, and onLessonLoaded sets it true. When true, the reading screen is skipped,
     * and onCreate tracks with the playLT labels.
     */
    public static boolean isPlanMode = false;

    public VideoPlayerActivityRead() {
        super();
        this.errorCounts = new HashMap<>();
        this.playMode = 0;
        this.currentPath = "N/A";
        this.userSeeking = false;
        this.pendingSeekPosition = 0;
        this.cacheEnabled = true;
        this.loadingIndicator = new StudyTimer();
        this.questionBeans = new ArrayList();
        this.topicId = 0;
        this.sessionId = "";
        this.videoId = 0;
        this.videoTitle = "";
        this.isLastItem = false;
        this.position = 0;
        this.games = new ArrayList();
        this.smallLessonId = 0;
        this.gameIndex = 0;
        this.isVipOnly = false;
        this.preparing = false;
        this.controlsHidden = false;
        this.userConfirmed = false;
        this.timeFormat = new SimpleDateFormat("HH:mm");
    }

    /**
     * Stores the flag and returns the same value, so callers can assign the result straight back.
     */
    public static boolean setPlanMode(boolean planMode) {
        isPlanMode = planMode;
        return planMode;
    }

    /**
     * Plan-mode entry point. It sets the static flag before starting, so the new instance sees it
     * in onCreate. No question list, session or lesson id is passed, so onCreate reads null or 0
     * for those. games must be Serializable or the cast throws ClassCastException.
     */
    public static void startFromPlanGames(Context context, int videoId, int topicId, String videoTitle, int position, List games) {
        if (context == null) {
            return;
        }
        isPlanMode = setPlanMode(true);
        Intent intent = new Intent(context, VideoPlayerActivityRead.class);
        intent.setFlags(0x4000000);
        if (!(context instanceof Activity)) {
            // setFlags replaces rather than adds, so a non-Activity context gets this second flag
            // value in place of the first.
            intent.setFlags(0x14000000);
        }
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("topicId", topicId);
        intent.putExtra("position", position);
        intent.putExtra("games", ((Serializable)games));
        context.startActivity(intent);
    }

    public static boolean isPlanModeStatic() {
        return isPlanMode;
    }

    /**
     * Question-flow entry point. It clears plan mode and passes the full context that
     * FollowUpReadingVoiceActivity receives after playback. Both lists are cast to Serializable,
     * so they must be serializable implementations.
     */
    public static void startFromQuestions(Context context, int videoId, String videoTitle, List questionBeans, int topicId, String sessionId, boolean isLastItem, int position, List games, int smallLessonId) {
        if (context == null) {
            return;
        }
        isPlanMode = setPlanMode(false);
        Intent intent = new Intent(context, VideoPlayerActivityRead.class);
        intent.setFlags(0x4000000);
        if (!(context instanceof Activity)) {
            intent.setFlags(0x14000000);
        }
        intent.putExtra("videoId", videoId);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("questionBeanList", ((Serializable)questionBeans));
        intent.putExtra("topicId", topicId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isLastItem", isLastItem);
        intent.putExtra("position", position);
        intent.putExtra("games", ((Serializable)games));
        intent.putExtra("small_less_id", smallLessonId);
        context.startActivity(intent);
    }

    private void onBackClick(View view) {
        exitPlayer();
    }

    private void onCloseVipClick(View view) {
        exitPlayer();
    }

    /**
     * Toggles on the player's real state, not on the icon. The icon becomes the play image when
     * paused and the pause image when playing.
     */
    private void onPlayPauseClick(View view) {
        if (videoView.isPlaying()) {
            LogUtil.logWarning("VideoPlayerActivityRead", "pause.click");
            videoView.pausePlayback();
            playStatusButton.setImageResource(R.drawable.player_icon_play_new);
        } else {
            LogUtil.logWarning("VideoPlayerActivityRead", "play.click");
            videoView.startPlayback();
            playStatusButton.setImageResource(R.drawable.player_icon_pause_new);
        }
    }

    /**
     * Cycles 0 to 1, and 1 or 2 back to 0, persisting the choice before updating the field, toast
     * and icon. Any other value changes nothing. bindViews sets this button GONE, so taps only
     * arrive if it is made visible again.
     */
    private void onLoopModeClick(View view) {
        if (playMode == 0) {
            Preferences.getInstance(mActivity).setVideoPlayModeOption(1);
            playMode = 1;
            ToastUtil.showCenterToastMsg("单曲循环");
            optionButton.setImageResource(R.drawable.icon_player_cycle);
        } else if (playMode == 1 || playMode == 2) {
            Preferences.getInstance(mActivity).setVideoPlayModeOption(0);
            playMode = 0;
            ToastUtil.showCenterToastMsg("顺序播放");
            optionButton.setImageResource(R.drawable.icon_player_listcycle);
        }

    }

    /**
     * Tags the tracking location and free-VIP source as the video page before the pre-login check.
     * LoginResultListener then opens the login or phone-verify screen, and onDestroy resets these
     * sources to home.
     */
    private void onLoginClick(View view) {
        TrackParams.instance.setLocationName("video_login");
        FreeVipDialog.Companion.setSourcePage("video");
        FreeVipDialog.Companion.setSourceModule("");
        LoginUtils.checkPreLogin(new LoginResultListener(this));
    }

    private void onBuyClick(View view) {
        openPurchasePage();
    }

    /**
     * Runs when the parent confirms mobile playback. It marks confirmation so a later dismiss
     * keeps the activity open, switches the Wi-Fi-only preference off for later videos, then plays
     * the URL.
     */
    private void onVipConfirm(String url, String title, View ignoredUnused) {
        userConfirmed = true;
        Preferences.getInstance(mActivity).setWifiOnly(false);
        playUrl(url, title);
    }

    private void onVipDialogDismiss(DialogInterface dialog) {
        if (!userConfirmed) {
            closeActivity();
        }

    }


    /**
     * Shared exit for the back button, the VIP overlay's back button and system back. It turns off
     * player caching and clears playingLocal before finishing.
     */
    public void exitPlayer() {
        disableCache();
        playingLocal = false;
        closeActivity();
    }

    /**
     * Opens game i in the web activity with the current plan flag; a null entry opens an empty
     * link. Throws if i is out of range, so both callers check gameIndex against games.size()
     * first.
     */
    private void playGame(int i) {
        PlanGameBean gameBean = (PlanGameBean) games.get(i);
        String link = "";
        if (gameBean != null) {
            link = gameBean.getLink();
        }
        PlanGameWebActivity.launch(VideoPlayerActivityRead.this, link, isPlanMode);
    }


    private void closeActivity() {
        this.finish();
    }

    /**
     * Looks the stored record up by id. Any database error counts as no record, so callers only
     * need a null check.
     */
    private Video findLocalVideo(Video video) {
        Video localVideo;
        try {
            localVideo = LocalDatabaseHelper.getHelper().getVideosDao()
                    .queryForId(video.getId());
        } catch (Exception e) {
            localVideo = null;
        }
        return localVideo;
    }

    private void closeFromRest() {
        this.closeActivity();
    }

    /**
     * Rebuilds currentVideo holding only videoId and videoTitle, then checks rest limits before
     * the VIP gate. onResume calls it again when the VIP overlay is showing and the user has since
     * logged in.
     */
    private void startPlayback() {
        this.stopAndReset();
        this.currentVideo = new Video();
        this.currentVideo.setId(this.videoId);
        this.currentVideo.setName(this.videoTitle);
        // The sleep check comes first, so during sleep hours RestActivity opens with 2 even if
        // play time is also used up (which would give 1).
        if (Utility.isSleepModeOn(this.mActivity) && Utility.isSleepTime(this.mActivity)) {
            RestActivity.start(this.mActivity, 2);
            return;
        }

        if (Utility.isPlayTimeUp()) {
            RestActivity.start(this.mActivity, 1);
            return;
        }
        if (currentVideo == null && !NetworkUtils.isConnected()) {
            closeActivity();
            ToastUtil.showCenterToast("网络错误，请检查网络连接。");
            return;
        }

        checkVipAndPlay(currentVideo);

    }

    /**
     * Every player callback lands here. In onCreate, setupListeners runs after loadLessonThenPlay,
     * so this listener is installed after the first play request has been issued.
     */
    private void registerVideoListener() {
        videoView.setVideoViewListener(new VideoViewListener() {

            @Override
            public void onStateChanged(int state) {
                LogUtil.logWarning("VideoPlayerActivityRead", "onStateChanged:" + state);
                // State 3 resumes the study timer and state 4 pauses it; other states are only
                // logged.
                if (state == 3) {
                    loadingIndicator.start();
                } else if (state == 4) {
                    loadingIndicator.pause();
                }
            }

            // Stops the player, counts the failure per video when it came from a local file, then
            // closes the activity. A callback arriving while the activity is finishing is ignored.
            @Override
            public void onError(final ErrorInfo error) {
                if (isFinishing()) {
                    return;
                }
                stopAndReset();
                LogUtil.logWarning("VideoPlayerActivityRead", "video.handlerError:" + error.getCode() + ":" + error.getExtra() + ":" + error.getMsg());
                if (!preparing) {
                    Integer errorCount = (Integer) errorCounts.get(currentVideo.getId());
                    if (errorCount == null) {
                        errorCount = 0;
                    }
                    errorCount++;
                    errorCounts.put(currentVideo.getId(), errorCount);
                    // Example: the first local failure stores 1 and only closes. A second failure
                    // for the same id reaches 2, deletes the file when a record exists, resets the
                    // count to 0 and tells the user to re-download.
                    if (errorCount >= 2) {
                        Video localVideo = findLocalVideo(currentVideo);
                        if (localVideo != null) {
                            try {
                                new File(localVideo.getLocalPath()).delete();
                                errorCounts.put(currentVideo.getId(), 0);
                                ToastUtil.showCenterToast("文件错误,请重新下载~");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                closeFromRest();
            }

            // Fills the progress display with the full duration, then either opens the current
            // game or hands off to the reading screen and finishes.
            @Override
            public void onCompletion() {
                LogUtil.logWarning("VideoPlayerActivityRead", "onCompletion");
                playingLocal = false;
                updatePlaybackProgress((int) videoView.getDuration());
                loading = false;
                boolean canPlayNextPracticeVideo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
                // position -1 comes from onLessonLoaded or a caller passing -1. The chain also
                // needs a non-empty games list, gameIndex in range and API 24+; otherwise
                // plan-mode runs simply finish.
                if (position == -1 && null != games && games.size() > 0 && gameIndex < games.size() && canPlayNextPracticeVideo) {
                    playGame(gameIndex);
                } else {
                    if (!isPlanModeStatic())
                        FollowUpReadingVoiceActivity.launch(
                                VideoPlayerActivityRead.this, questionBeans, topicId, sessionId, isLastItem, position
                                , videoTitle, smallLessonId);
                    // Goes through the overridden finish, which also starts cached-video
                    // migration.
                    finish();
                }

            }

            // Puts the seek bar on the 0–100 scale that updatePlaybackProgress and the seek
            // listener both assume. It also counts VIP plays, resets the time display, hides
            // loading, and saves the video and any album to the local database.
            @Override
            public void onPrepared() {
                LogUtil.logWarning("VideoPlayerActivityRead", "onPrepared");
                seekBar.setMax(100);
                AttributionSdk.getAttributionManger().trackOnce("play_callback");
                pendingSeekPosition = 0;
                if (User.isVip()) {
                    Preferences.getInstance(VideoPlayerActivityRead.this.mActivity).incrementVipVideoPlayCount();
                    long vp = Preferences.getInstance(VideoPlayerActivityRead.this.mActivity).getVipVideoPlayCount();
                    int config_vp = ConfigUtils.INSTANCE.getIntConfig("vc_scp_albums", -1);
                    // The LogoutEvent is posted only on the play where the stored VIP play count
                    // equals the remote "vc_scp_albums" value.
                    if (vp == config_vp) {
                        EventBus.getDefault().post(new LogoutEvent());
                    }
                }
                resetTimeDisplay();
                setLoadingVisible(false);
                // The album lookup can return null. Any exception here, including a failed save,
                // is swallowed, so playback carries on.
                try {
                    if (currentVideo != null) {
                        if (currentVideo.getAlbumId() != 0) {
                            Album album = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                            album.saveDb();
                        }
                        currentVideo.saveDb();
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onLoadingBegin() {
                loadingIndicator.pause();
                setLoadingVisible(true);
            }

            @Override
            public void onLoadingEnd() {
                loadingIndicator.start();
                setLoadingVisible(false);
            }

            @Override
            public void onInfo(InfoBean infoBean) {
            }

            @Override
            public void onPositionUpdate(long position) {
                LogUtil.logWarning("VideoPlayerActivityRead", "onPositionUpdate：" + position);
                updatePlaybackProgress((int) position);
                setLoadingVisible(false);
            }

            @Override
            public void onRenderingStart() {
                LogUtil.logWarning("VideoPlayerActivityRead", "firstFrame");
                setLoadingVisible(false);

            }

            @Override
            public void onCacheProgress(File file, String url, int percentage) {
                LogUtil.logWarning("VideoPlayerActivityRead", "onCacheUpdate：" + percentage);

                seekBar.setSecondaryProgress(percentage);

                if (waitingForCache && ((seekBar.getProgress() + 8) < percentage || percentage == 100)) {
                    playStatusButton.setEnabled(true);
                    waitingForCache = false;
                }
            }

            @Override
            public void onCacheComplete(File file, String cacheKey) {
                if (file.getAbsolutePath().endsWith(".download")) {
                    return;
                }
                if (currentVideo == null) {
                    return;
                }
                if (currentPath == null || !currentPath.equals(cacheKey)) {
                    return;
                }
                if (!file.exists()) {
                    return;
                }
                if (file.exists() && file.length() < (10 * 1024)) {
                    return;
                }

                try {
                    if (currentVideo != null) {
                        currentVideo.setLocalPath(file.getAbsolutePath());
                        currentVideo.saveDb();
                    }
                } catch (Exception ignored) {
                }

            }
        });
    }

    private void setLoadingVisible(boolean visible) {
        if (visible) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    /**
     * Saves the subtitle background URL and the subtitle files for the current video before
     * playing, so playSourceUrl can pass the background to the view. It returns silently when
     * there is no current video.
     */
    private void applySubtitlesAndPlay(PlayInfo playInfo) {
        if (this.currentVideo == null) {
            return;
        }
        this.currentVideo.setSubTitleBgUrl(playInfo.getSrt_bg_url());
        this.currentVideo.saveDb();
        SubtitleDownloadUtil.INSTANCE.saveSubtitles(playInfo.getSrts(), this.currentVideo);
        Runnable playRunnable = () -> playFetchedUrl(playInfo);
        playRunnable.run();
    }

    /**
     * Applies any pending seek right after handing the URL over, then clears it so a later play
     * does not repeat the jump.
     */
    private void playFetchedUrl(PlayInfo playInfo) {
        playWithNetworkCheck(playInfo.getUrl(), this.currentVideo.getName(), this.currentVideo.getId());
        if (this.pendingSeekPosition != 0) {
            videoView.seekPlayback(pendingSeekPosition);
        }
        pendingSeekPosition = 0;
    }

    /**
     * Decides whether a fetched URL may play. It plays at once when Utility allows direct play,
     * and not at all without network. It asks for parent confirmation when Wi-Fi-only is on and
     * the stored copy isn't cached, and plays directly otherwise.
     */
    private void playWithNetworkCheck(String url, String title, int videoId) {
        if (Utility.canPlayDirectly(mActivity)) {
            playUrl(url, title);
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(mActivity)) {
            return;
        }
        Video savedVideo = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(videoId);
        // Example: with Wi-Fi-only on, a missing or uncached record leads to the dialog, while a
        // cached record plays without asking.
        boolean isCached = savedVideo != null && savedVideo.isCached();
        if (Preferences.getInstance(mActivity).isWifiOnly() && !isCached) {
            // When shouldSkipPrompt is true, nothing plays and no dialog appears, and the loading
            // overlay from checkVipAndPlay stays as it is.
            if (Utility.shouldSkipPrompt(mActivity)) {
                return;
            }
            // Reset before showing, so a confirmation from an earlier dialog cannot stop this
            // dialog's dismiss from closing the activity.
            userConfirmed = false;
            new UnlockDialog(mActivity,
                    "请确认您是家长",
                    "非 WiFi 播放将产生流量费用！",
                    view -> onVipConfirm(url, title, view),
                    dialog -> onVipDialogDismiss(dialog),
                    new UnlockDialog.UnlockListener() {
                        @Override
                        public void onAutoUnlocked() {
                        }

                        @Override
                        public void onShown() {
                            TrackSdk.onEvent("function_show",
                                    "calculator.show",
                                    null, null,
                                    "video_vip_player");
                        }
                    }, "video_vip_player", false);
            return;
        }
        playUrl(url, title);
    }

    /**
     * stopAndReset turns caching off before each video, so it is set again here for every URL.
     * Caching stays off while a proxy is on.
     */
    private void playUrl(String url, String title) {
        currentPath = url;
        videoView.setCacheEnable(cacheEnabled && !ProxyUtils.isProxyEnabled());
        playSourceUrl(title, currentPath);
    }

    /**
     * VIP gate followed by the choice of source. Online, it requests play info from the API.
     * Offline, it falls back to a cached database copy. With neither, it hides loading and shows a
     * no-network toast.
     */
    private void checkVipAndPlay(Video video) {
        this.stopAndReset();
        if (this.isVipOnly && !User.isVip()) {
            Utility.startViewAnimation(openImage);

            this.vipLayout.setVisibility(View.VISIBLE);
            vipBackButton.setVisibility(View.VISIBLE);
            TrackSdk.onEvent("buy", "buypage_show"
                    , "course", "course_" + this.topicId + "_" + TrackParams.instance.truncate(this.videoTitle)
                    , Preferences.getInstance(AppContext.getApplication()).getGradeCode());
            // The login prompt offering free VIP days appears only when AppConfig.defaultValue is
            // "1" and the user is logged out. The day count defaults to 3 when the remote config
            // lacks it.
            if ("1".equals(AppConfig.defaultValue)) {
                if (!Utility.isLoggedIn()) {
                    loginLayout.setVisibility(View.VISIBLE);
                    int free_vip_days = ConfigUtils.INSTANCE.getIntConfig("v3_vip_free_days", 3);
                    loginText.setText(String.format(getString(R.string.format_login_get_n_day_vip), free_vip_days));
                } else {
                    loginLayout.setVisibility(View.GONE);
                }
            } else {
                loginLayout.setVisibility(View.GONE);
            }
            return;
        }
        this.vipLayout.setVisibility(View.GONE);
        this.videoView.seekPlayback(0);
        if (Utility.isWifiConnected(this) || Utility.isMobileConnected(this)) {
            // If the storage check reports no room, cacheEnabled stays false for the rest of this
            // activity. An exception leaves the old value.
            if (this.cacheEnabled) {
                try {
                    this.cacheEnabled = CacheCleaner.ensureStorageSpace(this.mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.loading = true;
            this.setLoadingVisible(true);
            // playingLocal is set for network playback too. The seek listener only seeks while it
            // is true.
            this.playingLocal = true;
            this.requestPlayInfo(video);
            return;
        }
        // Uses currentVideo, not the video argument; startPlayback passes that same object in.
        Video cached = this.findLocalVideo(this.currentVideo);
        if (cached != null && cached.isCached()) {
            this.playLocalVideo(cached);
            return;
        }
        this.hideLoadingView();
        ToastUtil.showNonEmptyCenterToastMsg("当前无网络");
    }

    /**
     * Builds the course tracking label once and uses it for both the purchase page and the click
     * event. Example: topic 12 gives "course_12_" followed by the truncated title.
     */
    private void openPurchasePage() {
        String trackCourse = "course_" + this.topicId + "_" + TrackParams.instance.truncate(this.videoTitle);
        String gradeCode = Preferences.getInstance(AppContext.getApplication()).getGradeCode();
        Utility.openVipPurchase(this, "", "learn"
                , trackCourse, gradeCode);
        TrackSdk.onEvent("buy"
                , "buypage_click", "click",
                trackCourse, gradeCode);
    }

    /**
     * Asynchronous. On success, a null result or empty URL returns without hiding the loading
     * overlay. On failure, loading is cleared and the API message is shown.
     */
    private void requestPlayInfo(final Video video) {
        Api.getVideoService().getVideoPlayInfoById(video.getId()).enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object data) {
                PlayInfo result = (PlayInfo) data;
                LogUtil.logWarning("VideoPlayerActivityRead", "reqPlayInfo.onApiSuccess");
                if (result == null || result.getUrl().isEmpty()) {
                    return;
                }
                applySubtitlesAndPlay(result);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                loading = false;
                setLoadingVisible(false);
                ToastUtil.showCenterToast("视频播放出错：" + error.getMessage());
            }
        });
    }

    /**
     * Every finish, including closeActivity, the event handlers and lesson errors, starts
     * migrating cached videos after the activity is told to finish.
     */
    @Override
    public void finish() {
        super.finish();
        ProxyCacheServerUtils.INSTANCE.migrateCachedVideosAsync();
    }

    /**
     * Ignores empty paths. A NullPointerException while starting closes the activity; other
     * exceptions are only printed.
     */
    private void playSourceUrl(String videoName, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        try {
            currentPath = videoPath;
            if (currentVideo != null) {
                videoView.setSubBgUrl(currentVideo.getSubTitleBgUrl());
            }
            playVideoWithFlag(videoName, videoPath, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            closeActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * isNetwork becomes preparing, which onError reads to decide whether a failure counts against
     * a local file.
     */
    private void playVideoWithFlag(String videoName, String videoPath, boolean isNetwork) {
        if (videoPath == null) {
            return;
        }
        preparing = isNetwork;
        showVideoSource(videoName, videoPath);
    }

    /**
     * Plays a stored file with caching off, since the source is already on disk. preparing becomes
     * false, so errors here count toward deleting the file.
     */
    private void playLocalVideo(Video localVideo) {
        playingLocal = true;
        currentPath = localVideo.getLocalPath();
        videoView.setCacheEnable(false);
        videoView.setSubBgUrl(localVideo.getSubTitleBgUrl());
        playVideoWithFlag(localVideo.getName(), currentPath, false);
    }

    /**
     * Called after a successful payment and on LoginSuccessEvent. It requests nothing when logged
     * out, and both callbacks here ignore the result.
     */
    private void refreshVipStatus() {
        if (Utility.isLoggedIn()) {
            LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {
                @Override
                public void onSuccess(User result) {

                }

                @Override
                public void onFailure(ApiErrorMessage error) {

                }
            });
        }
    }

    /**
     * Only request code 102 with RESULT_OK and a payResult extra of true refreshes VIP status. A
     * missing result intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && RESULT_OK == resultCode) {
            if (null == data) {
                return;
            }
            boolean isPaySuccess = data.getBooleanExtra("payResult", false);
            if (isPaySuccess) {
                refreshVipStatus();
            }
        }
    }

    /**
     * Reports the current video's name to the base activity, falling back to the base value before
     * a video exists.
     */
    @Override
    public String getDataName() {
        if (currentVideo != null) {
            return currentVideo.getName();
        }
        return super.getDataName();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Called on prepare: zeroes the elapsed-time text and the progress, and clears loading.
     */
    private void resetTimeDisplay() {
        String timeText = Utility.formatSeconds(0);
        currentTimeText.setText(timeText);
        loading = false;
        seekBar.setProgress(0);
    }

    /**
     * Takes a wake lock through AudioService.PlaybackController before handing the path to the
     * player.
     */
    private void setVideoPath(String videoPath) {
        LogUtil.logWarning("VideoPlayerActivityRead", "setVideoPath:-->" + videoPath);
        AudioService.PlaybackController.acquireWakeLock();
        videoView.playUrl(videoPath);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        exitPlayer();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * The order matters. Injection fills the route fields before they are read, intent extras then
     * set the lesson fields, and route type 1 replaces topic and title. Views must be bound before
     * loadLessonThenPlay and setupListeners use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouterHelper.getInstance().inject(this);
        setContentView(R.layout.activity_video_player_read);

        hidNavigation();

        playerHelper = new AudioPlaybackHelper(this);
        playerHelper.attach(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImmersiveHelper.applyImmersiveMode(this);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();

        // Extras an entry point does not send come back as null or 0. A /home/videoRead route
        // sends none of these, so onLessonLoaded supplies video id, title, position and games.
        questionBeans = (List) getIntent().getSerializableExtra("questionBeanList");
        topicId = getIntent().getIntExtra("topicId", 0);
        videoId = getIntent().getIntExtra("videoId", 0);
        videoTitle = getIntent().getStringExtra("videoTitle");
        sessionId = getIntent().getStringExtra("sessionId");
        isLastItem = getIntent().getBooleanExtra("isLastItem", false);
        position = getIntent().getIntExtra("position", 0);
        games = (List) getIntent().getSerializableExtra("games");
        smallLessonId = getIntent().getIntExtra("small_less_id", 0);

        if (routeType == 1) {
            topicId = routeVideoId;
            videoTitle = routeVideoName;
        }

        bindViews();
        // Read before loadLessonThenPlay, because checkVipAndPlay and playUrl consult it.
        cacheEnabled = Preferences.getInstance(AppContext.getApplication()).isCacheControl();
        loadLessonThenPlay();
        setupListeners();
        updateNetworkStatus();
        Glide.get(mActivity).clearMemory();
        initOrientationListener();
        controllerView.setVisibility(View.VISIBLE);
        // For route launches the flag still holds the previous launch's value here, because
        // onLessonLoaded only sets it after the lesson arrives.
        if (isPlanMode) {
            TrackSdk.onEvent("course", "course_show", "playLT", "courseLT", null
                    , "course_{" + topicId + "}_{name:" + TrackParams.instance.truncate(videoTitle) + "}", null);
        } else {
            TrackSdk.onEvent("course", "course_show", "play", null, null
                    , "course_{" + topicId + "}_{name:" + TrackParams.instance.truncate(videoTitle) + "}", null);
        }
    }

    /**
     * The callback does nothing. It is created here so onResume can enable it and onPause disable
     * it.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
            }
        };
    }



    /**
     * Hides both the progress bar and its parent view, which together form the loading overlay.
     */
    private void hideLoadingView() {
        loadingProgress.setVisibility(View.GONE);
        ((View) loadingProgress.getParent()).setVisibility(View.GONE);
    }

    /**
     * Route type 1 fetches the small lesson first and plays from its data; every other launch
     * plays at once with the intent data. On lesson errors it shows a toast and finishes.
     */
    private void loadLessonThenPlay() {
        if (routeType == 1) {
            Api.getReadService().getSmallLesson(routeVideoId).enqueue(new BaseApiListener() {
                @Override
                public void onApiSuccess(Object result) {
                    onLessonLoaded((SmallLessonBean) result);
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    try {
                        ToastUtil.showCenterToast("视频播放出错：" + error.getMessage());
                        VideoPlayerActivityRead.this.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Sets plan mode and position -1, so onCompletion runs the game chain and skips
                // the reading screen. games is replaced with the lesson's list, and the play-mode
                // and controls setup happen only after the data arrives.
                private void onLessonLoaded(SmallLessonBean lessonBean) {
                    try {
                        if (null != lessonBean) {
                            VideoPlayerActivityRead.setPlanMode(true);
                            VideoPlayerActivityRead.this.videoId = lessonBean.video_id;
                            VideoPlayerActivityRead.this.videoTitle = lessonBean.name;
                            VideoPlayerActivityRead.this.position = -1;
                            VideoPlayerActivityRead.this.games = lessonBean.games;
                            VideoPlayerActivityRead.this.isVipOnly = lessonBean.is_vip;
                            VideoPlayerActivityRead.this.loadPlayModeIcon();
                            VideoPlayerActivityRead.this.scheduleControlsHide();
                            VideoPlayerActivityRead.this.startPlayback();
                        } else {
                            ToastUtil.showCenterToast("视频播放出错");
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtil.showCenterToast("视频播放出错：" + e.getMessage());
                        e.printStackTrace();
                        finish();
                    }
                }
            });
        } else {
            loadPlayModeIcon();
            scheduleControlsHide();
            startPlayback();
        }
    }

    /**
     * Reads the saved mode. A 2 is rewritten to 0 both in memory and in preferences, and any other
     * unknown value leaves the icon as it is.
     */
    private void loadPlayModeIcon() {
        Preferences prefs = Preferences.getInstance(mActivity);
        playMode = prefs.getVideoPlayModeOption();
        if (playMode == 0) {
            optionButton.setImageResource(R.drawable.icon_player_listcycle);
        } else if (playMode == 1) {
            optionButton.setImageResource(R.drawable.icon_player_cycle);
        } else if (playMode == 2) {
            playMode = 0;
            prefs.setVideoPlayModeOption(0);
            optionButton.setImageResource(R.drawable.icon_player_listcycle);
        }
    }

    private void showLoadingView() {
        loadingProgress.setVisibility(View.VISIBLE);
        ((View) loadingProgress.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Finds the views and connects the player to the shared proxy cache server. It places the play
     * button as a 52 dp square, 24 dp from the start edge, aligned between the bottom background's
     * top and the parent's bottom. The loading overlay starts visible until prepare or an API
     * failure hides it.
     */
    private void bindViews() {
        loadingProgress = (ProgressBar) findViewById(R.id.pbar_network_error_loading);
        videoView = (AliVideoView) findViewById(R.id.videoView);
        videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getVideoServer());
        vipLayout = findViewById(R.id.clVipView);
        payButton = findViewById(R.id.tvPay);
        vipBackButton = (ImageView) findViewById(R.id.tv_vip_permission_back);
        openImage = (ImageView) findViewById(R.id.iv_open);
        loginLayout = (LinearLayout) findViewById(R.id.tvLogin_layout);
        loginText = (TextView) findViewById(R.id.tvLogin);
        networkStatusText = (TextView) findViewById(R.id.video_player_netstatus);
        backButton = (ImageView) findViewById(R.id.video_player_back);
        titleText = (TextView) findViewById(R.id.video_player_title);
        controllerView = (CardView) findViewById(R.id.carControllerView);
        optionButton = (ImageView) findViewById(R.id.video_player_option);
        optionButton.setVisibility(View.GONE);
        playStatusButton = (ImageView) findViewById(R.id.video_player_play_status);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(Utility.dp2px(52), Utility.dp2px(52));
        params.topToTop = R.id.ivBottomBg;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = Utility.dp2px(24);
        playStatusButton.setLayoutParams(params);
        seekBar = (SeekBar) findViewById(R.id.video_player_progress);
        timeStatusText = (TextView) findViewById(R.id.video_player_time_status);
        currentTimeText = (TextView) findViewById(R.id.video_player_current_time);
        totalTimeText = (TextView) findViewById(R.id.video_player_time);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        // A tap calls scheduleControlsHide when controlsHidden is false, and hideControlsNow when
        // it is true.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!controlsHidden) {
                    scheduleControlsHide();
                } else {
                    hideControlsNow();
                }
            }
        });
        showLoadingView();
        loginLayout.setOnClickListener(v -> onLoginClick(v));
        payButton.setOnClickListener(v -> onBuyClick(v));
    }

    /**
     * Runs the show animation, then calls hideControlsNow after 5000 ms; the 1000 ms ticks do
     * nothing. The new timer replaces hideControlsTimer, so hideControlsNow and onDestroy can
     * cancel it.
     */
    private void scheduleControlsHide() {
        hideControlsAnimated();
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                hideControlsNow();
            }
        };
        hideControlsTimer = timer;
        timer.start();
    }

    /**
     * Sets controlsHidden true and runs ViewAnimUtils.show on the controller and the title bar
     * over 500 ms.
     */
    private void hideControlsAnimated() {
        controlsHidden = true;
        ViewAnimUtils.show(this.controllerView, 500);
        ViewAnimUtils.show(this.titleLayout, 500);
    }

    /**
     * Cancels any pending auto-hide timer first, so its onFinish cannot run this again. It then
     * sets controlsHidden false and runs ViewAnimUtils.hide over 500 ms.
     */
    private void hideControlsNow() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
        controlsHidden = false;
        ViewAnimUtils.hide(controllerView, 500);
        ViewAnimUtils.hide(titleLayout, 500);
    }


    /**
     * Sets the pause icon and the title before loading the path.
     */
    private void showVideoSource(String videoName, String videoPath) {
        playStatusButton.setImageResource(R.drawable.player_icon_pause_new);
        titleText.setText(videoName);
        setVideoPath(videoPath);
    }

    private void setupListeners() {
        registerVideoListener();
        backButton.setOnClickListener(v -> onBackClick(v));
        vipBackButton.setOnClickListener(v -> onCloseVipClick(v));
        playStatusButton.setOnClickListener(v -> onPlayPauseClick(v));
        optionButton.setOnClickListener(v -> onLoopModeClick(v));
        // userSeeking stops updatePlaybackProgress from moving the thumb during a drag. On
        // release, the 0–100 progress maps to milliseconds: 40 on a 200000 ms video seeks to
        // 80000. Nothing seeks while playingLocal is false or the duration is not yet positive.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int progressAtStart = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                userSeeking = true;
                progressAtStart = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                userSeeking = false;
                if (playingLocal && videoView.getDuration() > 0) {
                    videoView.seekPlayback((int) (videoView.getDuration() * seekBar.getProgress() * 1.0f / 100));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Resumes the play timer, then returns early in multi-window mode on API 24+ while video
     * plays, or when the screen is off. The rest of the resume work runs only when neither
     * applies.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logInfo("VideoPlayerActivityRead", "onResume");
        PlayTimer.getInstance().resume();
        if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode() && videoView.isPlaying()) {
            return;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm == null || !pm.isScreenOn()) {
            return;
        }
        orientationListener.enable();
        long lastBgTime = Preferences.getInstance(AppContext.getApplication()).getLastGoBackgroundTime();
        if (lastBgTime != 0) {
            // Example: returning after 7,200,000 ms gives 7200000 / 1000 / 60 / 60 = 2 hours,
            // which resets PlayTimer and clears the stored time. 7,199,999 ms gives 1, and both
            // are kept.
            long diffHours = (System.currentTimeMillis() - lastBgTime) / 1000 / 60 / 60;
            if (diffHours >= 2) {
                PlayTimer.getInstance().reset();
                Preferences.getInstance(AppContext.getApplication()).setLastGoBackgroundTime(0);
            }
        }

        startClock();

        // When the player reports completion, playback restarts here and the study timer resumes.
        if (videoView.isCompleted()) {
            loadingIndicator.start();
            videoView.startPlayback();
            playStatusButton.setImageResource(R.drawable.player_icon_pause_new);
        }

        // Retries playback when the VIP overlay is still up and the user is now logged in, for
        // example after coming back from the login screen.
        if (vipLayout.getVisibility() == View.VISIBLE && Utility.isLoggedIn()) {
            startPlayback();
        }
    }

    /**
     * Pauses the play timer and the orientation listener. In multi-window mode on API 24+ the
     * video keeps playing; otherwise it pauses and shows the play icon.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logInfo("VideoPlayerActivityRead", "onPause");
        PlayTimer.getInstance().pause();
        orientationListener.disable();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            return;
        }
        videoView.pausePlayback();
        playStatusButton.setImageResource(R.drawable.player_icon_play_new);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Resets the free-VIP sources to home and cancels all five CountDownTimer fields. It then
     * turns caching off, and back on when the preference allows, before releasing the player and
     * detaching the audio helper.
     */
    @Override
    public void onDestroy() {
        FreeVipDialog.Companion.setSourcePage("home");
        FreeVipDialog.Companion.setSourceModule("home");
        cancelTimers();
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
        releaseCache();
        if (videoView != null) {
            if (cacheEnabled) {
                videoView.setCacheEnable(true);
            }
            videoView.releasePlayer();
        }
        if (playerHelper != null) {
            playerHelper.detach();
        }
        super.onDestroy();
    }

    /**
     * Cancels any earlier clock, so repeated onResume calls keep a single ticker.
     * Integer.MAX_VALUE ms is about 24.8 days, long enough to update the wall-clock text every
     * second for the whole session.
     */
    private void startClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeStr = timeFormat.format(new Date());
                totalTimeText.setText(timeStr);
            }

            @Override
            public void onFinish() {
            }
        };
        clockTimer = timer;
        timer.start();
    }

    /**
     * Stops the player, clears the frame and disables caching before any new source. It runs at
     * the start of startPlayback, checkVipAndPlay and onError.
     */
    private void stopAndReset() {
        videoView.stopPlayer();
        videoView.clearPlayerScreen();
        disableCache();
        playStatusButton.setImageResource(R.drawable.player_icon_play_new);
    }

    private void disableCache() {
        videoView.setCacheEnable(false);
    }

    private void releaseCache() {
        disableCache();
    }

    private void cancelTimers() {
        if (seekTimer != null) {
            seekTimer.cancel();
            seekTimer = null;
        }
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /**
     * Wi-Fi wins over mobile. When none of the three checks match, the previous text stays.
     */
    private void updateNetworkStatus() {
        if (networkStatusText == null) {
            return;
        }
        if (Utility.isWifiConnected(this.mActivity)) {
            networkStatusText.setText("Wi-Fi");
        } else if (Utility.isMobileConnected(this.mActivity)) {
            networkStatusText.setText("3G/4G");
        } else if (Utility.isNetworkUnavailable(this.mActivity)) {
            networkStatusText.setText("无网络");
        }

    }

    /**
     * currentTime is in milliseconds, but the percentage uses whole seconds. Example: 50000 of
     * 200000 ms gives 50 * 100 / 200 = 25. With an unknown duration of 0, the bar shows 0.
     */
    public void updatePlaybackProgress(int currentTime) {
        int percentage = 0;
        timeStatusText.setVisibility(View.VISIBLE);
        int totalTime = (int) (videoView.getDuration() / 1000);
        String totalTimeStr = Utility.formatSeconds(totalTime);
        String currentTimeStr = Utility.formatSeconds(currentTime / 1000);
        if (totalTime > 0) {
            // Multiplies before dividing so small ratios survive integer division: 7 of 200 s
            // gives 700 / 200 = 3, not 0.
            percentage = (currentTime / 1000) * 100 / totalTime;
        }
        timeStatusText.setText(totalTimeStr);
        if (!userSeeking) {
            seekBar.setProgress(percentage);
        }
        currentTimeText.setText(currentTimeStr);
    }

    /**
     * Network callback from the base activity; it only refreshes the status label.
     */
    @Override
    public void onNetworkChanged(boolean connected, int networkType) {
        updateNetworkStatus();
    }

    /**
     * Refreshes VIP data when a login success is posted on the event bus.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        refreshVipStatus();
    }

    public void onEventMainThread(VisibilityEvent event) {
        boolean visible = event.visible;
    }

    /**
     * Each of these events just finishes the player, which also starts cache migration through the
     * overridden finish.
     */
    public void onEventMainThread(ExitEvent event) {
        this.finish();
    }

    public void onEventMainThread(CoursePageEvent event) {
        this.finish();
    }

    public void onEventMainThread(CloseEvent2 event) {
        this.finish();
    }

    /**
     * Advances to the next game after one closes. Once past the last game, or with no games, it
     * opens the reading screen outside plan mode and finishes. Unlike onCompletion, this path does
     * not check position or the API level.
     */
    public void onEventMainThread(CloseEvent event) {
        gameIndex++;
        if (null != games && games.size() > 0 && gameIndex < games.size()) {
            playGame(gameIndex);
        } else {
            if (!isPlanMode)
                FollowUpReadingVoiceActivity.launch(this, questionBeans, topicId, sessionId, isLastItem, position, videoTitle, smallLessonId);
            finish();
        }
    }

    public void onEventMainThread(ExitEvent2 event) {
        this.finish();
    }
}
