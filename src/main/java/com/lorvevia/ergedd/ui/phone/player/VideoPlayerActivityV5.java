package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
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
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.RecordProgressListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.DlnaExitDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.g;

/**
 * Opening the screen through this route path does not go through the start methods below, so the
 * static launch fields are not reset and keep whatever the previous launch left in them.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static fields are shared by every instance of this activity and outlive any single one. Each
     * start method sets autoPlayNext, forceTrial and dlnaActive back to false before launching.
     */
    public static int albumId;
    public static int collectionId;
    public static float playbackSpeed2;
    public static Album currentAlbum;
    public static ArrayList cachedVideos = new ArrayList<>();
    public static int startIndex = 0;
    public static int bufferingCount = 0;
    public static boolean forceTrial = false;
    public static boolean autoPlayNext = false;
    public static boolean dlnaActive = false;
    public ImageView backImage;
    public TextView titleText;
    public RecyclerView.SmoothScroller smoothScroller;
    public ImageView lockImage;
    public TextView timeText;
    public TextView subTitleText;
    public View episodesPanel;
    public TextView durationText;
    public RelativeLayout castControlLayout;
    public View statusBarView;
    public CommonTextView castDeviceText;
    public View episodesMask;
    public LinearLayout topBarLayout;
    public ImageView castExitImage;
    public View linePanel;
    public ImageView playPauseImage;
    public CommonTextView castChangeText;
    public ImageView episodesCloseImage;
    public ImageView nextImage;
    public RelativeLayout castLayout;
    public ImageView lineCloseImage;
    public TextView currentTimeText;
    public CommonTextView castStateText;
    public ImageView recommendCloseImage;
    public TextView totalTimeText;
    public ImageView castPlayImage;
    public LinearLayout recommendLayout;
    public LinearLayout bottomBarLayout;
    public CommonTextView castHintText;
    public AudioPlaybackHelper audioHelper;
    public ImageView fullscreenImage;
    public View castMaskView;
    public LinearLayout speedLayout;
    public SmallAliVideoView smallVideoView;
    public ImageView smallCloseImage;
    public TextView subtitleCnText;
    public View loadingView;
    public TextView smallTitleText;
    public TextView subtitleEnText;
    public AliVideoView videoView;
    public TextView smallTimeText;
    public View controlsView;
    public RecyclerView episodesRecycler;
    public View subtitleDivider;
    public RecyclerView lineRecycler;
    public View subtitleBackground;
    public LinearLayout moreLayout;
    public LinearLayout recommendTitleLayout;
    public LinearLayout shareLayout;
    public ImageView coverImage;
    public ImageView aiImage;
    public LinearLayout downloadLayout;
    public RelativeLayout recommendContainer;
    public LinearLayout collectLayout;
    public RecyclerView recommendRecycler;
    public boolean aiEnabled;
    public LinearLayout timerLayout;
    public VideoRecommondAdapter recommendAdapter;
    public Overlay overlay;
    public LinearLayout castEntryLayout;
    public RelativeLayout endRecommendLayout;
    public AliPlayer aliPlayer;
    public TextView timerText;
    public LinearLayout functionLayout;
    public ImageView speedImage;
    public VerticalPlayerFunctionView functionView;
    public DlnaDevicesDialog dlnaDevicesDialog;
    public ImageView subtitleImage;
    public ImageView functionCollectImage;
    public String castDeviceName;
    public ImageView functionShareImage;
    public ImageView functionDownloadImage;
    public ImageView functionMoreImage;
    public ImageView lineImage;
    public DlnaExitDialog dlnaExitDialog;
    public MarkSeekBar seekBar;
    public MarkSeekBar landscapeSeekBar;
    public PlayStateController playStateController;
    public TextView speedText;
    public PlayerViewHelper playerViewHelper;
    public TextView lineText;
    public TextView episodeText;
    public PlayInfo playInfo;
    public TextView subtitleText;
    public ConstraintLayout rootLayout;
    public LinearLayout aiLayout;
    public Video currentVideo;
    public CardView aiChatButton;
    public LinearLayoutManager videoLayoutManager;
    public Subtitle currentSubtitle;
    public boolean isFullscreen;
    public View titleBar;
    public CountDownTimer sleepTimer;
    public boolean isPortrait;
    public CountDownTimer trialTimer;
    public ImageView fullscreenIcon;
    public CountDownTimer hideTimer;
    public long playStartTime;
    public CountDownTimer castTimer;
    public LinearLayout bottomLayout;
    public CountDownTimer progressTimer;
    public LinearLayout episodesLayout;
    public TextView tipText;
    public boolean isPrepared;
    public LinearLayout lineLayout;
    public View shadowView;
    public boolean isBuffering;
    public LinearLayout recommendListLayout;
    public WordDialog wordDialog;
    public View bottomShadow;
    public boolean isSeekingByUser;
    public LinearLayout subtitleLayout;
    public WebDialog webDialog;
    public ImageView lockIcon;
    public RecyclerView videoRecycler;
    public ProgressBar loadingBar;
    public View errorView;
    public LinearLayout errorLayout;
    public VideoPlayerAdapter videoAdapter;
    public ProgressBar loadingBarVertical;
    public RelativeLayout playerContainer;
    public TextView errorText;
    public PlayerEpisodesAdapter episodesAdapter;
    public CommonTextView retryText;
    public RelativeLayout landscapeTitle;
    public TextView networkTipText;
    public PlayerLineAdapter lineAdapter;
    public RelativeLayout subtitleContainer;
    public View topShadow;
    public TextView networkContinueText;
    public LinearLayoutManager verticalLayoutManager;
    public RelativeLayout trialLayout;
    public LinearLayout titleLayout;
    public LinearLayout networkTipLayout;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout vipLayout;
    public ImageView shareIcon;
    public TextView trialText;
    public LinearLayoutManager lineLayoutManager;
    public ImageView vipImage;
    public final HashMap cacheMap = new HashMap<>();
    public final PlayerEventBus eventBus = new PlayerEventBus();
    /**
     * Bound to the main looper, so posted work can touch views whichever thread posts it.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared SimpleDateFormat, which is not thread-safe, so use it from one thread only.
     * The pattern is 24-hour, for example 14:05.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public int currentIndex = 0;
    public int playMode = 0;
    /**
     * Meant to be posted with a delay to auto-hide the controls. It touches a view, so it must run
     * on the main thread. GONE also removes the controls from layout, not just from sight.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            VideoPlayerActivityV5.getControlsView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
        }
    };
    public int retryCount = 0;
    public boolean isAutoPlayPending = false;
    public int castState = 0;
    /**
     * Placeholder text, handed out through getDefaultText.
     */
    public String defaultText = "N/A";
    public boolean isCastConnected = false;
    public boolean autoFullscreen = true;
    public boolean isLoading = false;
    public boolean isLocked = false;
    public boolean isLiked = false;
    public boolean isAutoHideScheduled = false;
    public boolean controlsVisible = false;
    public boolean isLineSelected = false;
    public boolean isPlaybackLimited = false;
    public boolean isPreviewUnlocked = false;
    public boolean isPlayInfoLoading = false;
    public boolean isActivityDestroyed = false;
    public List pendingVideos = new ArrayList<>();
    public boolean isActivityPaused = false;
    public int playbackAttempts = 0;
    public boolean isCastMode = false;
    public long lastPlayPosition = 0L;
    public boolean isSeeking = false;
    public boolean autoplayPending = false;
    public boolean isCompleted = false;
    public boolean isDragging = false;
    public boolean isVipChecked = false;
    public int errorRetryCount = 0;
    public int freeWatchLimitSec = -1;
    public PlayerMoreDialog moreDialog = null;
    public long lastTrackTime = 0L;
    public boolean fullscreenSelected = false;
    public boolean isCastLoading = false;
    public boolean isMuted = false;
    public boolean isLandscapeLocked = false;
    public boolean isCardShown = false;
    public boolean isAiRunning = false;
    public boolean isSubtitlePanelShown = false;
    public boolean isSentencePanelShown = false;
    public long sentencePanelStart = 0L;
    public long sentencePanelEnd = 0L;
    public boolean isAiChatShown = false;
    public int selectedSpeedIndex = -1;
    /**
     * 1.0 is normal speed. This per-instance value is separate from the static playbackSpeed2.
     */
    public float playbackSpeed = 1.0F;
    public List subtitleList = new ArrayList<>();
    public boolean bilingualEnabled = false;
    public int subtitleMode = 1;
    public boolean hasSubtitle = false;
    public boolean isSubtitleLoaded = false;
    public boolean dlnaPlaying = false;
    public boolean isFirstPlay = true;
    public boolean hasMulticastPermission = false;
    public boolean canShowTip = true;
    // Shows a hint and stops playback when the active player is still not playing.
    public final Handler networkHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that creates the activity, and
        // messages are handled there. mainHandler, by contrast, names the main looper explicitly.
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // The message contents are ignored, and any message sent here triggers the check.
            // While the small player is showing, only its state counts. Otherwise only the main
            // video view's state is checked.
            if (VideoPlayerActivityV5.callIsSmallPlayerShowing(VideoPlayerActivityV5.this)) {
                if (VideoPlayerActivityV5.this.smallVideoView.isPlaying()) {
                    return;
                }
            } else if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPlaying()) {
                return;
            }
            // Reached only when the player being checked is not playing. The hint is shown first,
            // then resources are released.
            ToastUtil.showNonEmptyCenterToastMsg("网络不稳定，建议下载后播放");
            VideoPlayerActivityV5.this.releaseResources();
        }
    };

    /**
     * Static pass-throughs that let other classes reach members of a given instance. The setters
     * return the value they store, so a call can sit inside an expression.
     */
    public static void callRefreshPlayInfo(VideoPlayerActivityV5 activity) {
        activity.refreshPlayInfo();
    }

    public static void callPlayWithRetry(VideoPlayerActivityV5 activity, String url, boolean first, boolean second) {
        activity.playWithRetry(url, first, second);
    }

    public static void callUpdateCastView(VideoPlayerActivityV5 activity, boolean value) {
        activity.updateCastView(value);
    }

    public static int getCastState(VideoPlayerActivityV5 activity) {
        return activity.castState;
    }

    public static void callHideMoreDialog(VideoPlayerActivityV5 activity) {
        activity.hideMoreDialog();
    }

    public static boolean setSubtitlePanelShown(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSubtitlePanelShown = value;
        return value;
    }

    public static void callUpdateSubtitleSwitch(VideoPlayerActivityV5 activity, Boolean value) {
        activity.updateSubtitleSwitch(value);
    }

    public static int setCastState(VideoPlayerActivityV5 activity, int state) {
        activity.castState = state;
        return state;
    }

    /**
     * Returns the same mActivity as getActivityContext, getCurrentActivity, getHostActivity and
     * getOwnerActivity.
     */
    public static Activity getActivityRef(VideoPlayerActivityV5 activity) {
        return activity.mActivity;
    }

    public static void callShowTip(VideoPlayerActivityV5 activity, String text, boolean value) {
        activity.showTip(text, value);
    }

    public static boolean getLandscapeLocked(VideoPlayerActivityV5 activity) {
        return activity.isLandscapeLocked;
    }

    public static MarkSeekBar getLandscapeSeekBar(VideoPlayerActivityV5 activity) {
        return activity.landscapeSeekBar;
    }

    public static Activity getActivityContext(VideoPlayerActivityV5 activity) {
        return activity.mActivity;
    }

    public static ConstraintLayout getRootLayout(VideoPlayerActivityV5 activity) {
        return activity.rootLayout;
    }

    public static void callUpdateSpeed(VideoPlayerActivityV5 activity, int index) {
        activity.updateSpeed(index);
    }

    public static void callHideSentencePanel(VideoPlayerActivityV5 activity) {
        activity.hideSentencePanel();
    }

    public static void callOnPlayCompleted(VideoPlayerActivityV5 activity) {
        activity.onPlayCompleted();
    }

    public static VideoRecommondAdapter getRecommendAdapter(VideoPlayerActivityV5 activity) {
        return activity.recommendAdapter;
    }

    public static void callUpdateCastDevice(VideoPlayerActivityV5 activity, String name) {
        activity.updateCastDevice(name);
    }

    public static void callClearSubtitle(VideoPlayerActivityV5 activity) {
        activity.clearSubtitle();
    }

    public static void callSetNetworkFlag(VideoPlayerActivityV5 activity, boolean value) {
        activity.setNetworkFlag(value);
    }

    public static RelativeLayout getEndRecommendLayout(VideoPlayerActivityV5 activity) {
        return activity.endRecommendLayout;
    }

    public static View getEpisodesPanel(VideoPlayerActivityV5 activity) {
        return activity.episodesPanel;
    }

    public static void callCloseCast(VideoPlayerActivityV5 activity) {
        activity.closeCast();
    }

    public static boolean getActivityPaused(VideoPlayerActivityV5 activity) {
        return activity.isActivityPaused;
    }

    public static void callHideAiChat(VideoPlayerActivityV5 activity) {
        activity.hideAiChat();
    }

    public static void callShowWordDialog(VideoPlayerActivityV5 activity, String word) {
        activity.showWordDialog(word);
    }

    public static void callShowMoreDialog(VideoPlayerActivityV5 activity) {
        activity.showMoreDialog();
    }

    public static boolean setAutoplayPending(VideoPlayerActivityV5 activity, boolean value) {
        activity.autoplayPending = value;
        return value;
    }

    public static RelativeLayout getRecommendContainer(VideoPlayerActivityV5 activity) {
        return activity.recommendContainer;
    }

    public static MarkSeekBar getSeekBar(VideoPlayerActivityV5 activity) {
        return activity.seekBar;
    }

    public static LinearLayout getSubtitleLayout(VideoPlayerActivityV5 activity) {
        return activity.subtitleLayout;
    }

    public static LinearLayoutManager getEpisodesLayoutManager(VideoPlayerActivityV5 activity) {
        return activity.episodesLayoutManager;
    }

    public static View getLinePanel(VideoPlayerActivityV5 activity) {
        return activity.linePanel;
    }

    public static void callRecordProgress(VideoPlayerActivityV5 activity, long position, RecordProgressListener listener) {
        activity.recordProgress(position, listener);
    }

    public static VideoPlayerAdapter getVideoAdapter(VideoPlayerActivityV5 activity) {
        return activity.videoAdapter;
    }

    public static void callCancelTimers(VideoPlayerActivityV5 activity) {
        activity.cancelTimers();
    }

    public static void callTrackEvent(VideoPlayerActivityV5 activity, String first, String second) {
        activity.trackEvent(first, second);
    }

    public static ImageView getLockImage(VideoPlayerActivityV5 activity) {
        return activity.lockImage;
    }

    public static LinearLayoutManager getVerticalLayoutManager(VideoPlayerActivityV5 activity) {
        return activity.verticalLayoutManager;
    }

    public static void callUpdateTimeText(VideoPlayerActivityV5 activity) {
        activity.updateTimeText();
    }

    public static void callUpdateEpisodeList(VideoPlayerActivityV5 activity) {
        activity.updateEpisodeList();
    }

    public static RelativeLayout getSubtitleContainer(VideoPlayerActivityV5 activity) {
        return activity.subtitleContainer;
    }

    public static PlayerEventBus getEventBus(VideoPlayerActivityV5 activity) {
        return activity.eventBus;
    }

    public static void callReportPlay(VideoPlayerActivityV5 activity) {
        activity.reportPlay();
    }

    public static boolean getSentencePanelShown(VideoPlayerActivityV5 activity) {
        return activity.isSentencePanelShown;
    }

    public static void callPlayNext(VideoPlayerActivityV5 activity) {
        activity.playNext();
    }

    public static LinearLayout getMoreLayout(VideoPlayerActivityV5 activity) {
        return activity.moreLayout;
    }

    public static boolean setSentencePanelShown(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSentencePanelShown = value;
        return value;
    }

    public static boolean getMuted(VideoPlayerActivityV5 activity) {
        return activity.isMuted;
    }

    public static LinearLayout getCollectLayout(VideoPlayerActivityV5 activity) {
        return activity.collectLayout;
    }

    public static long getSentencePanelEnd(VideoPlayerActivityV5 activity) {
        return activity.sentencePanelEnd;
    }

    public static boolean setMuted(VideoPlayerActivityV5 activity, boolean value) {
        activity.isMuted = value;
        return value;
    }

    public static TextView getSubtitleEnText(VideoPlayerActivityV5 activity) {
        return activity.subtitleEnText;
    }

    public static long setSentencePanelEnd(VideoPlayerActivityV5 activity, long value) {
        activity.sentencePanelEnd = value;
        return value;
    }

    public static boolean getCastLoading(VideoPlayerActivityV5 activity) {
        return activity.isCastLoading;
    }

    public static TextView getSubtitleCnText(VideoPlayerActivityV5 activity) {
        return activity.subtitleCnText;
    }

    public static void callShowSentencePanel(VideoPlayerActivityV5 activity) {
        activity.showSentencePanel();
    }

    public static boolean setCastLoading(VideoPlayerActivityV5 activity, boolean value) {
        activity.isCastLoading = value;
        return value;
    }

    public static PlayerLineAdapter getLineAdapter(VideoPlayerActivityV5 activity) {
        return activity.lineAdapter;
    }

    public static long getSentencePanelStart(VideoPlayerActivityV5 activity) {
        return activity.sentencePanelStart;
    }

    public static void callSeekTo(VideoPlayerActivityV5 activity, long position) {
        activity.seekTo(position);
    }

    public static void callSelectLine(VideoPlayerActivityV5 activity, int index) {
        activity.selectLine(index);
    }

    public static long setSentencePanelStart(VideoPlayerActivityV5 activity, long value) {
        activity.sentencePanelStart = value;
        return value;
    }

    public static g callOnSubtitleLoaded(VideoPlayerActivityV5 activity, boolean success, Subtitle subtitle, String message) {
        return activity.onSubtitleLoaded(success, subtitle, message);
    }

    public static boolean getPrepared(VideoPlayerActivityV5 activity) {
        return activity.isPrepared;
    }

    public static void callSetLoadingVisible(VideoPlayerActivityV5 activity, boolean value) {
        activity.setLoadingVisible(value);
    }

    public static void callStartPlay(VideoPlayerActivityV5 activity) {
        activity.startPlay();
    }

    public static View getControlsView(VideoPlayerActivityV5 activity) {
        return activity.controlsView;
    }

    public static boolean setPrepared(VideoPlayerActivityV5 activity, boolean isPrepared) {
        activity.isPrepared = isPrepared;
        return isPrepared;
    }

    public static boolean getAiChatShown(VideoPlayerActivityV5 activity) {
        return activity.isAiChatShown;
    }

    public static void callSetPanelVisible(VideoPlayerActivityV5 activity, boolean value) {
        activity.setPanelVisible(value);
    }

    public static int getRetryCount(VideoPlayerActivityV5 activity) {
        return activity.retryCount;
    }

    public static ImageView getSpeedImage(VideoPlayerActivityV5 activity) {
        return activity.speedImage;
    }

    public static boolean setAiChatShown(VideoPlayerActivityV5 activity, boolean value) {
        activity.isAiChatShown = value;
        return value;
    }

    public static void callStartSleepTimer(VideoPlayerActivityV5 activity) {
        activity.startSleepTimer();
    }

    public static String callGetVideoTitle(VideoPlayerActivityV5 activity) {
        return activity.getVideoTitle();
    }

    public static String getDefaultText(VideoPlayerActivityV5 activity) {
        return activity.defaultText;
    }

    public static VerticalPlayerFunctionView getFunctionView(VideoPlayerActivityV5 activity) {
        return activity.functionView;
    }

    public static RelativeLayout getCastControlLayout(VideoPlayerActivityV5 activity) {
        return activity.castControlLayout;
    }

    public static void callScrollVideoListToPosition(VideoPlayerActivityV5 activity, VideoPlayerAdapter adapter,
            LinearLayoutManager manager, int position, View view) {
        activity.scrollVideoListToPosition(adapter, manager, position, view);
    }

    public static void callScrollEpisodesToPosition(VideoPlayerActivityV5 activity, PlayerEpisodesAdapter adapter,
            LinearLayoutManager manager, int position, View view) {
        activity.scrollEpisodesToPosition(adapter, manager, position, view);
    }

    public static void callShowWebDialog(VideoPlayerActivityV5 activity, String url) {
        activity.showWebDialog(url);
    }

    public static void callStartTrialTimer(VideoPlayerActivityV5 activity) {
        activity.startTrialTimer();
    }

    public static void callCheckNetwork(VideoPlayerActivityV5 activity) {
        activity.checkNetwork();
    }

    public static Activity getCurrentActivity(VideoPlayerActivityV5 activity) {
        return activity.mActivity;
    }

    public static boolean callIsValidUrl(VideoPlayerActivityV5 activity, String url) {
        return activity.isValidUrl(url);
    }

    public static View getGestureView(VideoPlayerActivityV5 activity) {
        return activity.gestureView;
    }

    public static int setRetryCount(VideoPlayerActivityV5 activity, int count) {
        activity.retryCount = count;
        return count;
    }

    public static Activity getHostActivity(VideoPlayerActivityV5 activity) {
        return activity.mActivity;
    }

    public static void callShowAiChat(VideoPlayerActivityV5 activity) {
        activity.showAiChat();
    }

    /**
     * Returns the live list, so changes made by the caller affect this instance.
     */
    public static List getSubtitleList(VideoPlayerActivityV5 activity) {
        return activity.subtitleList;
    }

    /**
     * Launches the player for one album. The album goes through a static field, not the Intent. A
     * null context returns without starting anything.
     */
    public static void start(Context context, Album album) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayerActivityV5.class);
        // With CLEAR_TOP, if an instance of this activity is already in the task, the activities
        // above it are finished instead of a second player being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            // setFlags replaces the flags rather than adding to them, which is why CLEAR_TOP is
            // repeated. Android requires NEW_TASK to start an activity from a non-Activity context
            // such as the application or a service, and throws without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The reset runs before the album and flags are assigned, so it cannot undo the values set
        // below.
        resetStaticState();
        VideoPlayerActivityV5.currentAlbum = album;
        autoPlayNext = false;
        forceTrial = false;
        dlnaActive = false;
        context.startActivity(intent);
    }

    public static PlayStateController getPlayStateController(VideoPlayerActivityV5 activity) {
        return activity.playStateController;
    }

    public static ImageView getSubtitleImage(VideoPlayerActivityV5 activity) {
        return activity.subtitleImage;
    }

    public static boolean callIsSmallPlayerShowing(VideoPlayerActivityV5 activity) {
        return activity.isSmallPlayerShowing();
    }

    /**
     * Stores the caller's list itself, not a copy. Later changes the caller makes to that list
     * show up here.
     */
    public static List setSubtitleList(VideoPlayerActivityV5 activity, List list) {
        activity.subtitleList = list;
        return list;
    }

    /**
     * Same launch as start, plus an "isSheet" boolean extra. That extra is the only launch value
     * here passed through the Intent rather than static fields.
     */
    public static void startWithSheet(Context context, Album album, boolean isSheet) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayerActivityV5.class);
        intent.putExtra("isSheet", isSheet);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The reset runs first for the same reason as in start: the assignments below must come
        // after it.
        resetStaticState();
        VideoPlayerActivityV5.currentAlbum = album;
        autoPlayNext = false;
        forceTrial = false;
        dlnaActive = false;
        context.startActivity(intent);
    }

    public static PlayStateController setPlayStateController(VideoPlayerActivityV5 activity, PlayStateController controller) {
        activity.playStateController = controller;
        return controller;
    }

    public static ImageView getLineImage(VideoPlayerActivityV5 activity) {
        return activity.lineImage;
    }

    public static AliVideoView getVideoView(VideoPlayerActivityV5 activity) {
        return activity.videoView;
    }

    public static void callRecordProgressList(VideoPlayerActivityV5 activity, List list, long position,
            RecordProgressListener listener) {
        activity.recordProgressList(list, position, listener);
    }

    private void onPanelCloseClick(View view) {
        // The click is recorded first, then the panel is closed.
        Utility.trackViewClick(view);
        setPanelVisible(false);
    }

    /**
     * Launches the player on a list of videos. The list and start index travel through static
     * fields rather than the Intent, so the new instance reads them from the class. The index is
     * stored as given and is not checked against the list size here.
     */
    public static void startWithPlaylist(Context context, ArrayList list, int index) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayerActivityV5.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The reset runs before the list, index and flags are assigned, so whatever it clears
        // cannot wipe the values set just below.
        resetStaticState();
        // A null list makes addAll throw NullPointerException. If the caller passes cachedVideos
        // itself, clear() empties it first and the playlist ends up empty.
        cachedVideos.clear();
        // addAll copies the element references into cachedVideos. Later adds or removals on the
        // caller's list do not change the playlist, but the video objects themselves are shared.
        cachedVideos.addAll(list);
        VideoPlayerActivityV5.startIndex = index;
        autoPlayNext = false;
        forceTrial = false;
        dlnaActive = false;
        context.startActivity(intent);
    }

    public static Activity getOwnerActivity(VideoPlayerActivityV5 activity) {
        return activity.mActivity;
    }

    /**
     * Reads the static counter, so the value is class-wide rather than per instance.
     */
    public static int getBufferingCount() {
        return bufferingCount;
    }
}
