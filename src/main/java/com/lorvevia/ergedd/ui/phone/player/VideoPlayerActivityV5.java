package com.lorvevia.ergedd.ui.phone.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.util.ImmersiveHelper;
import com.dalnotra.attribution.AttributionSdk;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.base.ThrottledClickListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Share;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.data.WordInterpretationData;
import com.lorvevia.ergedd.event.ActionEvent;
import com.lorvevia.ergedd.event.AlbumHistoryEvent;
import com.lorvevia.ergedd.event.ContentChangeEvent;
import com.lorvevia.ergedd.event.ConfigChangeEvent;
import com.lorvevia.ergedd.event.CountEvent;
import com.lorvevia.ergedd.event.PayResultEvent;
import com.lorvevia.ergedd.event.PlayHistoryEvent;
import com.lorvevia.ergedd.event.UnlockEvent;
import com.lorvevia.ergedd.event.UserChangedEvent;
import com.lorvevia.ergedd.event.AlbumUpdateEvent;
import com.lorvevia.ergedd.event.VideoPlayStartEvent;
import com.lorvevia.ergedd.event.VideoReloadEvent;
import com.lorvevia.ergedd.event.VideoReportEvent;
import com.lorvevia.ergedd.event.LogoutEvent;
import com.lorvevia.ergedd.event.VipRefreshEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.letsview.PlayCallback;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.DismissListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemFilter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayStateListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlaybackListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.RecordProgressListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TextSelectListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ValueSelectListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.VideoPlayerListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.VisibilityListener;
import com.lorvevia.ergedd.util.AppUtils;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.CacheCleaner;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.ListRepository;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.NetworkUtils2;
import com.lorvevia.ergedd.util.PlayTimer;
import com.lorvevia.ergedd.util.ProxyUtils;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.DlnaExitDialog;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.ergedd.view.seekbar.Mark;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.track.TrackSdk;
import com.pelnemex.dlnasender.api.bean.DeviceInfo;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Opening the screen through this route path does not go through the start methods below, so the
 * static launch fields are not reset and keep whatever the previous launch left in them.
 *
 * 视频播放页面（V5版本）
 * 负责管理视频播放、控制、字幕、投屏等功能
 *
 * ARouter resolves "/home/video" to this activity, so navigation by that path breaks if the path
 * changes.
 *
 * Player screen reachable through the "/home/video" route. It plays videos on the device through
 * the Ali player views and can cast them through LetsViewManager.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static fields are shared by every instance of this activity and outlive any single one. Each
     * start method sets autoPlayNext, forceTrial and dlnaActive back to false before launching.
     *
     * These fields are static, so they outlive any one activity and are shared by all instances.
     * loadEpisodes reads cachedVideos once and then clears it.
     */
    @Autowired
    public static int albumId;
    // 指定的起始播放进度，单位是秒
    @Autowired(name = "start_at")
    public static float playbackSpeed2;
    public static Album currentAlbum;
    /**
     * Static, so it is shared by every instance of this activity.
     *
     * Static and untyped, so the list is shared by every instance of this activity.
     *
     * These statics are shared by every instance. They survive a recreation and are cleared in
     * onDestroy only when the activity is finishing.
     */
    public static ArrayList cachedVideos = new ArrayList<>();
    public static int bufferingCount = 0;
    public static boolean forceTrial = false;
    /**
     * These static fields outlive a single activity instance and are shared between instances.
     */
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
    public TextView lineText;
    public TextView episodeText;
    public PlayInfo playInfo;
    public TextView subtitleText;
    // 根布局
    public ConstraintLayout rootLayout;
    public LinearLayout aiLayout;
    public Video currentVideo;
    public CardView aiChatButton;
    public Subtitle currentSubtitle;
    public boolean isFullscreen;
    public View titleBar;
    public CountDownTimer sleepTimer;
    public boolean isPortrait;
    public CountDownTimer trialTimer;
    public ImageView wordCardSkipIcon;
    // 半屏的倒计时隐藏
    public CountDownTimer hideTimer;
    public long playStartTime;
    public CountDownTimer castTimer;
    public RelativeLayout sentenceCollectionLayout;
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
    public boolean isUserScrollingLines;
    public LinearLayout subtitleLayout;
    public WebDialog webDialog;
    public ImageView wordCardIcon;
    public RecyclerView videoRecycler;
    public ProgressBar loadingBar;
    public View errorView;
    public LinearLayout errorLayout;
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
    public LinearLayout vipLayout;
    public ImageView shareIcon;
    public TextView trialText;
    public LinearLayoutManager lineLayoutManager;
    public ImageView vipImage;
    public final HashMap playFailureCounts = new HashMap<>();
    // 主线程Handler，用于UI更新
    /**
     * Bound to the main looper, so posted work can touch views whichever thread posts it.
     */
    /**
     * Work posted here runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 时间格式化工具，用于显示当前时间
    /**
     * A single shared SimpleDateFormat, which is not thread-safe, so use it from one thread only.
     * The pattern is 24-hour, for example 14:05.
     */
    /**
     * A 24-hour clock with no date, for example 14:05. SimpleDateFormat is not thread-safe, so
     * this instance should only be used from one thread.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    // 当前播放索引
    public int currentIndex = 0;
    // Playback modes (0 = list loop, 1 = single loop, 2 = shuffle)
    public int playMode = 0;
    /**
     * Meant to be posted with a delay to auto-hide the controls. It touches a view, so it must run
     * on the main thread. GONE also removes the controls from layout, not just from sight.
     *
     * This is posted on mainHandler to hide controlsView after a delay.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            VideoPlayerActivityV5.this.controlsView.setVisibility(View.GONE);
        }
    };
    public int retryCount = 0;
    public boolean isAutoPlayPending = false;
    public int castState = 0;
    /**
     * The URL or local path being played, handed out through getCurrentUrl and getCurrentPlayUrl.
     */
    public String currentUrl = "N/A";
    public boolean isCastConnected = false;
    public boolean videoCacheEnabled = true;
    public boolean isLoading = false;
    public boolean subtitlesQueried = false;
    public boolean isLiked = false;
    //控制面板自动隐藏相关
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
    public boolean playConfirmed = false;
    public boolean autoplayPending = false;
    public boolean isCompleted = false;
    public boolean isDragging = false;
    public boolean isVipChecked = false;
    public int errorRetryCount = 0;
    /**
     * -1 means no free-watch limit.
     */
    public int freeWatchLimitSec = -1;
    public PlayerMoreDialog moreDialog = null;
    public long lastTrackTime = 0L;
    public boolean albumCollected = false;
    public boolean isCastLoading = false;
    public boolean orientationSwitched = false;
    public boolean isLandscapeLocked = false;
    public boolean isCardShown = false;
    public boolean isSentenceRereading = false;
    public boolean isSubtitlePanelShown = false;
    public boolean isSentencePanelShown = false;
    public long sentencePanelStart = 0L;
    public long sentencePanelEnd = 0L;
    public boolean isAiChatShown = false;
    /**
     * -1 means no speed entry is selected.
     */
    public int selectedSpeedIndex = -1;
    /**
     * 1.0 is normal speed. This per-instance value is separate from the static playbackSpeed2.
     */
    public float playbackSpeed = 1.0F;
    public List subtitleList = new ArrayList<>();
    public boolean bilingualEnabled = false;
    // 1: no subtitles, 2: English, 3: bilingual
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
            if (VideoPlayerActivityV5.this.isSmallPlayerShowing()) {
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
     * Static fields are shared by every instance of this activity within the process.
     *
     * These statics are shared by every instance; loadVideo reads currentAlbum, dlnaActive,
     * forceTrial and playbackSpeed2 from them.
     */
    @Autowired(name = "videoId")
    public static int pageIndex;
    public VideoPlayerAdapter playerAdapter;
    public TextView curDeviceName;
    public TextView currentTimeText2;
    public TextView durationText2;
    public TextView curDeviceVertical;
    public TextView prevText;
    public ImageView collectionSwitch;
    public ImageView scaleImage;
    public ImageView backButton;
    public ImageView fastForwardButton;
    public ImageView smallPlayStatusButton;
    public ImageView closeButton;
    public View contentView;
    public View lockView;
    public View bottomBar4;
    public View landscapeMaskView;
    public LinearLayout remainingLayout;
    public RelativeLayout controlLayout;
    public LinearLayout bottomControlLayout;
    public LinearLayout rightPanel;
    public LinearLayout albumLayout;
    public LinearLayout dlnaControlLayout;
    public LinearLayout dlnaEntry;
    public RelativeLayout episodeLayout;
    public RelativeLayout subtitleBar;
    public MarkSeekBar seekBarVertical;
    // 自动隐藏定时器
    public CountDownTimer autoHideTimer;
    // 暂停时播放按钮定时器
    public CountDownTimer hideTimer2;
    public CountDownTimer precisionWarnTimer;
    public RecyclerView albumRecycler;
    public CommonTextView verticalCollectButton;
    public VideoAiChatPopup currentWebPopup;
    public PlayStateController currentPopup;
    public boolean isDialogShown;
    public boolean firstFrameShown;
    public boolean screenLocked;
    public boolean isDlnaPlaying;
    public String currentSrtName;
    public boolean isLineSelected2 = false;
    public boolean isDestroyed = false;
    public boolean wordCardAutoPlay = false;
    public int selectedLineIndex = 0;
    public boolean isPlayingFromList = false;
    public boolean isOrientationLocked = false;
    public boolean firstPlay = true;
    public static float savedSpeed;
    public TextView wordText;
    public TextView meaningText;
    public View landscapeWordCard;
    public View bottomBarView;
    public TextView verticalWordText;
    public ImageView moreButton;
    public TextView verticalMeaningText;
    public ImageView lockButton;
    public LinearLayout panelLayout;
    public boolean isCasting;
    public ImageView playButton;
    public VerticalPlayerFunctionView verticalFunctionView;
    public ImageView smallPlayButton;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public LinearLayoutManager listLayoutManager;
    public View headerView;
    public long resumePosition;
    public RelativeLayout headerLayout;
    public CommonTextView tryWatchOpenVipButton;
    public View tipView;
    public LinearLayoutManager albumLayoutManager;
    public RelativeLayout sentenceRereadLayout;
    public LinearLayout labLayout;
    public LinearLayoutManager recommendLayoutManager;
    public ImageView aiButton;
    public List wordCards = new ArrayList<>();
    public boolean isTipShowing = false;
    public boolean isWordCardHidden = false;
    public boolean isSwitchingVideo = false;
    public boolean isEpisodeClicked = false;
    public int previousIndex = 0;
    public boolean isSubtitleSwitching = false;
    public boolean isLineRepeat = false;
    public boolean isLocalPlayback = true;
    public boolean isCastSwitching = false;
    public LinearLayoutManager layoutManager;
    public LinearLayoutManager overlayContainer;
    public RelativeLayout verticalOperationLayout;
    public ImageView backButton2;
    public CommonTextView smallTryWatchOpenVipButton;
    public MarkSeekBar progressSeekBar;
    public ImageView backButton4;
    public TextView wordView;
    public LinearLayout dlnaContainer;
    public View audioPanelLandscape, audioPanelLandscapeAlt, backgroundMaskView;
    public View smallBackPlayLayout;
    public LinearLayout bottomBar3;
    public LinearLayout backwardLayout;
    public LinearLayout bottomBar5;
    public ImageView closeIcon, beforeLineButton, nextLineButton;
    public CardView cardView;
    public long selectedLineEndTime = 0L;
    public View overlayView, dimView,blurPanel;
    public boolean controlsShown = false;
    public DlnaExitDialog loadingDialog;
    public boolean wordCardEnabled = false;
    /**
     * Last reported position in milliseconds, used as the start point when casting.
     */
    public long lastPlayPosition2;//记录播放时间
    public LinearLayout bottomPanel;
    public ImageView openImage;
    public TextView loginText;
    public LinearLayout loginLayout;
    public ImageView tryWatchCloseButton;
    public View payButtonSmall;
    public LinearLayout backLayout;
    public ImageView backgroundMaskUnlock;
    public LinearLayout albumListLayout;
    public ImageView subtitleSettingButton;
    public LinearLayout sourceLayout;
    public RelativeLayout videoContainer;
    public boolean isLetsViewActive = false;
    public DlnaDevicesDialog dlnaDialog;
    private static final String TRIBE = "VideoPlayerActivityV5";
    private static final int MSG_HANDLE_NETWORK_STATUS = 0;
    private static final long HIDE_CARD_DELAY = 5000L;
    private static final int MAX_RETRY_COUNT = 5;
    private static final int DEFAULT_SUBTITLE_MODE = 1;
    private static final int ENGLISH_SUBTITLE_MODE = 2;
    private static final int BILINGUAL_SUBTITLE_MODE = 3;
    private static final int SEQUENTIAL_MODE = 0;
    private static final int SINGLE_LOOP_MODE = 1;
    public static Album sAlbum;
    public static boolean hideCollectButton = false;
    public static boolean exitWhenDone = false;
    public TextView tvVerticalSwitchDevice;
    public TextView tvVerticalQuitDlna;
    public View extraView;
    public View overlayViewVertical;
    public TextView portraitSubtitleView;
    public TextView albumNameText;
    public TextView landscapeSubtitleView;
    public LinearLayout llRoot;
    public ImageView playButtonVertical;
    public View rootView;
    public boolean isLoading2;
    public ImageView backButton1;
    public CommonTextView tvVerticalDevice;
    public TextView switchDeviceText;
    public TextView quitDlna;
    public LinearLayout dlnaContainerVertical;
    public boolean subtitleVisible = false;
    public boolean isOverlayShown = false;
    public boolean mobilePlayConfirmed = false;
    public int dragPosition = 0;
    public int speedIndex = -1;
    public boolean isAutoPlay2 = true;
    public ImageView fullScreenButton;
    public TextView titleView;
    public RelativeLayout timeContainer;
    public CommonTextView speedButton;
    public RelativeLayout progressContainer;
    public CommonTextView speedHintText;
    public View coverView;
    public TextView forcedLabel;
    public TextView positionText;
    public RecyclerView lineList;
    public LinearLayout speedPanel;
    public ImageView fullscreenButton;
    public ImageView prevButton;
    public ImageView pauseButton;
    public ImageView nextButton;
    public TextView vipHintText;
    public boolean firstFrameToggle;
    public ImageView loopIcon;
    public TextView nextText;
    public boolean havePausedBeforeResume = false;
    public long saveTime = 0L;
    /**
     * Starts at -1, below any valid list index.
     */
    public int selectedIndex = -1;
    /**
     * These static fields are shared by every instance of this activity within the process and
     * keep their values between launches.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static ArrayList trackItems = new ArrayList<>();
    public static boolean collectionHidden = false;
    public ImageView moreRereadIcon;
    public TextView translateWordView;
    public RelativeLayout tryWatchLayout;
    public View wordCardViewSmall;
    public CommonTextView tryWatchText;
    public View backPlayLayout;
    public LinearLayout wordCardContentSmall;
    public ImageView skipSmall;
    public ImageView backgroundMusicIcon;
    public ImageView wordCardIconSmall;
    public RelativeLayout smallTryWatchLayout;
    public TextView wordSmall;
    public CommonTextView smallTryWatchText;
    public ImageView verticalMaskUnlock;
    public TextView translateWordSmall;
    public ImageView smallTryWatchCloseButton;
    public LinearLayout collectButton2;
    public LinearLayout moreLayout2;
    public View lockOverlay;
    public TextView precisionWarn;
    public TextView precisionWarnSmall;
    public LinearLayout scaleLayout;
    public LinearLayout playPauseLayout;
    public ImageView aiButtonVideo;
    public RelativeLayout recommendPanel;
    public LinearLayout backLayout2;
    public boolean isAiEnabled;
    public LinearLayout vipBackSmall;
    public Overlay currentOverlay;
    public LinearLayout smallBackLayout;
    public RelativeLayout functionPanel;
    public ImageView playStatusButton;
    public ImageView beforeLineHorizontal;
    public ImageView nextLineHorizontal;
    public boolean isWordCardDisabled;
    public LinearLayout moreLayoutLock;
    public View payButton;
    public LinearLayout smallDlnaEntry;
    public TextView hintText;
    public LinearLayout wordCardContent;
    public ImageView moreCollectionIcon;
    public String sourceLabel = "N/A";
    public boolean isSourceSwitch = false;
    public int wordCardIndex = 0;
    public boolean isResumed = false;
    public boolean isPausedByUser = false;
    public boolean isWordCardShowing = false;
    public boolean isAdShowing = false;
    public int currentPosition = 0;
    public long lastClickTime = 0L;
    public boolean isDlnaMode = false;
    public boolean isTrialEnded = false;
    public boolean isBackgroundPlay = false;
    public long trialStartTime = 0L;
    public long trialDuration = 0L;
    public boolean isLoopEnabled = false;
    public int subtitleIndex = -1;
    /**
     * 1.0 is normal speed.
     */
    public float playSpeed = 1.0F;
    public boolean isPrecisionMode = false;
    public boolean isOverlayShowing = false;
    public boolean isReportSent = false;
    public boolean isFirstResume = true;
    public ImageView landscapeWordImage;
    public TextView landscapeWordText;
    public TextView landscapeTranslateText;
    public View portraitWordCard;
    public ImageView portraitWordIcon;
    public ImageView portraitWordImage;
    public RelativeLayout portraitTrialTipLayout;
    public TextView portraitWordText;
    public TextView portraitTranslateText;
    public LinearLayout portraitCacheLayout;
    public LinearLayout infoLayout;
    public TextView refinementHintText;
    public TextView refinementTagText;
    public LinearLayout topLayout;
    public LinearLayout noticeLayout;
    public ImageView smallActionIcon;
    public CardView landscapeCardView;
    public boolean isExiting;
    public RelativeLayout episodeLayout2;
    public ImageView landscapeWordIcon;
    public boolean isAutoHideFired = false;
    public boolean vcardSkipped = false;
    public View castEntryView;
    public LinearLayout verticalControlLayout;
    public boolean castStarted;
    public final StudyTimer studyTimer = new StudyTimer();
    public boolean cacheEnabled = true;
    public boolean portraitMode = false;
    public boolean castPlaying = false;
    public View maskView;
    public LinearLayout controlBarLayout;
    public LinearLayout episodeLayoutContent;
    public int retryCount2 = 0;
    /**
     * These static fields are shared by every instance and outlive any single activity.
     */
    public static int savedIndex;
    public static int studyTaskId = 0;
    public static boolean pendingRestore = false;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public String sourceTag;
    public ImageView collectView;
    public Subtitle subtitle;
    public CountDownTimer cardTimer;
    public CountDownTimer controlsTimer;
    public long lastPosition;
    public CountDownTimer resumeTimer;
    public int currentProgress = 0;
    public boolean isFirstLoad = true;
    public boolean isPaused = false;
    public long startTime = 0L;
    public boolean controlsTimerStarted = false;
    public boolean pendingPortraitSwitch = false;
    public boolean pendingLandscapeSwitch = false;
    public boolean autoPlay = true;
    public boolean hasReported = false;
    public AudioPlaybackHelper playerHelper;
    public CountDownTimer hideControlsTimer;
    public static int playOrder = 0;
    public TextView episodeTitleText;
    public RelativeLayout bannerAdLayout;
    public View endView;
    public TextView refinementTip;
    public TextView verticalRefinementTip;
    public LinearLayout vipBuyLayout;
    public LinearLayout vipTipLayout;
    public ImageView shareButton;
    public View vipDivider;
    public LinearLayout payLayout;
    public View verticalVipDivider;
    public RelativeLayout verticalVipLayout;
    public LinearLayoutManager episodeLayoutManager;
    /**
     * Bound to the main looper, so posted work runs on the UI thread from any caller.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int castPosition = 0;
    public boolean endViewShowing = false;
    public boolean switchedByUser = false;
    public boolean episodeClicked = false;
    /**
     * -1 means no speed entry is selected.
     */
    public int currentSpeedIndex = -1;
    public float currentSpeed = 1.0F;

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
        return activity.progressSeekBar;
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

    public static VideoPlayerAdapter getVideoAdapter(VideoPlayerActivityV5 activity) {
        return activity.playerAdapter;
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

    public static StudyTimer getStudyTimer(VideoPlayerActivityV5 activity) {
        return activity.studyTimer;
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

    public static boolean getOrientationSwitched(VideoPlayerActivityV5 activity) {
        return activity.orientationSwitched;
    }

    public static LinearLayout getCollectLayout(VideoPlayerActivityV5 activity) {
        return activity.collectLayout;
    }

    public static long getSentencePanelEnd(VideoPlayerActivityV5 activity) {
        return activity.sentencePanelEnd;
    }

    public static boolean setOrientationSwitched(VideoPlayerActivityV5 activity, boolean value) {
        activity.orientationSwitched = value;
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

    public static boolean getPrepared(VideoPlayerActivityV5 activity) {
        return activity.isPrepared;
    }

    public static void callSetLoadingVisible(VideoPlayerActivityV5 activity, boolean value) {
        activity.setLoadingVisible(value);
    }

    public static void callStartPlay(VideoPlayerActivityV5 activity) {
        activity.startPlay();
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

    public static String getCurrentUrl(VideoPlayerActivityV5 activity) {
        return activity.currentUrl;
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
        return activity.lockOverlay;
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
        bufferingCount = index;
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

    static {
        cachedVideos = new ArrayList<>();
        bufferingCount = 0;
        forceTrial = false;
        autoPlayNext = false;
        dlnaActive = false;
    }

    public static void launchCollection(Context context, ArrayList collectionList, int collectionId, boolean isTrial) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, VideoPlayerActivityV5.class);
        // setFlags replaces any earlier flags, so a non-Activity context gets a different flag set
        // below, not an added one.
        intent.setFlags(67108864);
        if (!(context instanceof Activity)) {
            intent.setFlags(335544320);
        }

        // The player keeps its state in statics shared by every launch, so each launcher resets
        // and overwrites all of it before starting the activity.
        resetStaticState();
        cachedVideos.clear();
        // The elements are copied into the shared list, so later changes to the caller's list are
        // not seen here.
        cachedVideos.addAll(collectionList);
        studyTaskId = collectionId;
        autoPlayNext = false;
        forceTrial = isTrial;
        // A collection launch turns off autoPlayNext and sets dlnaActive, the reverse of
        // launchPlaylist.
        dlnaActive = true;
        context.startActivity(intent);
    }

    public static void launchPlaylist(Context context, ArrayList playlistVideos, int selectedIndex) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, VideoPlayerActivityV5.class);
        intent.setFlags(67108864);
        if (!(context instanceof Activity)) {
            intent.setFlags(335544320);
        }

        resetStaticState();
        cachedVideos.clear();
        cachedVideos.addAll(playlistVideos);
        // bufferingCount carries the selected position in playlistVideos into the new activity.
        bufferingCount = selectedIndex;
        autoPlayNext = true;
        forceTrial = false;
        dlnaActive = false;
        context.startActivity(intent);
    }

    /** Resets the static playback state shared between launches. */
    public static void resetStaticState() {
        albumId = 0;
        pageIndex = 0;
        playbackSpeed2 = 0.0F;
    }

    private void toggleControlsBar(View v) {
        Utility.preventRepeatClick(v);
        if (controlsView.getVisibility() == View.VISIBLE) {
            controlsView.setVisibility(View.GONE);
            // A pending hide is cancelled so it cannot fire after the bar is reopened.
            mainHandler.removeCallbacks(hideControlsRunnable);
        } else {
            showControlsTemporarily();
        }
    }

    private void onBackClick(View v) {
        Utility.preventRepeatClick(v);
        closePlayer();
    }

    private void onRestoreLineClick(View v) {
        Utility.preventRepeatClick(v);
        restoreLineReread();
        buyAlbum("");
    }

    private void onCloseClick(View v) {
        Utility.preventRepeatClick(v);
        closePlayer();
    }

    private void onPlayPauseClick(View v) {
        Utility.preventRepeatClick(v);
        handlePlayPauseClick();
    }

    /**
     * screenLocked serves as the lock flag here. This returns true only when a lock was cleared,
     * and false with no change otherwise.
     */
    private boolean onUnlockClick(View v) {
        if (!screenLocked) {
            return false;
        }
        this.screenLocked = !screenLocked;
        lockView.setVisibility(View.GONE);
        controlsView.setVisibility(View.GONE);

        startExitCountdown();

        ToastUtil.showCenterToastResOnce(com.lorvevia.ergedd.R.string.unlock_hint_text);

        // With no current video this returns before tracking and before the lock button is
        // shown.
        if (currentVideo == null) return true;
        Album album = getAlbumOrDefault();
        int videoId = currentVideo.getId();
        TrackParams trackParams = TrackParams.instance;
        TrackSdk.onEvent("function_video", "lockscreen", "unlock", "video_" + videoId + "_" + trackParams.truncate(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()));

        moreLayoutLock.setVisibility(View.VISIBLE);
        return true;
    }

    private void onLockClick(View v) {
        Utility.preventRepeatClick(v);
        // Locking happens only from the unlocked state; a second click while locked does nothing.
        if (!screenLocked) {
            this.screenLocked = !screenLocked;
            lockView.setVisibility(View.VISIBLE);
            showControlsTemporarily();
            ToastUtil.showCenterToastResOnce(com.lorvevia.ergedd.R.string.lock_hint_text);
            if (currentVideo == null) return;
            Album album = getAlbumOrDefault();
            int videoId = currentVideo.getId();
            TrackParams trackParams = TrackParams.instance;
            TrackSdk.onEvent("function_video", "lockscreen", "lock", "video_" + videoId + "_" + trackParams.truncate(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()));

        }
    }

    private void onResetLineClick(View v) {
        Utility.preventRepeatClick(v);
        restoreLineReread();
        buyAlbum("");
    }

    private void onNextClick() {
        playNextVideo(false);
    }

    private void onPreviousClick() {
        playNextVideo(false);
    }

    /**
     * Playback starts before the seek, and the seek happens only when Utility.isResumePlayEnabled() holds.
     */
    private void seekToResumePosition(PlayInfo playInfo) {
        playVideoChecked(getPlayUrl(playInfo), currentVideo.getName(), currentVideo.getId());
        if (Utility.isResumePlayEnabled()) {
            // Positions here are in seconds and are multiplied by 1000 for the seek, so 12.5
            // becomes 12500.
            Float playPosition = playInfo.getLast_play_at();
            boolean learningStatus = Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
            // After a screen switch, resume uses the in-memory position in ms, so 95000 becomes 95.0.
            if (orientationSwitched && lastPlayPosition > 0) {
                playPosition = (float) lastPlayPosition / 1000;
            } else if (learningStatus && subtitleMode > 1) {
                playPosition = 0F;
            } else if (playPosition == null || playPosition <= 0) {
                int albumId = currentAlbum != null ? currentAlbum.getId() : currentVideo != null ? currentVideo.getAlbumId() : 0;
                int videoId = currentVideo.getId();
                List list = queryReportInfos(videoId, albumId);
                if (list != null && list.size() > 0) {
                    VideoReportInfo info = (VideoReportInfo) list.get(0);
                    playPosition = 0F;
                    if (info != null) {
                        long total_at = (long) currentVideo.getDuration();
                        long play_at = info.getPlay_at();
                        // A stored position is kept only if it lies strictly between 0 and the
                        // video duration. A finished or empty record restarts from 0.
                        if (play_at > 0 && play_at < total_at) {
                            playPosition = (float) play_at;
                        }
                    }
                } else {
                    playPosition = 0F;
                }
            }
            // By this point playPosition is never null, because every path that leaves it null
            // assigns a value.
            if (isVerticalLayout()) {
                smallVideoView.seekTo((long) (playPosition * 1000));
            } else {
                videoView.seekPlayback((long) (playPosition * 1000));
            }
        }
    }

    private void onDlnaClick(View v) {
        showDlnaDevices();
    }

    private void onDlnaCancelClick(View v) {
        exitDlna(true);
        if (currentVideo == null) return;
        Album album = getAlbumOrDefault();
        int videoId = currentVideo.getId();
        TrackParams trackParams = TrackParams.instance;
        TrackSdk.onEvent(
                "function_video",
                "dlna",
                "cancel",
                "video_" + videoId + "_" + trackParams.truncate(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                getScreenOrientationName(),
                null
        );

    }

    private void onDlnaRefreshClick(View v) {
        showDlnaDevices();
    }

    private void onDlnaDismissClick(View v) {
        exitDlna(true);
        if (currentVideo == null) return;
        Album album = getAlbumOrDefault();
        int videoId = currentVideo.getId();
        TrackParams trackParams = TrackParams.instance;
        TrackSdk.onEvent(
                "function_video",
                "dlna",
                "cancel",
                "video_" + videoId + "_" + trackParams.truncate(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                getScreenOrientationName(),
                null
        );
    }

    private void onDlnaStopClick(View view) {
        exitDlna(true);
    }

    private void onPlayConfirmClick(String url, String title, View view) {
        // playConfirmed is set before the dialog is dismissed, so onDialogDismissed does not exit the
        // player after a confirmed play.
        playConfirmed = true;
        // Confirming turns off the wifi-only preference for later plays too.
        Preferences.getInstance(mActivity).setWifiOnly(false);
        playUrl(url, title);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Any dismissal other than a confirmed play leaves the player.
        if (!playConfirmed) {
            exitPlayer();
        }
    }

    private void showOpenVipWarning() {
        // The warning sound plays only when neither controlsVisible nor isPlaybackLimited is set.
        if (!controlsVisible && !isPlaybackLimited) {
            SoundPlayer.play(com.lorvevia.ergedd.R.raw.open_vip_warn);
            isLineSelected2 = true;
        }
    }

    private Unit onVideoResolved(Video video, List sources) {
        // Subtitles are reapplied only if the resolved video is still the current one, so a late
        // result for an earlier video changes nothing.
        if (video == currentVideo && subtitlesQueried) {
            applySubtitle(false);
        }
        return null;
    }

    private void updateEpisodeList(List videos) {
        // videos must be non-null. Both adapters are refilled before the index is chosen, so
        // playCurrentEpisode sees the new list.
        playerAdapter.getItems().clear();
        playerAdapter.getItems().addAll(videos);
        playerAdapter.notifyDataSetChanged();

        if (episodesAdapter != null) {
            episodesAdapter.getItems().clear();
            episodesAdapter.getItems().addAll(videos);
            episodesAdapter.notifyDataSetChanged();
        }

        // A positive pageIndex is matched against video ids. The first match wins and null entries
        // are skipped.
        if (pageIndex > 0 && videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                Video v = (Video) videos.get(i);
                if (v == null) continue;
                int videoId = v.getId();
                if (pageIndex == videoId) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < videos.size(); i++) {
                Video v = (Video) videos.get(i);
                if (v == null) continue;
                int videoId = v.getId();
                if (isLastVideo(currentAlbum.getId(), videoId)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        // If nothing matched, currentIndex keeps its previous value, which may lie past the end of
        // a shorter list.
        playCurrentEpisode();
    }

    private void postEpisodeUpdate(List videos) {
        // The lambda captures the list itself, so changes made to it before the event is handled
        // show up in the update.
        EventBus.getDefault().post(new ActionEvent(() -> updateEpisodeList(videos)));
    }

    /**
     * Static pass-throughs to instance members. The setters return the value they store.
     */
    public static boolean getSwitchingVideo(VideoPlayerActivityV5 activity) {
        return activity.isSwitchingVideo;
    }

    public static View getLandscapeWordCard(VideoPlayerActivityV5 activity) {
        return activity.landscapeWordCard;
    }

    public static int getSubtitleMode(VideoPlayerActivityV5 activity) {
        return activity.subtitleMode;
    }

    public static boolean setTipShowing(VideoPlayerActivityV5 activity, boolean showing) {
        activity.isTipShowing = showing;
        return showing;
    }

    /**
     * Kotlin callback, so it returns null for Unit. The toast shows only when showError is true
     * and the message is non-empty.
     */
    private Unit onSubtitleLoaded(boolean showError, Subtitle subtitle, String message) {
        if (FileUtils.isFileExists(subtitle.getLocalPath())) {
            String videoId = currentVideo != null ? "" + currentVideo.getId() : "";
            StringBuilder builder;
            int id;
            String albumIdText;
            // Album id order: currentAlbum, then currentVideo's album id, then an empty string.
            if (currentAlbum != null) {
                builder = new StringBuilder();
                id = currentAlbum.getId();
                albumIdText = builder.append(id).append("").toString();
            } else if (currentVideo == null) {
                albumIdText = "";
            } else {
                builder = new StringBuilder();
                id = currentVideo.getAlbumId();
                albumIdText = builder.append(id).append("").toString();
            }
            videoView.addSubtitle("" + subtitle.getId(), subtitle.getName(), subtitle.getUrl(), videoId, albumIdText, overlay);
            // The subtitle is selected after it is loaded, under the same id string.
            videoView.selectSubtitle("" + subtitle.getId());
        } else if (!TextUtils.isEmpty(message) && showError) {
            ToastUtil.showNonEmptyToast(message);
        }
        return null;
    }

    public static boolean setSwitchingVideo(VideoPlayerActivityV5 activity, boolean switching) {
        activity.isSwitchingVideo = switching;
        return switching;
    }

    public static void callStopPlayer(VideoPlayerActivityV5 activity) {
        activity.stopPlayer();
    }

    public static void callShareVideo(VideoPlayerActivityV5 activity, boolean moment) {
        activity.shareVideo(moment);
    }

    public static Album getAlbum(VideoPlayerActivityV5 activity) {
        return activity.getAlbumOrDefault();
    }

    private void showWordCard(String word, String meaning, WordCard card, String sound, boolean autoPlay) {
        boolean switching = isSwitchingVideo;
        int trackAlbumId = 0;
        // The first word card after switching videos is not shown
        if (switching) {
            // Only one card is skipped per switch. onVideoItemClick sets the flag again for the
            // next switch.
            isSwitchingVideo = false;
            return;
        }
        if (isWordCardHidden) {
            return;
        }
        if (isVerticalLayout()) {
            wordSmall.setText(word);
            ViewAnimUtils.fadeIn(wordSmall, 500);
            translateWordSmall.setText(meaning);
            ViewAnimUtils.fadeIn(translateWordSmall, 500);
        } else {
            wordView.setText(word);
            ViewAnimUtils.fadeIn(wordView, 500);
            translateWordView.setText(meaning);
            ViewAnimUtils.fadeIn(translateWordView, 500);
        }
        Video video = currentVideo;
        int videoId = video != null ? video.getId() : 0;
        Album album = VideoPlayerActivityV5.currentAlbum;
        if (album != null) {
            trackAlbumId = album.getId();
        } else {
            Video albumVideo = currentVideo;
            if (albumVideo != null) {
                trackAlbumId = albumVideo.getAlbumId();
            }
        }
        // The album id comes from currentAlbum, then from the current video's album id, and is 0
        // when neither exists.
        Utility.reportWordCardShow(card.getWord_id(), videoId, trackAlbumId);
        playWithRetry(sound, autoPlay, autoPlay);
    }

    public static void callRestoreLineReread(VideoPlayerActivityV5 activity) {
        activity.restoreLineReread();
    }

    public static View getTipView(VideoPlayerActivityV5 activity) {
        return activity.tipView;
    }

    public static boolean getDialogShown(VideoPlayerActivityV5 activity) {
        return activity.isDialogShown;
    }

    public final void startLogin(boolean showWarning) {
        TrackParams.instance.setLocationName("video_login");
        // The source page and the album track id are written to FreeVipDialog's shared fields
        // before the login flow starts.
        FreeVipDialog.Companion.setSourcePage("video");
        FreeVipDialog.Companion.setSourceModule(getAlbumTrackId());
        // If one-key login fails, the user goes to phone number verification; if it succeeds, to
        // ELoginActivity. The optional warning is the same in both cases.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onFailed(String message) {
                if (showWarning) {
                    ToastUtil.showResToast(com.lorvevia.ergedd.R.string.collection_login_warn);
                }
                PhoneNumberVerifyActivity.startWithParams(VideoPlayerActivityV5.this, 0, 0, true);
            }

            @Override
            public void onSuccess() {
                if (showWarning) {
                    ToastUtil.showResToast(com.lorvevia.ergedd.R.string.collection_login_warn);
                }
                ELoginActivity.startLoginWithOptions(VideoPlayerActivityV5.this, 0, 0, true);
            }
        });
    }

    public final void loadRecommendAlbums() {
        ConfigUtils configUtils = ConfigUtils.INSTANCE;
        int threshold = configUtils.getIntConfig("vc_scp_albums", -1);
        // Filter is 0 only for a VIP when "vc_scp_albums" is set (not -1) and the stored album
        // count has reached it. For example, threshold 3 and count 5 give 0. In every other case
        // it is 1.
        int filter = User.isVip() && threshold != -1 && configUtils.getIntConfig("vc_scp_albums", -1) <= Preferences.getInstance(mActivity).getVipVideoPlayCount() ? 0 : 1;
        String param = Preferences.getInstance(AppContext.getApplication()).getGradeCode();
        Api.getAlbumService().getCategoryAlbumPage(182, 1, 20, filter, param, "v2").enqueue(new BaseApiListener() {
            public void onRecommendLoaded(List list) {
                // A null or empty result leaves all the views unchanged.
                if (list != null && list.size() > 0) {
                    VideoPlayerActivityV5.this.recommendAdapter.updateItems(list);
                    VideoPlayerActivityV5.this.functionPanel.setVisibility(View.GONE);
                    VideoPlayerActivityV5.getCardContainer(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    VideoPlayerActivityV5.this.recommendPanel.setVisibility(View.VISIBLE);
                    VideoPlayerActivityV5.this.audioPanelLandscapeAlt.setVisibility(View.GONE);
                    VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage message) {
                ToastUtil.showToast(message != null ? message.getMessage()
                        : VideoPlayerActivityV5.this.getResources().getString(com.lorvevia.ergedd.R.string.network_error));
            }

            @Override
            public void onApiSuccess(Object result) {
                onRecommendLoaded((List) result);
            }
        });
    }

    public final void updateCollectState(boolean collected) {
        verticalCollectButton.setSelected(collected);
        if (collected) {
            verticalCollectButton.setTextColor(getResources().getColor(com.lorvevia.ergedd.R.color.color_727272));
            verticalCollectButton.setText(com.lorvevia.ergedd.R.string.collection_success_title);
        } else {
            verticalCollectButton.setTextColor(getResources().getColor(com.lorvevia.ergedd.R.color.color_2E2E2E));
            verticalCollectButton.setText(com.lorvevia.ergedd.R.string.collection);
        }
    }

    public final void onVideoItemClick(VideoPlayerAdapter adapter, LinearLayoutManager manager, int position, View view) {
        LogUtil.debug("VideoPlayerActivityV5", "video.list.click");
        Utility.preventDoubleClick(view);
        Video video;
        try {
            video = (Video) adapter.getItems().get(position);
            // Tapping the video that is already playing does nothing. An out-of-range position or
            // a wrong item type is caught and ignored.
            if (video != null && video.equals(currentVideo)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Items flagged as fake data cannot be played.
        if (video.isFakeData()) {
            return;
        }
        onCaptionRepeatClick();
        // A new episode starts at speed 1.0 with no speed entry selected (-1), and subtitle mode
        // goes back to 1.
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0F;
        VerticalPlayerFunctionView functionView = this.functionView;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
        }
        subtitleMode = 1;
        isEpisodeClicked = true;
        // This makes showWordCard skip the first card of the new video.
        isSwitchingVideo = true;
        // If the tip is visible, it is hidden and the player is stopped before switching.
        if (tipView.getVisibility() == 0) {
            isTipShowing = false;
            tipView.setVisibility(View.GONE);
            stopPlayer();
        }
        if (isCasting || !isLocalPlayback) {
            isCastSwitching = true;
            LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(3);
        }
        // The old index is kept before currentIndex is overwritten.
        previousIndex = this.currentIndex;
        this.currentIndex = position;
        listLayoutManager = manager;
        adapter.setSelectedPosition(position);
        if (isCasting || !isLocalPlayback) {
            LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(3);
        }
        trackPlayerCreate();
        playCurrentEpisode();
    }

    public final void shareVideo(boolean moment) {
        // The event is logged before the network check, so taps made while offline are counted
        // too.
        TrackSdk.onEvent("share", "share.dialog.click", "", moment ? "moment" : "wechat", "video", getOrientationLabel(), null);
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtils.showShort(mActivity.getString(com.lorvevia.ergedd.R.string.net_work_share_button_error_title));
            return;
        }
        Album album = VideoPlayerActivityV5.currentAlbum;
        int id;
        // The album id comes from currentAlbum, then from the current video, and is 0 when neither
        // exists.
        if (album != null) {
            id = album.getId();
        } else {
            Video video = currentVideo;
            id = video != null ? video.getAlbumId() : 0;
        }
        Album nameAlbum = VideoPlayerActivityV5.currentAlbum;
        String albumName = nameAlbum != null ? nameAlbum.getName() : "";
        WeChatShare.create(mActivity).share(currentVideo.getShare(albumName, id), moment);
    }

    public final void loadSrtList(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The old lines are dropped before the request. A failed download or a non-2xx response
        // therefore leaves an empty list, not the previous video's lines.
        subtitleList = new ArrayList<>();
        Api.getVideoService().fetchByUrl(url).enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx response with a non-empty body is parsed. Failures are ignored.
                if (response.code() >= 200 && response.code() < 300) {
                    String body = (String) response.body();
                    if (!TextUtils.isEmpty(body)) {
                        SrtParser parser = new SrtParser();
                        VideoPlayerActivityV5.setSubtitleList(VideoPlayerActivityV5.this, parser.parseRows(body));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {}
        });
    }

    public final void syncSubtitleLine(long position) {
        // While the user drags the seek bar, no line is synced or repeated.
        if (!isDragging) {
            if (isLineRepeat) {
                // Repeat the selected line: once it ends, pause and go back to its start
                PlayerLineAdapter adapter = lineAdapter;
                List lines = adapter.getLines();
                int selected = adapter.getSelectedPosition();
                // A negative or out-of-range selection does nothing.
                if (lines != null && lines.size() > 0 && selected >= 0 && selected < lines.size()) {
                    SrtRow row = (SrtRow) lines.get(selected);
                    long start = row.getStartTime();
                    // This runs on every position update past the line's end. Each time it pauses
                    // and seeks back to the line's start.
                    if (position >= row.getEndTime()) {
                        smallVideoView.pause();
                        playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                        smallPlayStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                        resumeAtPosition(start);
                    }
                }
            } else {
                List lines = lineAdapter.getLines();
                if (lines != null && lines.size() > 0) {
                    // Linear scan where the start is inclusive and the end exclusive, and the
                    // first matching row wins. If the position falls between rows, the current
                    // selection stays.
                    for (int index = 0; index < lines.size(); index++) {
                        SrtRow row = (SrtRow) lines.get(index);
                        if (row != null) {
                            long start = row.getStartTime();
                            long end = row.getEndTime();
                            if (position >= start && position < end) {
                                // Returning when the row is already selected avoids clearing and
                                // scrolling again on every tick.
                                if (lineAdapter.getSelectedPosition() == index) {
                                    return;
                                }
                                // Every row is cleared first so that only one row is selected.
                                deselectAllSubtitles(lines);
                                lineAdapter.setSelectedPosition(index);
                                smoothScrollToItem(index);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void switchSrtSource(VideoSource source) {
        // Line repeat, refinement, the tip and the current subtitle are all cleared before the
        // source changes.
        onCaptionRepeatClick();
        turnOffRefinement();
        dismissTipView();
        removeSubtitle();
        String name = source.getName();
        // The choice is saved even when the source has no URL.
        Preferences.getInstance(this).setCurrentVideoSourceKey(name);
        if (!isVerticalLayout()) {
            videoView.clearSelectedSubtitle();
            blurPanel.setVisibility(View.GONE);
        }
        // hasSubtitle is false only for a source whose name exactly matches this constant.
        hasSubtitle = !"\u65e0\u5b57\u5e55".equals(name);
        String url = source.getUrl();
        // With an empty URL the subtitle has already been removed, but playback is not restarted.
        if (!TextUtils.isEmpty(url)) {
            if (isVerticalLayout()) {
                long duration = smallVideoView.getDuration();
                int progress = smallSeekBar.getProgress();
                if (duration > 0L && progress >= 0) {
                    // Converts the seek bar percentage to a position. For example, with a duration
                    // of 120000 ms and progress 25, this gives 120000 * 25 / 100 = 30000 ms. If
                    // the duration is not known yet (0) or the progress is negative, the earlier
                    // resumePosition is kept.
                    resumePosition = (long) (duration * progress * 1.0F / 100.0F);
                }
                SmallAliVideoView view = smallVideoView;
                if (view != null) {
                    view.stopPlayback();
                }
                // A pause icon is shown because playback is about to restart from the new URL.
                playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                smallPlayStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
            } else {
                long duration = videoView.getDuration();
                int progress = progressSeekBar.getProgress();
                if (duration > 0L && progress >= 0) {
                    resumePosition = (long) (duration * progress * 1.0F / 100.0F);
                }
                AliVideoView view = videoView;
                if (view != null) {
                    view.stopPlayer();
                }
                playStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
            }
            // The flag is set before setVideoPath, so it is already true when the new URL starts.
            isSubtitleSwitching = true;
            setVideoPath(url);
        }
    }

    public final void retryPlay() {
        // Pre-increment means failures 1 to 4 schedule a retry, and the fifth calls exitPlayer.
        // The counter is not reset in this method.
        if (++retryCount < 5) {
            trackPlayerCreate();
            if (isVerticalLayout()) {
                VideoPlayerActivityV5 activity = this;
                // Posted, so the check runs on the view's thread after the current message has
                // finished.
                smallVideoView.post(() -> activity.checkLandscapePlayer());
            } else {
                VideoPlayerActivityV5 activity = this;
                videoView.post(() -> activity.checkPortraitPlayer());
            }
        } else {
            exitPlayer();
        }
    }

    public final void fetchSubtitleContent(String url, String extra) {
        // Every failure path, including an empty body or a non-2xx code, calls
        // loadRecommendations. Only a non-empty 2xx body reaches setCoverUrl.
        Api.getVideoService().fetchByUrl(url).enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                VideoPlayerActivityV5.loadRecommendations(VideoPlayerActivityV5.this);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() >= 200 && response.code() < 300) {
                    String body = (String) response.body();
                    if (!TextUtils.isEmpty(body)) {
                        VideoPlayerActivityV5.this.loadSubtitles(body, extra);
                    } else {
                        VideoPlayerActivityV5.loadRecommendations(VideoPlayerActivityV5.this);
                    }
                } else {
                    VideoPlayerActivityV5.loadRecommendations(VideoPlayerActivityV5.this);
                }
            }
        });
    }

    public final void setVideoPath(String path) {
        LogUtil.debug("VideoPlayerActivityV5", "setVideoPath:-->" + path);
        // Background audio is paused so it does not play over the video.
        AudioService.PlaybackController.sendPause();
        if (isVerticalLayout()) {
            // Each layout starts its own timer before playback begins.
            startControlsTimer();
            // Speed is set before playUrl so the new stream starts at the chosen speed.
            smallVideoView.setSpeed(playbackSpeed);
            smallVideoView.play(path);
        } else {
            startExitCountdown();
            videoView.setSpeed(playbackSpeed);
            videoView.playUrl(path);
        }
    }

    public final void switchSrtByName(String srtName) {
        onCaptionRepeatClick();
        removeSubtitle();
        if (TextUtils.isEmpty(srtName)) {
            // An empty name falls back to the stored source name.
            srtName = getSrtSourceName();
        }
        PlayInfo info = playInfo;
        List<VideoSource> srt_sources;
        if (info != null) {
            srt_sources = info.getSrt_sources();
        } else {
            srt_sources = null;
        }
        // A missing play info or source list becomes an empty list, so the loop is skipped.
        if (srt_sources == null) {
            srt_sources = new ArrayList<>();
        }
        if (srt_sources != null && srt_sources.size() > 0) {
            for (int index = 0; index < srt_sources.size(); index++) {
                VideoSource source = srt_sources.get(index);
                if (source != null) {
                    String name = source.getName();
                    // Only the first exact name match is used. The method returns after it even
                    // when its URL is empty.
                    if (!TextUtils.isEmpty(name) && name.equals(srtName)) {
                        String url = source.getUrl();
                        hasSubtitle = !"\u65e0\u5b57\u5e55".equals(name);
                        if (!TextUtils.isEmpty(url)) {
                            // Saved before resumePosition may be overwritten, so the fallback
                            // below can bring it back.
                            long lastPosition = resumePosition;
                            if (isVerticalLayout()) {
                                // The position is read from the local player only. While casting,
                                // resumePosition is left as it is.
                                if (isLocalPlayback) {
                                    long duration = smallVideoView.getDuration();
                                    int progress = smallSeekBar.getProgress();
                                    if (duration > 0L && progress >= 0) {
                                        resumePosition = (long) (duration * progress * 1.0F / 100.0F);
                                    } else if (duration == 0L && lastPosition > 0L) {
                                        resumePosition = lastPosition;
                                    }
                                }
                                SmallAliVideoView view = smallVideoView;
                                if (view != null) {
                                    view.stopPlayback();
                                }
                                playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                                smallPlayStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                            } else {
                                if (isLocalPlayback) {
                                    long duration = videoView.getDuration();
                                    int progress = progressSeekBar.getProgress();
                                    if (duration > 0L && progress >= 0) {
                                        resumePosition = (long) (duration * progress * 1.0F / 100.0F);
                                    } else if (duration == 0L && lastPosition > 0L) {
                                        resumePosition = lastPosition;
                                    }
                                }
                                AliVideoView view = videoView;
                                if (view != null) {
                                    view.stopPlayer();
                                }
                                playStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                            }
                            isSubtitleSwitching = true;
                            // This path plays through playDlnaUri, not setVideoPath.
                            playDlnaUri(url);
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void applyPlayInfo(PlayInfo info) {
        // With no current video, the whole info is ignored, including the overlay and the
        // subtitles.
        if (currentVideo == null) {
            return;
        }
        hasSubtitle = info.getWith_srt();
        currentVideo.setDuration(info.getDuration());
        currentVideo.setSubTitleBgUrl(info.getSrt_bg_url());
        // Saved after the duration and background URL are updated so the stored row has both.
        currentVideo.saveDb();
        List<WordCard> word_cards = info.getWord_cards();
        // This may become null when the info has no cards.
        wordCards = word_cards;
        // With no word cards, the marks are cleared on the seek bar of the current layout only.
        if (word_cards != null && word_cards.size() != 0) {
            addWordMarks(wordCards);
        } else if (isVerticalLayout()) {
            smallSeekBar.clearMarks();
        } else {
            progressSeekBar.clearMarks();
        }
        overlay = info.getOverlay();
        // Subtitles are saved before the pre-download starts.
        SubtitleDownloadUtil.INSTANCE.saveSubtitles(filterSubtitles(info.getSrts()), currentVideo);
        preDownloadSubtitles();
        // Runs seekToResumePosition right away on this thread, after all the steps above.
        VideoPlayerActivityV5 activity = this;
        ((Runnable) () -> activity.seekToResumePosition(info)).run();
    }

    public final void onBuyClick(String source) {
        Album album = VideoPlayerActivityV5.currentAlbum;
        String albumIdText = "";
        // The id comes from currentAlbum, then from the video's album. It stays an empty string
        // when neither exists.
        if (album != null) {
            albumIdText = "" + VideoPlayerActivityV5.currentAlbum.getId();
        } else {
            Video video = currentVideo;
            if (video != null && video.getAlbum() != null) {
                albumIdText = "" + currentVideo.getAlbum().getId();
            }
        }
        String videoKey = buildVideoKey();
        // An empty source is replaced by the album track id. The pay page and the event then get
        // the same value.
        if (TextUtils.isEmpty(source)) {
            source = getAlbumTrackId();
        }
        Utility.openPayPage(this, albumIdText, "video", videoKey, source);
        TrackSdk.onEvent("buy", "buypage_click", "click", videoKey, source);
    }

    /**
     * Acts only on the landscape player and its button.
     */
    public final void pausePlayer() {
        videoView.pausePlayback();
        playStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_background);
        cancelProgressTimer();
    }

    public void hideControls() {
        if (isVerticalLayout()) {
            dlnaContainer.setVisibility(View.GONE);
        }
        bottomBar5.setVisibility(View.GONE);

    }

    public final void showControlBars() {
        if (isVerticalLayout()) {
            dlnaContainer.setVisibility(View.VISIBLE);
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
        LetsViewManager.getInstance(AppContext.getApplication()).stopCast();
    }

    public boolean unlockToAudio() {
        // Runs only once per set firstFrameShown. Clearing the flag makes repeated calls return
        // false.
        if (!firstFrameShown) return false;
        firstFrameShown = false;
        if (isVerticalLayout()) {
            dimView.setVisibility(View.GONE);
            audioPanelLandscapeAlt.setVisibility(View.GONE);
        } else {
            backgroundMaskView.setVisibility(View.GONE);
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

    public final void setVCardEnabled(boolean enabled) {
        // The preference and flag are saved even when no video is playing. Marks are toggled and
        // the click is tracked only when there is a current video.
        Preferences preferences = Preferences.getInstance(AppContext.getApplication());
        preferences.setWordCardStatus(enabled);
        wordCardEnabled = enabled;
        Album albumOrDefault = getAlbumOrDefault();
        if (currentVideo != null) {
            if (enabled) {
                if (isVerticalLayout()) {
                    MarkSeekBar markSeekBar = smallSeekBar;
                    if (markSeekBar != null) {
                        markSeekBar.showMarks();
                    }
                } else {
                    MarkSeekBar markSeekBar = progressSeekBar;
                    if (markSeekBar != null) {
                        markSeekBar.showMarks();
                    }
                }
                int id = currentVideo.getId();
                TrackParams trackParams = TrackParams.instance;
                TrackSdk.onEvent("function_video", "vcard_icon.click", "on", "video_" + id + "_" + trackParams.truncate(currentVideo.getName()), "videoalbum_" + albumOrDefault.getId() + "_" + trackParams.truncate(albumOrDefault.getName()), getOrientationLabel(), null);
                return;
            }
            if (isVerticalLayout()) {
                MarkSeekBar markSeekBar = smallSeekBar;
                if (markSeekBar != null) {
                    markSeekBar.hideMarks();
                }
            } else {
                MarkSeekBar markSeekBar = progressSeekBar;
                if (markSeekBar != null) {
                    markSeekBar.hideMarks();
                }
            }
            int id = currentVideo.getId();
            TrackParams trackParams = TrackParams.instance;
            TrackSdk.onEvent("function_video", "vcard_icon.click", "off", "video_" + id + "_" + trackParams.truncate(currentVideo.getName()), "videoalbum_" + albumOrDefault.getId() + "_" + trackParams.truncate(albumOrDefault.getName()), getOrientationLabel(), null);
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
        playStatusButton.setImageResource(R.drawable.player_pause_background);
        startExitCountdown();
    }

    /**
     * 同步字幕行
     */
    public final void syncSubtitleLine() {
        isSentenceRereading = true;
        int lineIndex = -1;
        // 找到当前起始时间所在的字幕行
        if (subtitleList != null && !subtitleList.isEmpty() && sentencePanelStart > 0) {
            int rowIndex = 0;
            while (true) {
                if (rowIndex >= this.subtitleList.size()) break;
                SrtRow row = (SrtRow) this.subtitleList.get(rowIndex);
                // Rows are half-open [start, end), so a time equal to one row's end matches the
                // next row. With rows [0,2000) and [2000,4000), a time of 2000 selects index 1.
                // The first match wins.
                if (row != null && sentencePanelStart >= row.getStartTime() && sentencePanelStart < row.getEndTime()) {
                    lineIndex = rowIndex;
                    break;
                }

                rowIndex++;
            }
        }
        // The index comes from subtitleList but is bounded by the adapter's own list, since the
        // two may differ in length.
        if (lineAdapter != null && lineIndex >= 0 && lineIndex < lineAdapter.getLines().size()) {
            lineAdapter.setSelectedPosition(lineIndex);
            smoothScrollToItem(lineIndex);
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
                    if (smallPlayStatusButton != null) {
                        smallPlayStatusButton.setImageResource(R.drawable.player_pause_vertical_background);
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
        List lines = playerLineAdapter.getLines();
        if (lines == null || lines.isEmpty()) return;
        int selectedPosition = lineAdapter.getSelectedPosition();
        if (selectedPosition < 0 || selectedPosition >= lines.size()) return;
        SrtRow selectedRow = (SrtRow) lines.get(selectedPosition);
        if (selectedRow == null) return;
        sentencePanelStart = selectedRow.getStartTime();
        // The selected line's end time is kept in selectedLineEndTime, and playback restarts at its
        // start time.
        selectedLineEndTime = selectedRow.getEndTime();
        isLineSelected = true;
        if (moreRereadIcon != null) {
            moreRereadIcon.setSelected(true);
        }
        if (this.subtitleBar != null && this.subtitleBar.getVisibility() != View.VISIBLE) {
            this.subtitleBar.setVisibility(View.VISIBLE);
        }
        // Clears the reread state that syncSubtitleLine sets.
        isSentenceRereading = false;
        if (functionView != null) functionView.setPlayerLineReread(false);
        if (videoView != null) {
            videoView.seekPlayback(sentencePanelStart);
            resumePlayback();
        }
    }

    public final void showPlayerControls() {
        if (isVerticalLayout()) {
            dimView.setVisibility(View.VISIBLE);
            audioPanelLandscapeAlt.setVisibility(View.GONE);
        } else {
            backgroundMaskView.setVisibility(View.VISIBLE);
            hideAllPanels();
        }

    }

    public final void hideOverlayViews() {
        cancelRetryTimer();
        controlsShown = false;
        RelativeLayout bottomPanel = verticalOperationLayout;
        ViewAnimUtils.fadeOut(bottomPanel, 500, createHideListener(bottomPanel));
        RelativeLayout header = controlLayout;
        ViewAnimUtils.fadeOut(header, 500, createHideListener(header));

    }

    public final void hideTopPanels(){
        controlLayout.setVisibility(View.GONE);
        verticalOperationLayout.setVisibility(View.GONE);
    }

    public final void hideAllPanels(){
        backPlayLayout.setVisibility(View.GONE);
        vipLayout.setVisibility(View.GONE);
        collectButton2.setVisibility(View.GONE);
        dlnaEntry.setVisibility(View.GONE);
        moreLayoutLock.setVisibility(View.GONE);
        moreLayout2.setVisibility(View.GONE);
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
            private void   showTitleAndPlay(String url, boolean skipAnimation){
                VideoPlayerActivityV5.this.playWithRetry(url, true, skipAnimation);

            }

            @Override
            public void onEvent() {
                // The callback fires on completion, on error, on a thrown exception, or on an
                // empty URL. It is ignored while a source switch or a retry is pending. The
                // autoplay-blocked flag swallows exactly one event and is then cleared.
                if (!VideoPlayerActivityV5.this.isSubtitleSwitching && !VideoPlayerActivityV5.this.isAutoPlayPending) {
                    if (VideoPlayerActivityV5.this.autoplayPending) {
                        setAutoplayBlocked(VideoPlayerActivityV5.this, false);
                        return;
                    }
                    if (retryOnComplete) {
                        if (skipAnimation) {
                            VideoPlayerActivityV5.this.skipVcard();
                            return;
                        }
                        if (VideoPlayerActivityV5.this.isVerticalLayout()) {
                            VideoPlayerActivityV5.this.dimView.setVisibility(View.GONE);
                            clearLiked(VideoPlayerActivityV5.this);
                            if (VideoPlayerActivityV5.this.smallVideoView.isPaused()) {
                                VideoPlayerActivityV5.this.smallVideoView.start();
                                getPlayButton(VideoPlayerActivityV5.this).setImageResource(R.drawable.player_pause_vertical_small);
                                getSmallPlayStatusButton(VideoPlayerActivityV5.this).setImageResource(R.drawable.player_pause_vertical_background);
                            }
                        } else {
                            VideoPlayerActivityV5.this.backgroundMaskView.setVisibility(View.GONE);
                            clearLiked(VideoPlayerActivityV5.this);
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

    public final boolean showPendingDialog(String message) {
        boolean shown;
        // Returns true only when isDialogShown is set. The dialog is created on first use and
        // reused with a new message afterwards.
        if (this.isDialogShown) {
            DlnaExitDialog dialog = this.loadingDialog;
            if (dialog == null) {
                showDlnaDialog(message);
            } else {
                dialog.setMessage(message);
            }
            DlnaExitDialog dlnaExitDialog = this.loadingDialog;
            if (dlnaExitDialog != null) {
                dlnaExitDialog.show();
            }
            shown = true;
        } else {
            shown = false;
        }

        return shown;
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
                adapter.setPlayingIndex(currentIndex);
            }
        }
        playerAdapter.setSelectedPosition(currentIndex);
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
    public final void  castToDevice(String url,boolean resume){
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
                int positionSeconds = (int) (lastPlayPosition2 / 1000);
                if (positionSeconds < 0) positionSeconds = 0;
                LetsViewManager.getInstance(AppContext.getApplication()).connectAndPlay(url, positionSeconds, currentVideo.getName(), resume);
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
                blurPanel.setVisibility(View.GONE);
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
            blurPanel.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams2 = new ConstraintLayout.LayoutParams(0, -1);
            layoutParams2.startToStart = 0;
            layoutParams2.endToEnd = 0;
            layoutParams2.dimensionRatio = "h," + videoHeight + ":" + videoWidth;
            blurPanel.setLayoutParams(layoutParams2);
        }
        // The overlay height is applied only when it exceeds 76 dp, so shorter overlays keep their
        // current layout. overlay must be non-null at this point.
        int H = Utility.convertHeight(mActivity, overlay.getHeight());
        if (H > Utility.dp2px(76)) {
            FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(-1, H);
            layoutParams3.gravity = Gravity.BOTTOM;
            overlayView.setLayoutParams(layoutParams3);
        }
        blurPanel.setVisibility(View.VISIBLE);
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
            durationText.setVisibility(View.VISIBLE);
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
                    smallPlayStatusButton.setImageResource(R.drawable.player_play_vertical_background);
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
            currentTimeText.setText(progressText);
            syncSubtitleProgress(position);
        } else {
            this.durationText.setText(durationText);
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

    /**
     * Play/pause handler for the full videoView. Each branch sends one "playbutton" tracking event
     * with a video key and an album key.
     */
    public final void handlePlayPauseClick() {
        Album album = getAlbumOrDefault();
        if (isDialogShown) {
            // While the cast dialog is shown, the button controls the cast device, not the local
            // player. LetsViewManager state 2 calls castToDevice; every other state stops casting.
            if (LetsViewManager.getInstance(AppContext.getApplication()).getState() == 2) {
                // 播放操作
                castToDevice(null, true);
                // The cast action has already run, so a null currentVideo only skips the tracking
                // event.
                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video",  "playbutton", "play","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));

            } else {
                // 暂停操作
                stopCasting();
                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }
            return;
        }

        if (videoView.isPlaying()) {
            LogUtil.log("VideoPlayerActivityV5", "pause.click");

            pausePlayback();

            if (currentVideo != null) {
                // 暂停时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        } else {
            LogUtil.log("VideoPlayerActivityV5", "play.click");
            resumePlayback();
            if (currentVideo != null) {
                // 播放时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        }
    }

    /**
     * The toast is shown before exitPlayer runs.
     */
    public final void showVideoError() {
        ToastUtil.show(R.string.video_error_hint_message);
        exitPlayer();
    }

    /**
     * Vertical layout also hides the top panels and the episode list behind the mask.
     */
    public final void showVipPage() {
        if (isVerticalLayout()) {
            Utility.resetView(aiButton);
            landscapeMaskView.setVisibility(View.VISIBLE);
            hideTopPanels();
            functionPanel.setVisibility(View.GONE);
        }
        Utility.resetView(openImage);
        contentView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        // The bottom panel stays visible but its bottom bar is hidden.
        bottomBarLayout.setVisibility(View.GONE);
        
        // 显示VIP页面时也需要考虑自动隐藏逻辑
        if (!isLineSelected2) {
            isAutoHideScheduled = false;
            controlsVisible = false;
            scheduleAutoHide();
        }
        // The login banner shows only when AppConfig.defaultValue is "1" and the user is not
        // logged in. The free days come from "v3_vip_free_days", falling back to 3 when unset.
        if("1".equals(AppConfig.defaultValue) && !Utility.isLogin()){
            loginLayout.setVisibility(View.VISIBLE);
            loginText.setText(String.format(getString(R.string.format_login_get_n_day_vip), ConfigUtils.INSTANCE.getIntConfig("v3_vip_free_days", 3)));
        }else{
            loginLayout.setVisibility(View.GONE);

        }
        cardView.setVisibility(View.GONE);
        //track
        TrackSdk.onEvent("buy", "buypage_show",  "video", buildVideoKey(), getAlbumTrackId());
    }

    /**
     * Play/pause handler for smallVideoView. It mirrors handlePlayPauseClick but also swaps the
     * button and background icons.
     */
    public void onPlayButtonClicked() {
        // 遮罩显示时不响应点击
        if (landscapeMaskView!=null && landscapeMaskView.getVisibility() == View.VISIBLE){
            return;
        }
        Album album = getAlbumOrDefault();
        if (isDialogShown) {
            if (LetsViewManager.getInstance(AppContext.getApplication()).getState() == 2) {
                // 播放操作
                castToDevice(null, true);
                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton",  "play",  "video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));

            } else {
                // 暂停操作
                stopCasting();

                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton",  "pause",  "video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }
            return;
        }

        if (smallVideoView.isPlaying()) {
            LogUtil.log("VideoPlayerActivityV5", "pause.click");

            cancelRetryTimer();
            smallVideoView.pause();
            // Once paused, the button shows the play icon; the play branch switches it to the
            // pause icon.
            playButton.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_play_vertical_background);

            if (currentVideo != null) {
                // 暂停时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        } else {
            // Only the play branch starts the controls timer; pausing leaves it alone.
            startControlsTimer();
            LogUtil.log("VideoPlayerActivityV5", "play.click");
            smallVideoView.start();
            playButton.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_pause_vertical_background);
            if (currentVideo != null) {
                // 播放时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play",  "video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        }
    }

    /**
     * 绑定控件点击与拖动事件
     */
    public final void bindClickListeners() {
        // Every view field used outside the small-mode block must be non-null here; the small-mode
        // views are only needed when isSmallPlayerMode() is true.
        setupPlayerListeners();
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                // 有浮层显示时不响应点击
                if (VideoPlayerActivityV5.getTopLayerView(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getTopLayerView(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE
                        || VideoPlayerActivityV5.getRecommendView(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getRecommendView(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) return;
                // With controls hidden, a tap only calls startCardTimer and stops. Only a tap
                // with controls visible hides them.
                if (!VideoPlayerActivityV5.this.controlsShown) {
                    VideoPlayerActivityV5.startCardTimer(VideoPlayerActivityV5.this);
                    return;
                }
                VideoPlayerActivityV5.hideControls(VideoPlayerActivityV5.this);
            }
        });
        lockView.setOnClickListener(this::onLockViewClick);
        // These listeners are bound only in small player mode; otherwise these views get none from
        // this method.
        if (isSmallPlayerMode()) {
            aiButton.setOnClickListener(this::onRightPanelClick);
            smallPlayStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.trackClick(view);
                    togglePlayPause();
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.trackClick(view);
                    togglePlayPause();
                }
            });
            smallSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public int startProgress = 0; // 滑动条起始位置

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The tracking flag is set and the hide timer stopped before the progress
                    // display is shown, so the drag runs with the timer off.
                    VideoPlayerActivityV5.setTrackingTouch(VideoPlayerActivityV5.this, true);
                    startProgress = seekBar.getProgress(); // 记录起始位置
                    VideoPlayerActivityV5.stopHideTimer(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.this.showVerticalControls();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Tracking and switching are cleared before any seek is issued for the drop
                    // position.
                    VideoPlayerActivityV5.setTrackingTouch(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.showSmallControls(VideoPlayerActivityV5.this);
                    // A local seek needs a ready player and a positive duration, so a zero or
                    // unknown duration never produces a seek.
                    if (VideoPlayerActivityV5.isPlayerReady(VideoPlayerActivityV5.this) && smallVideoView.getDuration() > 0L) {
                        // This bar is treated as 0..100, so the target is duration * progress /
                        // 100: 200000 at progress 30 seeks to 60000.
                        smallVideoView.seekTo((int) (smallVideoView.getDuration() * seekBar.getProgress() * 1.0F / 100.0F));
                    }
                    if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                        // The cast position is in the video's own duration units (seconds, per
                        // durationSeconds below), scaled by a 0..100 bar: duration 180 at progress
                        // 50 gives 90.
                        int curprogress = (int) (currentVideo.getDuration()
                                * VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).getProgress() / 100.0F);
                        VideoPlayerActivityV5.setCastPosition(VideoPlayerActivityV5.this, curprogress);
                        LogUtil.debug("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:"
                                + VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this));
                        int durationSeconds = (int) currentVideo.getDuration();
                        // A drag to the end ends cast playback instead of seeking: 180 at progress
                        // 100 gives 180 >= 180.
                        if (VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this) >= durationSeconds) {
                            VideoPlayerActivityV5.callRefreshProgress(VideoPlayerActivityV5.this);
                        } else {
                            VideoPlayerActivityV5.seekToPosition(VideoPlayerActivityV5.this,
                                    VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this));
                        }
                    }
                    // No bardrag event is sent without a current video. Album fields are read with
                    // no null check.
                    if (currentVideo == null) return;

                    // 确定拖动方向
                    String direction = startProgress > seekBar.getProgress() ? "forward" : "back";
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);

                    // 发送进度条拖动埋点事件
                    String eventType = "bardrag";
                    TrackSdk.onEvent(
                            "function_video",
                            eventType,
                            direction,
                            "video_" + currentVideo.getId() + "_" + TrackParams.instance.formatName(currentVideo.getName()),
                            "videoalbum_" + album.getId() + "_" + TrackParams.instance.formatName(album.getName())
                    );
                }
            }); // 小滑动条拖动事件：调整播放进度
            audioPanelLandscapeAlt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.trackClick(view);
                    enterFullScreen();
                }
            });
            payButtonSmall.setOnClickListener(this::onPayButtonSmallClick);
            verticalCollectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike most handlers here, this one records no click tracking.
                    VideoPlayerActivityV5.switchPanelIfLoggedIn(VideoPlayerActivityV5.this);
                }
            });
            // Album opening goes through ThrottledClickListener's onSingleClick rather than a
            // plain onClick.
            albumLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View view) {
                    VideoPlayerActivityV5.showEpisodeLayout(VideoPlayerActivityV5.this);
                }
            });
            controlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.trackClick(view);
                    resetAutoHide();
                }
            });
            smallBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.trackClick(view);
                    VideoPlayerActivityV5.onCloseClick(VideoPlayerActivityV5.this);
                }
            });
        }
        backLayout.setOnClickListener(this::onBackLayoutClick);
        bottomPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                resetAutoHide();
            }
        });

        playStatusButton.setOnClickListener(this::onPlayStatusClick);
        playerAdapter.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(int position, View view) {
                Utility.trackClick(view);
                // The episode panel is hidden and loop play cancelled before the tapped item is
                // played.
                VideoPlayerActivityV5.getEpisodePanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                VideoPlayerActivityV5.cancelLoopPlay();
                VideoPlayerActivityV5.onPlaylistItemClick(VideoPlayerActivityV5.this,
                        VideoPlayerActivityV5.this.playerAdapter,
                        VideoPlayerActivityV5.this.albumLayoutManager, position, view);
            }
        });

        // One long-click handler is shared by controlsView and the lock button.
        View.OnLongClickListener longClickListener = this::onBarLongClick;
        controlsView.setOnLongClickListener(longClickListener);

        moreLayoutLock.setOnLongClickListener(longClickListener);
        moreLayoutLock.setOnClickListener(this::onMoreLayoutLockClick);
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 滑动条起始和最后位置
            public int startProgress = 0;
            // -1 means no progress value has been recorded yet.
            public int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // User moves are always recorded. A programmatic change is kept only while
                // lastProgress is still -1, so the first value seen seeds it.
                if (fromUser || lastProgress == -1) {
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 记录起始位置
                VideoPlayerActivityV5.setTrackingTouch(VideoPlayerActivityV5.this, true);
                startProgress = seekBar.getProgress();
                // A new drag resets both the start and the last value to the current position.
                lastProgress = seekBar.getProgress();
                VideoPlayerActivityV5.stopHideTimer(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.this.showTopBottomPanels();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VideoPlayerActivityV5.setTrackingTouch(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.startCardTimer(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.isPlayerReady(VideoPlayerActivityV5.this)
                        && VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration() > 0L) {
                    // The full bar scales by its own max, not by 100: duration 200000, progress
                    // 250, max 1000 gives 50000. The duration is cast to int before the float
                    // multiply.
                    int position = (int) ((int) VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration()
                            * seekBar.getProgress() * 1.0F / seekBar.getMax());
                    VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).seekPlayback(position);
                }
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    // The cast branch divides by 100 rather than by getMax(), so the bar's
                    // progress is read as a 0..100 value here.
                    int curProgress = (int) (currentVideo.getDuration()
                            * VideoPlayerActivityV5.this.progressSeekBar.getProgress() / 100.0F);
                    VideoPlayerActivityV5.setCastPosition(VideoPlayerActivityV5.this, curProgress);  // 设置进度
                    int durationSeconds = (int) currentVideo.getDuration(); // 视频时长
                    LogUtil.debug("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:"
                            + VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this));

                    if (VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this) >= durationSeconds) {
                        VideoPlayerActivityV5.callRefreshProgress(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.seekToPosition(VideoPlayerActivityV5.this,
                                VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this)); // 设置播放位置
                    }
                }
                // 没有视频的话直接返回
                if (currentVideo == null) return;
                // 确定拖动方向
                String direction = startProgress > seekBar.getProgress() ? "forward" : "back";
                Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);

                // 发送拖动进度埋点事件
                String eventType = "bardrag";
                TrackSdk.onEvent(
                        "function_video",
                        eventType,
                        direction,
                        "video_" + currentVideo.getId() + "_" + TrackParams.instance.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackParams.instance.formatName(album.getName())
                );
            }
        }); // 进度滑动条拖动事件：调整播放进度
        headerLayout.setOnClickListener(this::onHeaderClick);
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.hideControls(VideoPlayerActivityV5.this);
                // Controls are hidden first; the panel is made visible only from GONE, so an
                // INVISIBLE panel is left as is.
                if (VideoPlayerActivityV5.getEpisodePanel(VideoPlayerActivityV5.this).getVisibility() == View.GONE) {
                    VideoPlayerActivityV5.getEpisodePanel(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                }
            }
        });
        albumListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.startCardTimer(VideoPlayerActivityV5.this);
                // Closes the episode panel only if it is VISIBLE.
                if (VideoPlayerActivityV5.getEpisodePanel(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                    VideoPlayerActivityV5.getEpisodePanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            }
        });
        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                enterFullScreen();
            }
        });
        backgroundMaskUnlock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Utility.trackClick(view);
                return onUnlockLongClick();
            }
        });
        loginLayout.setOnClickListener(this::onLoginLayoutClick);
        moreLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                // The settings click event carries the activity's track param and an empty last
                // field.
                TrackSdk.onEvent("function_video", "player.settig.click", null, null, null,
                        VideoPlayerActivityV5.this.getOrientationLabel(), "");
                PlayInfo info = playInfo;
                // A null playInfo or null source list becomes an empty list, so the popup always
                // gets a non-null list.
                List<VideoSource> srt_sources = info != null ? info.getSrt_sources() : null;
                if (srt_sources == null) {
                    srt_sources = new ArrayList<>();
                }
                SubtitleDownloadUtil subtitleUtil = SubtitleDownloadUtil.INSTANCE;
                Video video = currentVideo;
                // Id 0 is queried when there is no current video. The flag is true only for a
                // non-null, non-empty result.
                List queryResults = subtitleUtil.querySubtitles(video != null ? video.getId() : 0);
                boolean isExistsDownloadedSubtitle = queryResults != null && queryResults.size() > 0;
                // Each tap builds a new PlayStateController; the listeners below are attached to
                // that new instance. The sixth argument is the negation of isVipUserNotActive().
                VideoPlayerActivityV5.setSettingPopup(VideoPlayerActivityV5.this,
                        new PlayStateController(VideoPlayerActivityV5.this.mActivity,
                                (currentVideo != null ? currentVideo.getId() : 0),
                                VideoPlayerActivityV5.this.selectedSpeedIndex,
                                VideoPlayerActivityV5.isPrecisionLearningStatus(VideoPlayerActivityV5.this),
                                VideoPlayerActivityV5.this.subtitleMode,
                                !VideoPlayerActivityV5.isVipUserNotActive(), srt_sources, isExistsDownloadedSubtitle));
                VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this).setOnPlayMoreListener(new VideoPlayerListener() {
                    // The popup's rows, in order: share to WeChat, share to Moments, copy link,
                    // precision learning, word cards, subtitle source, find subtitle, no
                    // subtitle, play mode, speed and report. The toggles save their preference
                    // before calling here.
                    @Override
                    public void onShareWechat() {
                        shareVideo(false);
                    }

                    @Override
                    public void onShareMoments() {
                        shareVideo(true);
                    }

                    @Override
                    public void onPrecisionLearningChanged(Boolean enabled) {
                        setRefinement(enabled);
                    }

                    @Override
                    public void onSpeedChanged(TripeSpeed speeds, int selectedSpeed) {
                        //播放速度
                        changeSpeed(selectedSpeed, speeds.getValue(), speeds.getName());
                    }

                    @Override
                    public void onCopyLink() {
                        copyShareLink();
                    }

                    @Override
                    public void onNoSubtitleChanged(Boolean enabled) {
                    }

                    @Override
                    public void onPlayModeChanged(int playMode) {
                        changePlayMode(playMode);
                    }

                    @Override
                    public void onReport() {
                        reportVideo("其它");
                    }

                    @Override
                    public void onSourceChanged(VideoSource source) {
                        //线路选择
                        switchSrtSource(source);
                    }

                    // Subtitle selection from the popup has no effect here.
                    @Override
                    public void onSubtitleChanged(Subtitle subtitle) {
                    }

                    @Override
                    public void onFindSubtitleChanged(Boolean enabled) {
                    }

                    @Override
                    public void onWordCardChanged(Boolean enabled) {
                        setVCardEnabled(enabled);
                    }
                });
                // Dismissing undoes what opening did: startCardTimer runs and the recommend view
                // shown with the popup is hidden again.
                VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this).setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VideoPlayerActivityV5.startCardTimer(VideoPlayerActivityV5.this);
                        VideoPlayerActivityV5.getRecommendView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    }
                });
                // The popup is shown only if it is not already showing. A failure in show() is
                // printed rather than thrown, and the recommend view then stays as it was because
                // it is set after show().
                if (VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this) != null
                        && !VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this).isShowing()) {
                    try {
                        VideoPlayerActivityV5.hideControls(VideoPlayerActivityV5.this);
                        VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this).show();
                        VideoPlayerActivityV5.getRecommendView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        collectButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.switchPanelIfLoggedIn(VideoPlayerActivityV5.this);
            }
        });
        backLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.onCloseClick(VideoPlayerActivityV5.this);
            }
        });
        controlsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.onControlsClick(VideoPlayerActivityV5.this);
            }
        });
        sourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.this.switchSrtByName("");
            }
        });
        beforeLineHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button moves to the previous mark. Cast and local playback read their
                // position from different sources.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    long currentPosition = VideoPlayerActivityV5.getCastPosition(VideoPlayerActivityV5.this);
                    long previousHighlightTime = VideoPlayerActivityV5.findPreviousSubtitleTime(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getSubtitleList(VideoPlayerActivityV5.this), currentPosition);
                    // The cast duration is held in seconds and scaled to milliseconds to compare
                    // with the marks. With no current video the bound is 0, so only a mark at
                    // exactly 0 passes.
                    float videoDuration = currentVideo != null ?
                            currentVideo.getDuration() * 1000.0F : 0.0F;

                    if (previousHighlightTime >= 0L && previousHighlightTime <= videoDuration) {
                        // The mark is converted from milliseconds to whole seconds, truncating:
                        // 65400 ms seeks to 65.
                        VideoPlayerActivityV5.seekToPosition(VideoPlayerActivityV5.this, previousHighlightTime / 1000L); // 跳转到上一个标记点
                    }

                } else {
                    long currentPosition = VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getPosition();
                    long previousHighlightTime = VideoPlayerActivityV5.findPreviousSubtitleTime(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getSubtitleList(VideoPlayerActivityV5.this), currentPosition);

                    // Negative results are skipped. A mark at 0 is accepted, so this can seek back
                    // to the start.
                    if (previousHighlightTime >= 0L
                            && previousHighlightTime <= VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration()) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).seekPlayback(previousHighlightTime);
                    }
                }
            }
        });

        nextLineHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the next mark, mirroring the previous-mark handler with a stricter
                // lower bound locally.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    long currentPosition = VideoPlayerActivityV5.getCastPosition(VideoPlayerActivityV5.this);
                    long nextHighlightTime = VideoPlayerActivityV5.findNextSubtitleTime(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getSubtitleList(VideoPlayerActivityV5.this), currentPosition);
                    float videoDuration = currentVideo != null ?
                            currentVideo.getDuration() * 1000.0F : 0.0F;

                    if (nextHighlightTime >= 0L && nextHighlightTime <= videoDuration) {
                        // Cast marks are in milliseconds and the cast seek takes whole seconds;
                        // the division truncates, so 1 is added to land at or past the mark: 65400
                        // ms gives 65 + 1 = 66.
                        VideoPlayerActivityV5.seekToPosition(VideoPlayerActivityV5.this, nextHighlightTime / 1000L + 1L); // 跳转到下一个标记点
                    }
                } else {
                    long currentPosition = VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getPosition();
                    long nextHighlightTime = VideoPlayerActivityV5.findNextSubtitleTime(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getSubtitleList(VideoPlayerActivityV5.this), currentPosition);

                    // Unlike the previous-mark branch, this needs a strictly positive time, so a
                    // mark at 0 never triggers a forward seek.
                    if (nextHighlightTime > 0L
                            && nextHighlightTime <= VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration()) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).seekPlayback(nextHighlightTime);
                    }
                }
            }
        });
    }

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
            dlnaContainerVertical = findViewById(R.id.ll_dlna_container_vertical);

            curDeviceVertical = findViewById(R.id.tv_cur_device_vertical);
            tvVerticalSwitchDevice = findViewById(R.id.tv_switch_device_vertical);
            tvVerticalSwitchDevice.setOnClickListener(this::onVerticalSwitchClick);
            tvVerticalQuitDlna = findViewById(R.id.tv_quit_dlna_vertical);
            tvVerticalQuitDlna.setOnClickListener(this::onVerticalQuitClick);
        }
        dlnaContainer = findViewById(R.id.ll_dlna_container);
        curDeviceName = findViewById(R.id.tv_cur_device);
        switchDeviceText = findViewById(R.id.tv_switch_device);
        quitDlna = findViewById(R.id.tv_quit_dlna);

        dlnaEntry.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                VideoPlayerActivityV5.this.showDlnaDevices();
            }
        });

        switchDeviceText.setOnClickListener(this::onSwitchDeviceClick);
        quitDlna.setOnClickListener(this::onQuitDlnaClick);
    }

    public final void playLocalVideo(Video video) {
        // Local playback clears playInfo and disables caching on both player views. currentUrl
        // holds the local path.
        playInfo = null;
        isCastMode = true;
        currentUrl = video.getLocalPath();
        if (isVerticalLayout()) {
            smallVideoView.setCacheEnable(false);
        }
        videoView.setCacheEnable(false);
        videoView.setSubBgUrl(video.getSubTitleBgUrl());
        playWithUrl(video.getName(), currentUrl, false);

    }

    public final void showControls() {
        backPlayLayout.setVisibility(View.VISIBLE);
        // The VIP entry is hidden for VIP users. The collect button is hidden in word mode or
        // when hideCollectButton is set.
        if (User.isVip()) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
        }
        if (!isWordModeOn() && !hideCollectButton) {
            collectButton2.setVisibility(View.VISIBLE);
        } else {
            collectButton2.setVisibility(View.GONE);
        }

        dlnaEntry.setVisibility(View.VISIBLE);
        moreLayoutLock.setVisibility(View.VISIBLE);
        moreLayout2.setVisibility(View.VISIBLE);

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
            if (studyTimer.isRunning()) {
                studyTimer.pause();
            }
            // Within 500 ms of the last mark, the mark moves up to the elapsed time, so from and
            // to come out equal. For example, elapsed 12300 and mark 12000 give from = to = 12; a
            // mark of 5000 gives from 5 and to 12.
            if (Math.abs(studyTimer.getElapsedTime() - lastPlayPosition2) < 500L) {
                lastPlayPosition2 = studyTimer.getElapsedTime();
            }

            int to = (int) (studyTimer.getElapsedTime() / 1000L);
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
            studyTimer.reset();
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
            precisionWarnSmall.setText(tips);
            precisionWarnSmall.setVisibility(View.VISIBLE);
        } else {
            precisionWarn.setText(tips);
            precisionWarn.setVisibility(View.VISIBLE);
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
        loadingDialog = new DlnaExitDialog(mActivity, message);
        loadingDialog.setOkClickListener(this::onDlnaExitConfirm);
    }

    /**
     * 播放视频
     * @param url 视频播放地址
     */
    public final void playUrl(String url, String videoName) {
        // 根据开关状态决定是否缓存视频
        boolean isSaveDownload = videoCacheEnabled;

        currentUrl = url;
        if (isVerticalLayout()) {
            // Caching is on only when videoCacheEnabled is true and no proxy is enabled. `!(!a || b)`
            // is `a && !b`.
            smallVideoView.setCacheEnable(!(!isSaveDownload || ProxyUtils.isProxyEnabled()));
        } else {
            videoView.setCacheEnable(!(!isSaveDownload || ProxyUtils.isProxyEnabled()));
        }

        startPlayback(videoName, currentUrl);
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

    public final void applySubtitle(boolean showError) {
        if (currentSubtitle == null) {
            return;
        }
        LogUtil.logWarning("subtile", "setSubtitle " + currentSubtitle.getName() + " " + showError);
        // A false argument clears the selected subtitle before anything else, even when no
        // download follows.
        if (!showError) {
            videoView.clearSelectedSubtitle();
        }

        if (!needsSubtitleSwitch()) {
            return;
        }

        // The show-subtitle preference is set before the download starts, so it holds even if the
        // result arrives late.
        Preferences.getInstance(this).setShowSubtitle(true);
        SubtitleDownloadUtil.INSTANCE.downloadSubtitle(currentSubtitle, (subtitle, errMsg) -> onSubtitleLoaded(showError, subtitle, errMsg));
    }

    public final void cancelHideTimer() {
        if (hideTimer2 != null) {
            hideTimer2.cancel();
            hideTimer2 = null;
        }
    }

    public final void loadSubtitles() {
        subtitlesQueried = true;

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

        if (isLiked) {
            applySubtitle(false);
        }
        if (currentSubtitle != null) {
            loadSrtList(currentSubtitle.getUrl());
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
            playButton.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_pause_vertical_background);
        } else {
            playStatusButton.setImageResource(R.drawable.player_pause_background);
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
            controlLayout.setVisibility(View.VISIBLE);
            verticalOperationLayout.setVisibility(View.VISIBLE);
            ViewAnimUtils.fadeIn(verticalOperationLayout, 500);
            ViewAnimUtils.fadeIn(controlLayout, 500);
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

    public final void initVideoListeners() {
        videoView.setOnSentenceMoreListener(new DismissListener() {
            @Override
            public void onDismiss() {
                if (VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this).getVisibility() == 0) {
                    return;
                }
                if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPlaying()) {
                    VideoPlayerActivityV5.pausePlayback(VideoPlayerActivityV5.this);
                }
                if (VideoPlayerActivityV5.getSubtitleBar(VideoPlayerActivityV5.this).getVisibility() == 0) {
                    VideoPlayerActivityV5.getSubtitleBar(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    VideoPlayerActivityV5.setSentenceMoreShown(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.this.restoreLineReread();
                } else {
                    VideoPlayerActivityV5.getSubtitleBar(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                }
            }
        });
        videoView.setOnSentenceCollectionListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean collected) {
                if (collected) {
                    VideoPlayerActivityV5.getSentenceCollectionIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.sentence_collectioned_horizontal);
                } else {
                    VideoPlayerActivityV5.getSentenceCollectionIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.sentence_uncollection_horizontal);
                }
            }
        });
        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onCacheComplete(File file, String url) {
                if (file.getAbsolutePath().endsWith(".download")) {
                    return;
                }
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                if (VideoPlayerActivityV5.getCurrentPlayUrl(activity) != null
                        && VideoPlayerActivityV5.getCurrentPlayUrl(VideoPlayerActivityV5.this).equals(url)) {
                    if (!file.exists()) {
                        return;
                    }
                    // Ignore cache files that are too small to be a complete video
                    if (file.exists() && file.length() < 10240L) {
                        return;
                    }
                    try {
                        Video video = VideoPlayerActivityV5.this.currentVideo;
                        if (video != null) {
                            video.setLocalPath(file.getAbsolutePath());
                            VideoPlayerActivityV5.this.currentVideo.saveDb();
                        }
                    } catch (Exception e) {}
                    VideoPlayerActivityV5.getVideoListAdapter(VideoPlayerActivityV5.this).notifyDataSetChanged();
                    EventBus.getDefault().post(new AlbumUpdateEvent());
                }
            }

            @Override
            public void onCacheProgress(File file, String url, int percent) {
                LogUtil.d("VideoPlayerActivityV5", "onCacheUpdate\uff1a" + percent);
                VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).setSecondaryProgress(percent);
                if (VideoPlayerActivityV5.isWaitingForCache(VideoPlayerActivityV5.this)
                        && (percent > VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).getProgress() + 8 || percent == 100)) {
                    VideoPlayerActivityV5.this.progressSeekBar.setEnabled(true);
                    VideoPlayerActivityV5.setWaitingForCache(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onRenderingStart() {
                LogUtil.d("VideoPlayerActivityV5", "firstFrame");
                VideoPlayerActivityV5.handleFirstFrame(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isSubtitleSwitching(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    if (activity.firstFrameToggle) {
                        activity.firstFrameToggle = false;
                        activity.exitFirstFrameState();
                    } else {
                        activity.firstFrameToggle = true;
                        activity.enterFirstFrameState();
                    }
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getDuration() > 0L
                            && VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this) > 0L) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this)
                                .seekPlayback(VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this));
                    }
                    VideoPlayerActivityV5.setSubtitleSwitching(VideoPlayerActivityV5.this, false);
                } else if (VideoPlayerActivityV5.isRestoringPosition(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getDuration() > 0L
                            && VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this) > 0L) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this)
                                .seekPlayback(VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this));
                    }
                    VideoPlayerActivityV5.setRestoringPosition(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onCompletion() {
                LogUtil.d("VideoPlayerActivityV5", "onCompletion");
                VideoPlayerActivityV5.this.reportStudyProgress();
                if (VideoPlayerActivityV5.isLoopCurrent(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCompleted(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.replayCurrent(VideoPlayerActivityV5.this);
                } else {
                    VideoPlayerActivityV5.playNext(VideoPlayerActivityV5.this);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                if (VideoPlayerActivityV5.this.isFinishing()) {
                    return;
                }
                VideoPlayerActivityV5.handlePlayError(VideoPlayerActivityV5.this);
                LogUtil.d("VideoPlayerActivityV5",
                        "video.handlerError:" + info.getCode() + ":" + info.getExtra() + ":" + info.getMsg());
                VideoPlayerActivityV5.reportPlayError(VideoPlayerActivityV5.this, info);
                if (!VideoPlayerActivityV5.isPlayingOnline(VideoPlayerActivityV5.this)) {
                    // Count failures per video; after repeated failures the local file is deleted
                    HashMap failureCounts = VideoPlayerActivityV5.getPlayFailureCounts(VideoPlayerActivityV5.this);
                    Video video = VideoPlayerActivityV5.this.currentVideo;
                    Integer failCount = (Integer) failureCounts.get(video != null ? video.getId() : 0);
                    Integer newFailCount = (failCount == null ? Integer.valueOf(0) : failCount).intValue() + 1;
                    HashMap updatedCounts = VideoPlayerActivityV5.getPlayFailureCounts(VideoPlayerActivityV5.this);
                    Video playingVideo = VideoPlayerActivityV5.this.currentVideo;
                    updatedCounts.put(playingVideo != null ? playingVideo.getId() : 0, newFailCount);
                    if (newFailCount.intValue() >= 2) {
                        VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                        Video localVideo = VideoPlayerActivityV5.findLocalVideo(activity, activity.currentVideo);
                        if (localVideo != null) {
                            try {
                                new File(localVideo.getLocalPath()).delete();
                                HashMap resetCounts = VideoPlayerActivityV5.getPlayFailureCounts(VideoPlayerActivityV5.this);
                                Video failedVideo = VideoPlayerActivityV5.this.currentVideo;
                                resetCounts.put(failedVideo != null ? failedVideo.getId() : 0, 0);
                                ToastUtil.show("\u6587\u4ef6\u9519\u8bef,\u8bf7\u91cd\u65b0\u4e0b\u8f7d~");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                VideoPlayerActivityV5.retryPlay(VideoPlayerActivityV5.this);
            }

            @Override
            public void onLoadingBegin() {
                VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, true);
            }

            @Override
            public void onLoadingEnd() {
                VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).start();
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onPositionUpdate(long position) {
                LogUtil.d("VideoPlayerActivityV5", "onPositionUpdate\uff1a" + position);
                // When repeating a sentence, jump back to its start once its end is reached
                if (VideoPlayerActivityV5.this.isLineSelected
                        && VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPlaying()
                        && position >= VideoPlayerActivityV5.getSelectedLineEndTime(VideoPlayerActivityV5.this)
                        && VideoPlayerActivityV5.getSentenceStart(VideoPlayerActivityV5.this) > 0L
                        && VideoPlayerActivityV5.getSelectedLineEndTime(VideoPlayerActivityV5.this) > 0L) {
                    VideoPlayerActivityV5.pausePlayback(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    VideoPlayerActivityV5.restartSentence(activity, VideoPlayerActivityV5.getSentenceStart(activity));
                }
                VideoPlayerActivityV5.this.updatePosition((int) position);
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onPrepared() {
                LogUtil.d("VideoPlayerActivityV5", "onPrepared");
                VideoPlayerActivityV5.onVideoPrepared(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.this.currentVideo != null) {
                    Preferences.getInstance(AppContext.getApplication()).setLastPlayVideoId(VideoPlayerActivityV5.this.currentVideo.getId());
                    EventBus.getDefault().post(new VideoPlayStartEvent(VideoPlayerActivityV5.this.currentVideo.getId()));
                }
                VideoPlayerActivityV5.setBuffering(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.enableControls(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.updatePlayButton(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.this.adjustVideoLayout();
                VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).setMax(100);
                AttributionSdk.getAttributionManger().trackOnce("play_callback");
                VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                VideoPlayerActivityV5.startPlayTimeTracking(VideoPlayerActivityV5.this);
                if (User.isVip()) {
                    Preferences.getInstance(VideoPlayerActivityV5.this.mActivity).incrementVipVideoPlayCount();
                    if (Preferences.getInstance(VideoPlayerActivityV5.this.mActivity).getVipVideoPlayCount()
                            == ConfigUtils.INSTANCE.getIntConfig("vc_scp_albums", -1)) {
                        EventBus.getDefault().post(new LogoutEvent());
                    }
                }
                VideoPlayerActivityV5.loadSubtitles(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                try {
                    Video video = VideoPlayerActivityV5.this.currentVideo;
                    if (video != null) {
                        Album album = VideoPlayerActivityV5.currentAlbum;
                        if (album != null) {
                            video.setAlbumId(album.getId());
                            VideoPlayerActivityV5.currentAlbum.saveDb();
                        } else if (video.getAlbumId() != 0) {
                            ((Album) LocalDatabaseHelper.getHelper().getAlbumsDao()
                                    .queryForId(VideoPlayerActivityV5.this.currentVideo.getAlbumId())).saveDb();
                        }
                        VideoPlayerActivityV5.this.currentVideo.saveDb();
                        EventBus.getDefault().post(new PlayHistoryEvent());
                        EventBus.getDefault().post(new AlbumHistoryEvent());
                    }
                } catch (Exception e) {}
            }

            @Override
            public void onStateChanged(int state) {
                LogUtil.d("VideoPlayerActivityV5", "onStateChanged:" + state);
                if (state == 3) {
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).start();
                } else if (state == 4) {
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                }
            }

            @Override
            public void onInfo(InfoBean bean) {}
        });
        if (hasSmallVideoView()) {
            smallVideoView.setVideoViewListener(new VideoViewListener() {
                @Override
                public void onCacheComplete(File file, String url) {
                    if (file.getAbsolutePath().endsWith(".download")) {
                        return;
                    }
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    if (activity.currentVideo == null) {
                        return;
                    }
                    if (VideoPlayerActivityV5.getCurrentPlayUrl(activity) != null
                            && VideoPlayerActivityV5.getCurrentPlayUrl(VideoPlayerActivityV5.this).equals(url)) {
                        if (!file.exists()) {
                            return;
                        }
                        // Ignore cache files that are too small to be a complete video
                        if (file.exists() && file.length() < 10240L) {
                            return;
                        }
                        try {
                            Video video = VideoPlayerActivityV5.this.currentVideo;
                            if (video != null) {
                                video.setLocalPath(file.getAbsolutePath());
                                VideoPlayerActivityV5.this.currentVideo.saveDb();
                            }
                        } catch (Exception e) {}
                        VideoPlayerActivityV5.getVideoListAdapter(VideoPlayerActivityV5.this).notifyDataSetChanged();
                        EventBus.getDefault().post(new AlbumUpdateEvent());
                    }
                }

                @Override
                public void onCacheProgress(File file, String url, int percent) {
                    LogUtil.d("VideoPlayerActivityV5", "onCacheUpdate\uff1a" + percent);
                    VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).setSecondaryProgress(percent);
                    if (VideoPlayerActivityV5.isWaitingForCache(VideoPlayerActivityV5.this) && (percent
                            > VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).getProgress() + 8 || percent == 100)) {
                        VideoPlayerActivityV5.this.smallSeekBar.setEnabled(true);
                        VideoPlayerActivityV5.this.playButton.setEnabled(true);
                        VideoPlayerActivityV5.setWaitingForCache(VideoPlayerActivityV5.this, false);
                    }
                }

                @Override
                public void onRenderingStart() {
                    LogUtil.d("VideoPlayerActivityV5", "firstFrame");
                    VideoPlayerActivityV5.handleFirstFrame(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isSubtitleSwitching(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                        if (activity.firstFrameToggle) {
                            activity.firstFrameToggle = false;
                            activity.exitFirstFrameState();
                        } else {
                            activity.firstFrameToggle = true;
                            activity.enterFirstFrameState();
                        }
                        if (VideoPlayerActivityV5.this.smallVideoView.getDuration() > 0L
                                && VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this) > 0L) {
                            VideoPlayerActivityV5 current = VideoPlayerActivityV5.this;
                            current.smallVideoView.seekTo(VideoPlayerActivityV5.getRestorePosition(current));
                        }
                        VideoPlayerActivityV5.setSubtitleSwitching(VideoPlayerActivityV5.this, false);
                    } else if (VideoPlayerActivityV5.isRestoringPosition(VideoPlayerActivityV5.this)) {
                        if (VideoPlayerActivityV5.this.smallVideoView.getDuration() > 0L
                                && VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this) > 0L) {
                            VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                            activity.smallVideoView.seekTo(VideoPlayerActivityV5.getRestorePosition(activity));
                        }
                        VideoPlayerActivityV5.setRestoringPosition(VideoPlayerActivityV5.this, false);
                    }
                }

                @Override
                public void onCompletion() {
                    LogUtil.d("VideoPlayerActivityV5", "onCompletion");
                    VideoPlayerActivityV5.this.reportStudyProgress();
                    if (VideoPlayerActivityV5.isLoopCurrent(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCompleted(VideoPlayerActivityV5.this, true);
                        VideoPlayerActivityV5.replayCurrent(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.playNext(VideoPlayerActivityV5.this);
                    }
                }

                @Override
                public void onError(ErrorInfo info) {
                    if (VideoPlayerActivityV5.this.isFinishing()) {
                        return;
                    }
                    VideoPlayerActivityV5.handlePlayError(VideoPlayerActivityV5.this);
                    LogUtil.d("VideoPlayerActivityV5",
                            "video.handlerError:" + info.getCode() + ":" + info.getExtra() + ":" + info.getMsg());
                    VideoPlayerActivityV5.reportPlayError(VideoPlayerActivityV5.this, info);
                    if (!VideoPlayerActivityV5.isPlayingOnline(VideoPlayerActivityV5.this)) {
                        // Count failures per video; after repeated failures the local file is deleted
                        HashMap failureCounts = VideoPlayerActivityV5.getPlayFailureCounts(VideoPlayerActivityV5.this);
                        Video video = VideoPlayerActivityV5.this.currentVideo;
                        Integer failCount = (Integer) failureCounts.get(video != null ? video.getId() : 0);
                        Integer newFailCount = (failCount == null ? Integer.valueOf(0) : failCount).intValue() + 1;
                        HashMap updatedCounts = VideoPlayerActivityV5.getPlayFailureCounts(VideoPlayerActivityV5.this);
                        Video playingVideo = VideoPlayerActivityV5.this.currentVideo;
                        updatedCounts.put(playingVideo != null ? playingVideo.getId() : 0, newFailCount);
                        if (newFailCount.intValue() >= 2) {
                            VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                            Video localVideo = VideoPlayerActivityV5.findLocalVideo(activity, activity.currentVideo);
                            if (localVideo != null) {
                                try {
                                    new File(localVideo.getLocalPath()).delete();
                                    HashMap resetCounts = VideoPlayerActivityV5.getPlayFailureCounts(VideoPlayerActivityV5.this);
                                    Video failedVideo = VideoPlayerActivityV5.this.currentVideo;
                                    resetCounts.put(failedVideo != null ? failedVideo.getId() : 0, 0);
                                    ToastUtil.show("\u6587\u4ef6\u9519\u8bef,\u8bf7\u91cd\u65b0\u4e0b\u8f7d~");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    VideoPlayerActivityV5.retryPlay(VideoPlayerActivityV5.this);
                }

                @Override
                public void onLoadingBegin() {
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, true);
                }

                @Override
                public void onLoadingEnd() {
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).start();
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                }

                @Override
                public void onPositionUpdate(long position) {
                    LogUtil.d("VideoPlayerActivityV5", "onPositionUpdate\uff1a" + position);
                    VideoPlayerActivityV5.this.updatePosition(position);
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                }

                @Override
                public void onPrepared() {
                    LogUtil.d("VideoPlayerActivityV5", "onPrepared");
                    if (VideoPlayerActivityV5.this.currentVideo != null) {
                        Preferences.getInstance(AppContext.getApplication()).setLastPlayVideoId(VideoPlayerActivityV5.this.currentVideo.getId());
                        EventBus.getDefault().post(new VideoPlayStartEvent(VideoPlayerActivityV5.this.currentVideo.getId()));
                    }
                    VideoPlayerActivityV5.setBuffering(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.enableControls(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.updatePlayButton(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.this.adjustVideoLayout();
                    VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).setMax(100);
                    AttributionSdk.getAttributionManger().trackOnce("play_callback");
                    VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                    VideoPlayerActivityV5.startPlayTimeTracking(VideoPlayerActivityV5.this);
                    if (User.isVip()) {
                        Preferences.getInstance(VideoPlayerActivityV5.this.mActivity).incrementVipVideoPlayCount();
                        if (Preferences.getInstance(VideoPlayerActivityV5.this.mActivity).getVipVideoPlayCount()
                                == ConfigUtils.INSTANCE.getIntConfig("vc_scp_albums", -1)) {
                            EventBus.getDefault().post(new LogoutEvent());
                        }
                    }
                    VideoPlayerActivityV5.loadSubtitles(VideoPlayerActivityV5.this);
                    // The portrait line list under the video shows the chosen subtitle's lines.
                    VideoPlayerActivityV5.this.selectDefaultSubtitle();
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                    try {
                        Video video = VideoPlayerActivityV5.this.currentVideo;
                        if (video != null) {
                            Album album = VideoPlayerActivityV5.currentAlbum;
                            if (album != null) {
                                video.setAlbumId(album.getId());
                                VideoPlayerActivityV5.currentAlbum.saveDb();
                            } else if (video.getAlbumId() != 0) {
                                ((Album) LocalDatabaseHelper.getHelper().getAlbumsDao()
                                        .queryForId(VideoPlayerActivityV5.this.currentVideo.getAlbumId())).saveDb();
                            }
                            VideoPlayerActivityV5.this.currentVideo.saveDb();
                            EventBus.getDefault().post(new PlayHistoryEvent());
                            EventBus.getDefault().post(new AlbumHistoryEvent());
                        }
                    } catch (Exception e) {}
                }

                @Override
                public void onStateChanged(int state) {
                    LogUtil.d("VideoPlayerActivityV5", "onStateChanged:" + state);
                    if (state == 3) {
                        VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).start();
                    } else if (state == 4) {
                        VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                    }
                }

                @Override
                public void onInfo(InfoBean bean) {}
            });
        }
    }

    /**
     * A null url shows the error view and stops the loading indicator. In that case isSourceSwitch
     * keeps its previous value. Otherwise the flag is stored before startPlayback runs.
     */
    public final void playWithUrl(String name, String url, boolean isSourceSwitch) {
        if (url == null) {
            showErrorView();
            setPlayerLoading(false);
            return;
        }
        this.isSourceSwitch = isSourceSwitch;
        startPlayback(name, url);
    }

    public final void showVerticalControls() {
        controlLayout.setVisibility(View.VISIBLE);
        verticalOperationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Steps through the word cards from wordCardIndex and shows the first one that has finish_show
     * set. Cards that are null or lack finish_show are skipped by recursing, so the depth grows
     * with the run of skipped cards. The index moves past a card before it is shown, so the next
     * call starts at the card after it. Every stop ends in onWordCardsFinished(): auto-play off,
     * cards disabled, a null or empty list, or the index past the end. The one exception is a card
     * already on screen, which returns without finishing.
     */
    public final void showNextWordCard() {
        if (!wordCardAutoPlay) {
            onWordCardsFinished();
            return;
        }
        // This check comes after the auto-play check, so a card that is already showing is left in
        // place and the finish callback is not fired twice.
        if (isWordCardShowing) {
            return;
        }
        if (isWordCardDisabled) {
            onWordCardsFinished();
            return;
        }
        List list = wordCards;
        if (list != null && list.size() != 0) {
            if (wordCardIndex >= wordCards.size()) {
                onWordCardsFinished();
                return;
            }
            WordCard card = (WordCard) wordCards.get(wordCardIndex);
            if (card != null && card.getFinish_show()) {
                wordCardIndex++;
                // Playback is paused before the card is shown. The small view is paused directly
                // and its play icons are swapped to the paused look by hand. The full-screen view
                // goes through pausePlayer().
                if (isSmallScreenMode()) {
                    if (smallVideoView.isPlaying()) {
                        smallVideoView.pause();
                        playButton.setImageResource(R.drawable.player_play_vertical_small);
                        smallPlayStatusButton.setImageResource(R.drawable.player_play_vertical_background);
                    }
                } else if (videoView.isPlaying()) {
                    pausePlayer();
                }
                showWordCard(card, true);
            } else {
                // Skip this card and try the next one
                wordCardIndex++;
                showNextWordCard();
            }
            return;
        }
        onWordCardsFinished();
    }

    /**
     * Looks up views and wires listeners for both players. Everything for the vertical small
     * player is set up only when the network is not restricted. The full-screen player, its
     * controls and the Aliyun player are set up in every case.
     */
    public final void initSmallPlayer() {
        if (!isNetworkRestricted()) {
            // Tapping the vertical video toggles pause and resume. Taps are ignored while the blur
            // panel is visible.
            coverView = findViewById(R.id.video_vertical_view);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoPlayerActivityV5.getBlurPanel(VideoPlayerActivityV5.this) != null
                            && VideoPlayerActivityV5.getBlurPanel(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        return;
                    }
                    if (!VideoPlayerActivityV5.this.isPaused) {
                        VideoPlayerActivityV5.pauseVideo(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.resumeVideo(VideoPlayerActivityV5.this);
                    }
                }
            });
            loadingBarVertical = (ProgressBar) findViewById(R.id.pbar_network_error_loading_small);
            this.smallVideoView = (SmallAliVideoView) findViewById(R.id.small_videoView);
            smallVideoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getVideoServer());
            fullScreenButton = (ImageView) findViewById(R.id.video_player_full_screen);
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is resumed before switching to full screen.
                    VideoPlayerActivityV5.resumeVideo(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.this.switchToLandscape();
                }
            });
            albumNameText = (TextView) findViewById(R.id.player_vertical_video_name);
            prevText = (TextView) findViewById(R.id.player_vertical_album_name);
            episodesRecycler = (RecyclerView) findViewById(R.id.player_vertical_episodes);
            episodesLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            episodesAdapter = new PlayerEpisodesAdapter();
            episodesRecycler.setAdapter(episodesAdapter);
            episodesRecycler.setLayoutManager(episodesLayoutManager);
            episodesAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, Object item, int currentIndex, int realIndex) {
                    Video data = (Video) item;
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);
                    if (data != null) {
                        TrackParams trackParams = TrackParams.INSTANCE;
                        TrackSdk.onEvent("function_click",
                                "choose",
                                String.valueOf(realIndex + 1),
                                "video_" + data.getId() + "_" + trackParams.truncate(data.getName()),
                                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                                VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this), null);
                    }
                    VideoPlayerActivityV5.clearTrackState();
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    VideoPlayerActivityV5.playEpisode(activity, activity.episodesAdapter,
                            VideoPlayerActivityV5.this.episodesLayoutManager, realIndex, v);
                }
            });
            lineList = (RecyclerView) findViewById(R.id.player_line_list);
            lineLayoutManager = new LinearLayoutManager(mActivity);
            smoothScroller = new LinearSmoothScroller(this) {
                //代表滑到最顶部
                @Override
                public int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            lineAdapter = new PlayerLineAdapter();
            lineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        // Idle.
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (VideoPlayerActivityV5.this.isUserScrollingLines) {
                                VideoPlayerActivityV5.scrollToSelectedLine(VideoPlayerActivityV5.this);
                            }
                            break;
                        // Touch scroll.
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            VideoPlayerActivityV5.setUserScrollingLines(VideoPlayerActivityV5.this, true);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
            lineAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, Object item, int currentIndex, int realIndex) {
                    SrtRow data = (SrtRow) item;
                    if (isDlnaPlaybackActive()) {
                        // 投屏中，提示退出投屏
                        ToastUtil.showCenterToastRes(R.string.please_quit_dlna);
                        return;
                    }
                    VideoPlayerActivityV5.restoreLineReread(VideoPlayerActivityV5.this);
                    // 更新点击的字或词
                    VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).setSelectedPosition(realIndex);
                    VideoPlayerActivityV5.setSpeedIndex(VideoPlayerActivityV5.this, realIndex);
                    // 播放对应时间的句子
                    smallVideoView.seekTo(data.startTime);
                    if (VideoPlayerActivityV5.isLoading(VideoPlayerActivityV5.this)
                            && VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).scrollToCurrentLine();
                    }
                }
            });
            lineAdapter.setWordListener(new ItemFilter() {
                @Override
                public boolean filterItem(String text) {
                    VideoPlayerActivityV5.lookUpWord(VideoPlayerActivityV5.this, text);
                    return true;
                }
            });
            lineAdapter.setPlayListener(new PlaybackListener() {
                @Override
                public void seekTo(long time) {
                    // The reread flag is set before the seek and the function view is switched
                    // into reread mode after it.
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);
                    if (currentVideo != null) {
                        String label = "1_" + (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this) ? "1" : "0");
                        TrackParams trackParams = TrackParams.INSTANCE;
                        TrackSdk.onEvent("function_video",
                                "caption.repeat.click",
                                label,
                                "video_" + currentVideo.getId() + "_" + trackParams.truncate(currentVideo.getName()),
                                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                                VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getSentence(), null);
                    }
                    VideoPlayerActivityV5.setSentenceRereading(VideoPlayerActivityV5.this, true);
                    smallVideoView.seekTo(time);
                    if (VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setPlayerLineReread(true);
                    }
                }

                @Override
                public boolean isPlaying() {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    return !VideoPlayerActivityV5.isValidUrl(activity,
                            activity.getResources().getString(R.string.dlna_exit_other_text));
                }

                @Override
                public void onStop() {
                    VideoPlayerActivityV5.onCaptionRepeatClick(VideoPlayerActivityV5.this);
                }
            });
            lineList.setAdapter(lineAdapter);
            lineList.setLayoutManager(lineLayoutManager);
            scaleLayout = (LinearLayout) findViewById(R.id.video_player_scale_layout);
            scaleImage = (ImageView) findViewById(R.id.video_player_scale);
            scaleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoPlayerActivityV5.getFunctionPanel(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        VideoPlayerActivityV5.getScaleIconView(VideoPlayerActivityV5.this)
                                .setImageResource(R.drawable.player_line_reduce_background);
                        VideoPlayerActivityV5.getFunctionPanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getBottomControlLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getLineList(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    } else {
                        VideoPlayerActivityV5.getScaleIconView(VideoPlayerActivityV5.this)
                                .setImageResource(R.drawable.player_line_amplify_background);
                        VideoPlayerActivityV5.getFunctionPanel(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        VideoPlayerActivityV5.getBottomControlLayout(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        VideoPlayerActivityV5.getLineList(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                    }
                }
            });
            smallBackLayout = (LinearLayout) findViewById(R.id.ll_back_small);
            smallBackPlayLayout = findViewById(R.id.ll_back_play_small);
            smallDlnaEntry = (LinearLayout) findViewById(R.id.ll_dlna_small);
            smallDlnaEntry.setOnClickListener(this::onDlnaClick);
            CommonTextView collectButton = (CommonTextView) findViewById(R.id.player_vertical_collection);
            verticalCollectButton = collectButton;
            if (collectionHidden) {
                collectButton.setVisibility(View.GONE);
            } else {
                collectButton.setVisibility(View.VISIBLE);
            }
            playButton = (ImageView) findViewById(R.id.video_player_play_btn);
            smallPlayStatusButton = (ImageView) findViewById(R.id.video_player_play_status_small);
            smallSeekBar = (MarkSeekBar) findViewById(R.id.video_player_progress_small);
            timeText = (TextView) findViewById(R.id.video_player_time_status_small);
            currentTimeText = (TextView) findViewById(R.id.video_player_current_time_small);
            smallTryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout_small);
            smallTryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text_small);
            smallTryWatchOpenVipButton = (CommonTextView) findViewById(R.id.video_try_watch_open_vip_small);
            smallTryWatchOpenVipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackSdk.onEvent("float", "trial.click", "open", null, null);
                    VideoPlayerActivityV5.openVipPage(VideoPlayerActivityV5.this, "trial");
                }
            });
            smallTryWatchCloseButton = (ImageView) findViewById(R.id.video_try_watch_close_small);
            smallTryWatchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackSdk.onEvent("float", "trial.click", "close", null, null);
                    VideoPlayerActivityV5.this.smallTryWatchLayout.setVisibility(View.GONE);
                }
            });
            landscapeMaskView = findViewById(R.id.clVipSmallView);
            payButtonSmall = findViewById(R.id.tvPay_small);
            controlLayout = (RelativeLayout) findViewById(R.id.controllerView_small);
            verticalOperationLayout = (RelativeLayout) findViewById(R.id.rl_operation_vertial);
            recommendPanel = (RelativeLayout) findViewById(R.id.player_vertical_recommond_layout);
            recommendRecycler = (RecyclerView) findViewById(R.id.player_recommond_list);
            functionPanel = (RelativeLayout) findViewById(R.id.player_vertical_line_layout);
            recommendAdapter = new VideoRecommondAdapter();
            // Four columns on large screens, two elsewhere.
            GridLayoutManager recommendLayoutManager = new GridLayoutManager(mActivity, DeviceUtils.isLargeScreen(mActivity) ? 4 : 2);
            recommendRecycler.setLayoutManager(recommendLayoutManager);
            recommendRecycler.setAdapter(recommendAdapter);
            recommendAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, Object item, int currentIndex, int realIndex) {
                    Album data = (Album) item;
                    // Albums of type 2 open AudiosActivity with the album in KEY_ALBUM. Any other
                    // type restarts this player with the album.
                    if (data.getType() == 2) {
                        Intent intent = new Intent(VideoPlayerActivityV5.this.mActivity,
                                AudiosActivity.class);
                        intent.putExtra("KEY_ALBUM", data);
                        startActivity(intent);
                    } else {
                        VideoPlayerActivityV5.startWithAlbum(VideoPlayerActivityV5.this.mActivity, data);
                    }
                }
            });
            bottomControlLayout = (LinearLayout) findViewById(R.id.video_player_bottom_controll);
            beforeLineButton = (ImageView) findViewById(R.id.video_player_before_line);
            beforeLineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List list = VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).getLines();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    int position = VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).getSelectedPosition();
                    int i = position - 1;
                    if (i >= 0 && i < list.size()) {
                        SrtRow srtRow = (SrtRow) list.get(i);
                        if (srtRow != null) {
                            if (VideoPlayerActivityV5.isLoading(VideoPlayerActivityV5.this)) {
                                SrtRow oldRow = (SrtRow) list.get(position);
                                if (oldRow != null) {
                                    oldRow.setExpanded(false);
                                }
                                VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).setSelectedPosition(i);
                                VideoPlayerActivityV5.setSpeedIndex(VideoPlayerActivityV5.this, i);
                            } else if (VideoPlayerActivityV5.getCasting(VideoPlayerActivityV5.this)) {
                                // startTime is in milliseconds, and this mode seeks in whole
                                // seconds. A row at 65400 ms becomes 65 s.
                                VideoPlayerActivityV5.seekToSeconds(VideoPlayerActivityV5.this, srtRow.startTime / 1000L);
                            } else {
                                smallVideoView.seekTo(srtRow.startTime);
                            }
                            if (VideoPlayerActivityV5.isLoading(VideoPlayerActivityV5.this)
                                    && VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this) != null) {
                                VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).scrollToCurrentLine();
                            }
                        }
                    }
                }
            });
            VerticalPlayerFunctionView foundFunctionView = (VerticalPlayerFunctionView) findViewById(R.id.ll_vertical_player_function);
            functionView = foundFunctionView;
            // The line views are bound only when the function view, the list and the adapter all
            // exist.
            if (foundFunctionView != null && lineList != null && lineAdapter != null) {
                foundFunctionView.bindLineViews(lineList, lineAdapter);
            }
            // Only the speed, source and subtitle callbacks act. The subtitle is applied before
            // the display is refreshed.
            functionView.setOnPlayMoreListener(new VideoPlayerListener() {
                @Override
                public void onShareWechat() {
                }

                @Override
                public void onShareMoments() {

                }

                @Override
                public void onPrecisionLearningChanged(Boolean enabled) {

                }

                @Override
                public void onSpeedChanged(TripeSpeed info, int position) {
                    VideoPlayerActivityV5.applySpeedChange(VideoPlayerActivityV5.this, position, info.getValue(), info.getName());
                }

                @Override
                public void onCopyLink() {

                }

                @Override
                public void onNoSubtitleChanged(Boolean enabled) {

                }

                @Override
                public void onPlayModeChanged(int playMode) {

                }

                @Override
                public void onReport() {

                }

                @Override
                public void onSourceChanged(VideoSource info) {
                    VideoPlayerActivityV5.switchSource(VideoPlayerActivityV5.this, info);
                }

                @Override
                public void onSubtitleChanged(Subtitle info) {
                    VideoPlayerActivityV5.applySubtitle(VideoPlayerActivityV5.this, info.getName());
                    VideoPlayerActivityV5.this.updateSubtitleButton();
                }

                @Override
                public void onFindSubtitleChanged(Boolean enabled) {

                }

                @Override
                public void onWordCardChanged(Boolean enabled) {

                }
            });
            nextLineButton = (ImageView) findViewById(R.id.video_player_next_line);
            nextLineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List list = VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).getLines();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    int curPosition = VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).getSelectedPosition();
                    int i = curPosition + 1;
                    if (i >= 0 && i < list.size()) {
                        SrtRow srtRow = (SrtRow) list.get(i);
                        if (srtRow != null) {
                            if (VideoPlayerActivityV5.isLoading(VideoPlayerActivityV5.this)) {
                                SrtRow oldRow = (SrtRow) list.get(curPosition);
                                if (oldRow != null) {
                                    oldRow.setExpanded(false);
                                }
                                VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).setSelectedPosition(i);
                                VideoPlayerActivityV5.setSpeedIndex(VideoPlayerActivityV5.this, i);
                            } else if (VideoPlayerActivityV5.getCasting(VideoPlayerActivityV5.this)) {
                                // The division truncates, so one second is added. A row starting
                                // at 65400 ms seeks to 66 s, while the previous-line button seeks
                                // the same row to 65 s.
                                VideoPlayerActivityV5.seekToSeconds(VideoPlayerActivityV5.this, srtRow.startTime / 1000L + 1L);
                            } else {
                                smallVideoView.seekTo(srtRow.startTime);
                            }
                            if (VideoPlayerActivityV5.isLoading(VideoPlayerActivityV5.this)
                                    && VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this) != null) {
                                VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).scrollToCurrentLine();
                            }
                        }
                    }
                }
            });
            verticalMaskUnlock = (ImageView) findViewById(R.id.background_mask_unlock_vertical);
            verticalMaskUnlock.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return unlockToAudio();
                }
            });
            moreLayout = (LinearLayout) findViewById(R.id.ll_more_small);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.debounceClick(view);
                    TrackSdk.onEvent("function_video", "player.settig.click", null, null, null,
                            VideoPlayerActivityV5.this.getOrientationLabel(), "");
                    // The dialog always gets a list, empty when there is no play info or no srt
                    // sources. The video id is 0 when nothing is playing.
                    List<VideoSource> listData = playInfo != null ? playInfo.getSrt_sources() : null;
                    if (listData == null) {
                        listData = new ArrayList<>();
                    }
                    // A new dialog is built and stored on every click. The listener is then
                    // attached to that stored instance before it is shown.
                    VideoPlayerActivityV5.setMoreDialog(VideoPlayerActivityV5.this,
                            new PlayerMoreDialog(currentVideo != null ? currentVideo.getId() : 0,
                                    VideoPlayerActivityV5.this.selectedSpeedIndex,
                                    VideoPlayerActivityV5.getPrecisionLearningStatus(VideoPlayerActivityV5.this),
                                    VideoPlayerActivityV5.this.subtitleMode,
                                    listData));
                    // The dialog reuses the player listener interface to carry menu actions.
                    // Sharing passes false for WeChat and true for Moments.
                    VideoPlayerActivityV5.getMoreDialog(VideoPlayerActivityV5.this).setShareListener(new VideoPlayerListener() {
                        @Override
                        public void onShareWechat() {
                            VideoPlayerActivityV5.shareVideo(VideoPlayerActivityV5.this, false);
                        }

                        @Override
                        public void onShareMoments() {
                            VideoPlayerActivityV5.shareVideo(VideoPlayerActivityV5.this, true);
                        }

                        @Override
                        public void onPrecisionLearningChanged(Boolean enabled) {
                            setRefinement(enabled);
                        }

                        @Override
                        public void onSpeedChanged(TripeSpeed info, int position) {
                            VideoPlayerActivityV5.applySpeedChange(VideoPlayerActivityV5.this, position, info.getValue(), info.getName());
                        }

                        @Override
                        public void onCopyLink() {
                            copyShareLink();
                        }

                        @Override
                        public void onNoSubtitleChanged(Boolean enabled) {

                        }

                        @Override
                        public void onPlayModeChanged(int playMode) {
                            changePlayMode(playMode);
                        }

                        @Override
                        public void onReport() {
                            reportVideo("其它");
                        }

                        @Override
                        public void onSourceChanged(VideoSource info) {
                            VideoPlayerActivityV5.switchSource(VideoPlayerActivityV5.this, info);
                        }

                        @Override
                        public void onSubtitleChanged(Subtitle info) {

                        }

                        @Override
                        public void onFindSubtitleChanged(Boolean enabled) {

                        }

                        @Override
                        public void onWordCardChanged(Boolean enabled) {
                            setVCardEnabled(enabled);
                        }
                    });
                    VideoPlayerActivityV5.getMoreDialog(VideoPlayerActivityV5.this)
                            .show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(),
                                    "PlayerMoreDialog");
                }
            });
            wordCardViewSmall = findViewById(R.id.wordCardView_small);
            wordCardContentSmall = (LinearLayout) findViewById(R.id.word_card_content_small);
            skipSmall = (ImageView) findViewById(R.id.word_card_skip_small);
            wordCardIconSmall = (ImageView) findViewById(R.id.iv_word_card_small);
            wordSmall = (TextView) findViewById(R.id.tv_word_small);
            translateWordSmall = (TextView) findViewById(R.id.tv_translate_word_small);
            vipBackSmall = (LinearLayout) findViewById(R.id.ll_vip_back_small);
            albumLayout = (LinearLayout) findViewById(R.id.album_layout);
            audioPanelLandscapeAlt = findViewById(R.id.audio_panel_landscape_alt);
            overlayViewVertical = findViewById(R.id.overlay_view_vertical);
            portraitCacheLayout = (LinearLayout) findViewById(R.id.portrait_cache_layout);
            verticalControlLayout = (LinearLayout) findViewById(R.id.vertical_control_layout);
        }
        // Read on every init. This value decides whether showNextWordCard shows cards at all.
        wordCardAutoPlay = Preferences.getInstance(AppContext.getApplication()).isWordCardStatus();
        loadingBar = (ProgressBar) findViewById(R.id.pbar_network_error_loading);
        this.videoView = (AliVideoView) findViewById(R.id.videoView);
        videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getVideoServer());
        videoView.setQueryWordListener(new ItemFilter() {
            @Override
            public boolean filterItem(String text) {
                if (VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                    return false;
                }
                VideoPlayerActivityV5.lookUpWord(VideoPlayerActivityV5.this, text);
                return true;
            }
        });
        aiButtonVideo = (ImageView) findViewById(R.id.video_ai_btn);
        aiButtonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.debounceClick(view);
                String sentence = VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getSentence();
                boolean openStatus = Preferences.getInstance(AppContext.getApplication()).isFindSubtitleStatus();
                // The current sentence is only used when subtitle finding is on and a sentence
                // exists. Otherwise the sentence is looked up around the seek-bar position first,
                // and the chat opens from the callback.
                if (!openStatus || TextUtils.isEmpty(sentence)) {
                    // The start point is taken from the seek bar's percentage of the duration. A
                    // duration of 200000 with progress 25 gives 50000. The result is cast through
                    // int.
                    long startProgress = (int) ((VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getDuration()
                            * VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).getProgress() * 1.0f) / 100.0f);
                    VideoPlayerActivityV5.loadSubtitle(VideoPlayerActivityV5.this, startProgress, new RecordProgressListener() {
                        @Override
                        public void onRecordProgress(String sentence, long startProgress, long endProgress) {
                            VideoPlayerActivityV5.showAiChat(VideoPlayerActivityV5.this, sentence);
                        }
                    });
                } else {
                    VideoPlayerActivityV5.showAiChat(VideoPlayerActivityV5.this, sentence);
                }
            }
        });
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        backLayout2 = (LinearLayout) findViewById(R.id.ll_vip_back);
        backPlayLayout = findViewById(R.id.ll_back_play);
        dlnaEntry = (LinearLayout) findViewById(R.id.ll_dlna);
        collectButton2 = (LinearLayout) findViewById(R.id.ll_collection);
        collectionSwitch = (ImageView) findViewById(R.id.collection_switch);
        // Shown only when neither shouldHideCollection() nor the static collectionHidden asks to
        // hide it.
        if (!shouldHideCollection() && !collectionHidden) {
            collectButton2.setVisibility(View.VISIBLE);
        } else {
            collectButton2.setVisibility(View.GONE);
        }
        vipLayout = (LinearLayout) findViewById(R.id.ll_vip);
        // The VIP entry is hidden for VIP users and shown to everyone else.
        if (User.isVip()) {
            vipLayout.setVisibility(View.GONE);
        } else {
            vipLayout.setVisibility(View.VISIBLE);
        }
        playPauseLayout = (LinearLayout) findViewById(R.id.video_play_and_pause_layout);
        moreLayout2 = (LinearLayout) findViewById(R.id.ll_more);
        playStatusButton = (ImageView) findViewById(R.id.video_player_play_status);
        progressSeekBar = (MarkSeekBar) findViewById(R.id.video_player_progress);
        durationText = (TextView) findViewById(R.id.video_player_time_status);
        currentTimeText2 = (TextView) findViewById(R.id.video_player_current_time);
        moreLayoutLock = (LinearLayout) findViewById(R.id.ll_video_player_lock);
        lockView = findViewById(R.id.lock_container);
        lockOverlay = findViewById(R.id.video_view_touch);
        controlsView = findViewById(R.id.popupwindow_bg);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        bottomPanel = (LinearLayout) findViewById(R.id.bottom_panel);
        bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar_layout);
        bottomBar5 = (LinearLayout) findViewById(R.id.bottom_bar5);
        tipView = findViewById(R.id.tip_view);
        sourceLayout = (LinearLayout) findViewById(R.id.source_layout);
        noticeLayout = (LinearLayout) findViewById(R.id.notice_layout);
        subtitleBar = (RelativeLayout) findViewById(R.id.video_subtitle_more_layout);
        subtitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayerActivityV5.getMoreRereadIcon(VideoPlayerActivityV5.this).setSelected(false);
                VideoPlayerActivityV5.this.subtitleBar.setVisibility(View.GONE);
                VideoPlayerActivityV5.setMoreShown(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.restoreLineReread(VideoPlayerActivityV5.this);
            }
        });
        sentenceRereadLayout = (RelativeLayout) findViewById(R.id.ll_sentence_reread);
        sentenceRereadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.debounceClick(view);
                if (VideoPlayerActivityV5.isSubtitlePanelShown(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.onCaptionRepeatClick(VideoPlayerActivityV5.this);
                } else {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    if (VideoPlayerActivityV5.isValidUrl(activity,
                            activity.getResources().getString(R.string.dlna_exit_other_text))) {
                        return;
                    }
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);
                    if (currentVideo != null) {
                        String label = "1_" + (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this) ? "1" : "0");
                        TrackParams trackParams = TrackParams.INSTANCE;
                        TrackSdk.onEvent("function_video",
                                "caption.repeat.click",
                                label,
                                "video_" + currentVideo.getId() + "_" + trackParams.truncate(currentVideo.getName()),
                                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                                VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getSentence(), null);
                    }
                    VideoPlayerActivityV5.getMoreRereadIcon(VideoPlayerActivityV5.this).setSelected(true);
                    // Only a completed video reloads its range. The start and end are stored
                    // first, then the view seeks to its start point and playback resumes, so the
                    // seek uses the new range.
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isCompleted()) {
                        VideoPlayerActivityV5 current = VideoPlayerActivityV5.this;
                        VideoPlayerActivityV5.loadSubtitle(current, VideoPlayerActivityV5.getVideoView(current).getStartAt(),
                                new RecordProgressListener() {
                            @Override
                            public void onRecordProgress(String sentence, long startProgress, long endProgress) {
                                VideoPlayerActivityV5.setSentenceStart(VideoPlayerActivityV5.this, startProgress);
                                VideoPlayerActivityV5.setSeekPosition(VideoPlayerActivityV5.this, endProgress);
                                VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this)
                                        .seekPlayback(VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getStartAt());
                                VideoPlayerActivityV5.onResumePlay(VideoPlayerActivityV5.this);
                            }
                        });
                    }
                }
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                VideoPlayerActivityV5.setMoreShown(activity, !VideoPlayerActivityV5.isSubtitlePanelShown(activity));
            }
        });

        sentenceCollectionLayout = (RelativeLayout) findViewById(R.id.ll_sentence_collection);
        sentenceCollectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.debounceClick(view);
                if (!Utility.isLoggedIn()) {
                    VideoPlayerActivityV5.startLogin(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.toggleSentenceCollection(VideoPlayerActivityV5.this);
                }
            }
        });
        moreCollectionIcon = (ImageView) findViewById(R.id.iv_more_collection);
        moreRereadIcon = (ImageView) findViewById(R.id.iv_more_reread);
        titleText = (TextView) findViewById(R.id.video_player_title);
        cardView = (CardView) findViewById(R.id.carControllerView);
        rootLayout = (ConstraintLayout) findViewById(R.id.motionLayout);
        // coverView is only looked up inside the same isNetworkRestricted() check at the top of
        // initSmallPlayer. This block must keep that guard. rootLayout and coverView are always
        // given opposite visibility.
        if (!isNetworkRestricted()) {
            if (isPlaybackRestricted()) {
                rootLayout.setVisibility(View.VISIBLE);
                coverView.setVisibility(View.GONE);
            } else {
                rootLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
            }
        }
        contentView = findViewById(R.id.clVipView);
        payButton = findViewById(R.id.tvPay);
        openImage = (ImageView) findViewById(R.id.iv_open);
        aiButton = (ImageView) findViewById(R.id.iv_open_small);
        loginLayout = (LinearLayout) findViewById(R.id.tvLogin_layout);
        loginText = (TextView) findViewById(R.id.tvLogin);
        landscapeWordCard = findViewById(R.id.wordCardView);
        wordCardContent = (LinearLayout) findViewById(R.id.word_card_content);
        wordCardSkipIcon = (ImageView) findViewById(R.id.word_card_skip);
        wordCardIcon = (ImageView) findViewById(R.id.iv_word_card);
        wordView = (TextView) findViewById(R.id.tv_word);
        translateWordView = (TextView) findViewById(R.id.tv_translate_word);

        //初始化阿里云播放器
        aliPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        // With auto-play on, the Aliyun player starts playback as soon as a source is prepared,
        // without a separate start call.
        aliPlayer.setAutoPlay(true);
        // 选集
        episodesLayout = (LinearLayout) findViewById(R.id.episodes_layout);
        albumListLayout = (LinearLayout) findViewById(R.id.ll_album_list);
        albumRecycler = (RecyclerView) findViewById(R.id.video_player_songlist);
        episodeLayout = (RelativeLayout) findViewById(R.id.episode_layout);
        setLoadingVisible(true);
        backgroundMaskView = findViewById(R.id.background_mask_view);
        dimView = findViewById(R.id.background_mask_view_vertical);
        backgroundMusicIcon = (ImageView) findViewById(R.id.background_music_icon);
        backgroundMaskUnlock = (ImageView) findViewById(R.id.background_mask_unlock);
        tryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout);
        tryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text);
        tryWatchOpenVipButton = (CommonTextView) findViewById(R.id.video_try_watch_open_vip);
        // These mirror the small try-watch buttons and send the same tracking events.
        tryWatchOpenVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackSdk.onEvent("float", "trial.click", "open", null, null);
                VideoPlayerActivityV5.openVipPage(VideoPlayerActivityV5.this, "trial");
            }
        });
        tryWatchCloseButton = (ImageView) findViewById(R.id.video_try_watch_close);
        tryWatchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackSdk.onEvent("float", "trial.click", "close", null, null);
                VideoPlayerActivityV5.getCardLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
            }
        });
        beforeLineHorizontal = (ImageView) findViewById(R.id.video_player_before_line_horizontal);
        nextLineHorizontal = (ImageView) findViewById(R.id.video_player_next_line_horizontal);
        precisionWarn = (TextView) findViewById(R.id.video_precision_learning_warn);
        precisionWarnSmall = (TextView) findViewById(R.id.video_precision_learning_warn_small);
        blurPanel = findViewById(R.id.precision_blurview);
        overlayView = findViewById(R.id.overlay_view);
    }

    public final void onSubtitleReady(String language, String path) {
        // An empty path stops playback and resets the play state, and no subtitle is loaded.
        if (TextUtils.isEmpty(path)) {
            stopPlay();
            updatePlayState(false);
            return;
        }
        try {
            currentUrl = path;
            Video video = currentVideo;
            if (video != null) {
                videoView.setSubBgUrl(video.getSubTitleBgUrl());
            }
            loadSubtitle(language, path, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            exitPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 展示词卡
     */
    public final void showWordCard(WordCard card, boolean showIcon) {
        // Text is cleared and faded in before the card shows, so the previous card's words never
        // appear on the new card.
        if (isVerticalLayout()) {
            wordSmall.setText("");
            ViewAnimUtils.fadeIn(wordSmall, 500);
            translateWordSmall.setText("");
            ViewAnimUtils.fadeIn(translateWordSmall, 500);
        } else {
            wordView.setText("");
            ViewAnimUtils.fadeIn(wordView, 500);
            translateWordView.setText("");
            ViewAnimUtils.fadeIn(translateWordView, 500);
        }
        String image = card.getImage();
        String text = card.getText();
        String translateText = card.getTranslate_text();
        String audioUrl = card.getAudio_url();
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.loadImageWithPlaceholderRes(image, isVerticalLayout() ? wordCardIconSmall : wordCardIcon, true,
                    com.lorvevia.ergedd.R.drawable.word_card_default);
        }
        if (isVerticalLayout()) {
            if (showIcon) {
                skipSmall.setVisibility(View.VISIBLE);
            } else {
                skipSmall.setVisibility(View.GONE);
            }
            wordCardViewSmall.setVisibility(View.VISIBLE);
            controlLayout.setVisibility(View.GONE);
            verticalOperationLayout.setVisibility(View.GONE);
        } else {
            if (showIcon) {
                wordCardSkipIcon.setVisibility(View.VISIBLE);
            } else {
                wordCardSkipIcon.setVisibility(View.GONE);
            }
            landscapeWordCard.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
        }
        // Card content is filled in 1000 ms after the card view becomes visible, on the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> showWordCard(text, translateText, card, audioUrl, showIcon), 1000L);
    }

    /**
     * 根据播放时间显示词卡
     *
     * @param ms 毫秒
     */
    public final void onPlaybackProgress(long ms) {
        // Word cards pop up only while wordCardEnabled is set and firstFrameShown is not.
        if (!wordCardEnabled)
            return;

        if (firstFrameShown) {
            return;
        }

        // 词卡为空
        List list = wordCards;
        if (list == null || list.size() == 0)
            return;
        // 时间不合法
        if (ms <= 0L)
            return;

        // 当前时间 单位：秒
        long currentTime = ms / 1000L;
        // 视频跳转时，允许播放之前的词卡
        if (currentTime - lastPlayPosition > 1L) {
            isCastMode = false;
        }
        // 遍历每一个词卡，检查当前时间是否需要播放词卡
        for (int i = 0; i < wordCards.size(); i++) {
            WordCard word = (WordCard) wordCards.get(i);
            if (word != null) {
                // Card start_at_ms is scaled by 1000 before comparing with ms, so a card fires
                // during the 1000 ms after that point. For example, start 12 fires for ms 12001 to
                // 13000, and ms 12000 itself does not match.
                double offset = ms - word.getStart_at_ms() * 1000.0;
                // 用isCastMode避免同一个词卡反复展示
                if (offset > 0.0 && offset <= 1000.0 && !isCastMode) {
                    isCastMode = true;
                    lastPlayPosition = currentTime;
                    // 暂停播放，并弹出词卡
                    if (isVerticalLayout()) {
                        if (smallVideoView.isPlaying()) {
                            smallVideoView.pause();
                            playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                            smallPlayStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                        }
                    } else if (videoView.isPlaying()) {
                        pausePlayback();
                    }

                    showWordCard(word, false);
                    return;
                }
            }
        }
    }

    public final boolean isPlaybackRestricted() {
        return Preferences.getInstance(AppContext.getApplication()).isPlayShowChildMode() || isWordModeOn() || isPreviewUnlocked;
    }

    public final void loadVideo(Video video) {
        resetPlayer();

        Album album = currentAlbum;
        int id;
        if (album != null) {
            id = album.getId();
        } else if (video != null) {
            id = video.getAlbumId();
        } else {
            id = 0;
        }
        loadCollectionStatus();
        // The trial check applies only when the user is not VIP and the album is not free. On top
        // of that, DLNA must be inactive, or forceTrial must override it.
        if (!User.isVip() && !Utility.isAlbumFree(id) && (!dlnaActive || forceTrial)) {
            int freeDuration = video.getFree_duration();
            freeWatchLimitSec = freeDuration;
            // A negative free_duration hides every trial and notice panel, so playback goes on
            // with no limit shown.
            if (freeDuration < 0) {
                if (isVerticalLayout()) {
                    landscapeMaskView.setVisibility(View.GONE);
                    resetPortraitPanels();
                    smallTryWatchLayout.setVisibility(View.GONE);
                }
                contentView.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                tryWatchLayout.setVisibility(View.GONE);
            } else {
                // Zero free seconds means no trial at all. The VIP page is shown and the method
                // returns before any seek or play request.
                if (freeDuration == 0) {
                    // Name and recommendations are filled only on non-large screens with no
                    // restriction mode active. The VIP page is shown in either case.
                    if (!isNetworkRestricted() && !isPlaybackRestricted()) {
                        Album albumForName = currentAlbum;
                        String albumName;
                        if (albumForName != null) {
                            albumName = albumForName.getName();
                        } else {
                            albumName = "";
                        }
                        String videoName = video.getName();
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
                        loadRecommendations();
                    }
                    setLoadingVisible(false);
                    showVipPage();
                    return;
                }
                // 试看提示
                if (isVerticalLayout()) {
                    landscapeMaskView.setVisibility(View.GONE);
                    resetPortraitPanels();
                    smallTryWatchLayout.setVisibility(View.VISIBLE);
                    smallTryWatchText.setText(FormatUtils.formatWatchHint(freeWatchLimitSec));
                }
                contentView.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                tryWatchLayout.setVisibility(View.VISIBLE);
                tryWatchText.setText(FormatUtils.formatWatchHint(freeWatchLimitSec));
                TrackSdk.onEvent("float", "trial.show", null, null, null);
            }
        } else {
            if (isVerticalLayout()) {
                landscapeMaskView.setVisibility(View.GONE);
                resetPortraitPanels();
                smallTryWatchLayout.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            tryWatchLayout.setVisibility(View.GONE);
        }

        if (video != null && !video.isFakeData()) {
            scrollToCurrentItem();

            // 检查是否指定了自定义播放进度
            if (playbackSpeed2 > 0.0F) {
                if (isVerticalLayout()) {
                    smallVideoView.seekTo((long) (playbackSpeed2 * 1000.0F));
                } else {
                    videoView.seekPlayback((long) (playbackSpeed2 * 1000.0F));
                }
            } else {
                // 调整观看进度
                List list = queryReportInfos(video.getId(), id);
                if (list != null && list.size() > 0) {
                    VideoReportInfo reportInfo = (VideoReportInfo) list.get(0);
                    if (reportInfo != null) {
                        long duration = (long) video.getDuration();
                        long playAt = reportInfo.getPlay_at();
                        if (playAt > 0L && playAt < duration) {
                            if (isVerticalLayout()) {
                                smallVideoView.seekTo(playAt * 1000L);
                            } else {
                                videoView.seekPlayback(playAt * 1000L);
                            }
                        }
                    }
                }
            }

            if (isAutoPlay2) {
                resetIdleTimer();
            }

            // With no network, only a cached local copy can play. Otherwise loading is hidden, a
            // toast is shown and no play info is requested.
            if (!Utility.isNetworkAvailable(this) && !Utility.isWifiConnected(this)) {
                Video localVideo = findLocalVideo(currentVideo);
                if (localVideo != null && localVideo.isCached()) {
                    playLocalVideo(localVideo);
                    return;
                }
                hideLoading();
                ToastUtil.showNonEmptyCenterToastMsg("\u5f53\u524d\u65e0\u7f51\u7edc");
                return;
            }

            // Once the storage check returns false, videoCacheEnabled stays false and later loads
            // skip the check. An exception leaves the flag unchanged.
            if (videoCacheEnabled) {
                try {
                    videoCacheEnabled = CacheCleaner.ensureStorageSpace(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The loading flags are set before requestPlayInfo, so they are already true when its
            // result arrives.
            isLoading2 = true;
            setLoadingVisible(true);
            isDlnaPlaying = true;
            requestPlayInfo(video, id);
            return;
        }
        // A null or fake video stops playback instead of requesting play info.
        stopPlay();
        updatePlayState(false);
    }

    public final void addWordMarks(List list) {
        ArrayList<Mark> marks = new ArrayList<>();
        if (isVerticalLayout()) {
            for (WordCard word : (List<WordCard>) list) {
                if (word == null) continue;
                // A mark's position is start_at_ms scaled onto the seek bar range. For example,
                // start 30 with max 1000 and duration 120 gives 250.
                int left = (int) (Double.valueOf(word.getStart_at_ms()) * smallSeekBar.getMax() / currentVideo.getDuration());
                marks.add(new Mark(left));
            }
            // With wordCardEnabled off the marks replace the existing ones and the bar is
            // redrawn; with it on they are appended.
            if (!wordCardEnabled) {
                smallSeekBar.setmMarks(marks);
                smallSeekBar.redraw();
            } else {
                smallSeekBar.addMarks(marks);
            }
        }
        for (WordCard word : (List<WordCard>) list) {
            if (word == null) continue;
            int left = (int) (Double.valueOf(word.getStart_at_ms()) * progressSeekBar.getMax() / currentVideo.getDuration());
            marks.add(new Mark(left));
        }
        if (!wordCardEnabled) {
            progressSeekBar.setmMarks(marks);
            progressSeekBar.redraw();
        } else {
            progressSeekBar.addMarks(marks);
        }
    }

    public final void clearLetsViewCallback() {
        // Exceptions while clearing the device are ignored.
        try {
            LetsViewManager.getInstance(AppContext.getApplication()).setDevice(null);
        } catch (Exception e) {
        }
    }

    public boolean isPlaybackDisabled() {
        return dlnaPlaying || isDialogShown || !isAutoPlay2;
    }

    public final void scheduleAutoHide() {
        // While isAutoHideScheduled is set, later calls post nothing, so at most one hide runs
        // from here.
        if (!isAutoHideScheduled && !isDestroyed) {
            isAutoHideScheduled = true;
            isAutoHideFired = true;
            // Controls hide 1500 ms after scheduling. The posted runnable is not guarded by
            // isDestroyed when it runs.
            new Handler(Looper.getMainLooper()).postDelayed(this::hideControls, 1500L);
        }
    }

    public final void showWordDialog(WordInterpretationData interpretationData, String word) {
        wordDialog = WordDialog.newInstance(interpretationData, isVerticalLayout());
        wordDialog.setOnCollctionWordListener(new PlayStateListener() {
            @Override
            public void onPlayStateChanged(boolean collected, String text, int position) {
                // Collecting a word needs a login. Without one startLogin runs and
                // the dialog is closed instead.
                if (!Utility.isLoggedIn()) {
                    startLogin(VideoPlayerActivityV5.this, false);
                    if (getWordDialog(VideoPlayerActivityV5.this) != null) {
                        getWordDialog(VideoPlayerActivityV5.this).dismiss();
                    }
                } else {
                    VideoPlayerActivityV5.this.toggleVideoCollection(collected, text, position);
                }
            }
        });
        wordDialog.setOnPlayAudioListener(new TextSelectListener() {
            @Override
            public void onTextSelected(String vocal) {
                // The album for tracking comes from currentAlbum first, then from the database by
                // the video's album id. If both fail, the name is "unknow" and the id is 0.
                Album album = VideoPlayerActivityV5.currentAlbum;
                String albumName;
                int id;
                if (album != null) {
                    albumName = album.getName();
                    id = VideoPlayerActivityV5.currentAlbum.getId();
                } else {
                    Video video = VideoPlayerActivityV5.this.currentVideo;
                    albumName = "unknow";
                    if (video != null) {
                        try {
                            Album videoAlbum = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao()
                                    .queryForId(VideoPlayerActivityV5.this.currentVideo.getAlbumId());
                            albumName = videoAlbum.getName();
                            id = videoAlbum.getId();
                        } catch (Exception e) {
                            id = 0;
                        }
                    } else {
                        id = 0;
                    }
                }
                TrackParams params = TrackParams.instance;
                TrackSdk.onEvent("function_click", "vcard.video.vocal.click",
                        "tab_" + params.getLevel() + "_" + params.truncate(params.getItemId()), word,
                        isPortraitMode(VideoPlayerActivityV5.this) ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                        "album_" + id + "_" + params.truncate(albumName), null);
                // The tracking event is sent even when vocal is empty, but audio plays only for a
                // non-empty vocal.
                if (!TextUtils.isEmpty(vocal)) {
                    VideoPlayerActivityV5.this.prepareSource(vocal, new SimpleCallback() {
                        @Override
                        public void onEvent() {
                        }
                    });
                }
            }
        });
        wordDialog.setOnDismissListener(new ValueSelectListener() {
            @Override
            public void onValueSelected(String url) {
                trackCloseClick(VideoPlayerActivityV5.this, url);
                // After closing, portrait resumes through the play button handler and landscape
                // through onDialogClosed.
                if (isPortraitMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.onPlayButtonClicked();
                } else {
                    onDialogClosed(VideoPlayerActivityV5.this);
                }
            }
        });
        wordDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "WordDialog");
    }

    /**
     * 关闭精细模式
     */
    public final void turnOffRefinement() {
        // This acts only while the refinement preference is on. It resets subtitleMode to 1 and
        // restores the layout.
        if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus()) {
            Preferences.getInstance(AppContext.getApplication()).setPrecisionLearningStatus(false);
            subtitleMode = 1;
            cancelSleepTimer();
            precisionWarnSmall.setVisibility(View.GONE);
            precisionWarn.setVisibility(View.GONE);
            adjustVideoLayout();
            // Without a current video the mode is still turned off, but no tracking event is sent.
            if (currentVideo == null) {
                return;
            }
            Album album = getAlbumOrDefault();
            int id = currentVideo.getId();
            TrackParams params = TrackParams.instance;
            TrackSdk.onEvent("function_video", "refinement", "off", "video_" + id + "_" + params.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()), getOrientationLabel(), "");
        }
    }

    public final boolean isWordModeOn() {
        return Preferences.getInstance(this).isMainPageShowChildMode();
    }

    public final void resetIdleTimer() {
        // Removing the pending message first keeps a single 40000 ms timer, restarted on every
        // call.
        networkHandler.removeMessages(0);
        networkHandler.sendEmptyMessageDelayed(0, 40000L);
    }

    public final void showWebDialog(String url) {
        webDialog = WebDialog.newInstance(url, isVerticalLayout());
        webDialog.setOnDismissListener(new ValueSelectListener() {
            @Override
            public void onValueSelected(String value) {
                trackCloseClick(VideoPlayerActivityV5.this, value);
                if (isPortraitMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.onPlayButtonClicked();
                } else {
                    onDialogClosed(VideoPlayerActivityV5.this);
                }
            }
        });
        webDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "WebDialog");
    }

    /**
     * 关闭无字幕提示
     */
    public final void dismissTipView() {
        if (Preferences.getInstance(AppContext.getApplication()).isNoSubtitleStatus()) {
            Preferences.getInstance(AppContext.getApplication()).setNoSubtitleStatus(false);
            blurPanel.setVisibility(View.GONE);
            updateSubtitleButton();
        }
    }

    public final boolean hasSrtSource(String sourceName) {
        // A missing play info or source list counts as no sources and returns false. Names must
        // match exactly.
        PlayInfo info = playInfo;
        List<VideoSource> sourceUrls;
        if (info != null) {
            sourceUrls = info.getSrt_sources();
        } else {
            sourceUrls = null;
        }
        if (sourceUrls == null) {
            sourceUrls = new ArrayList<>();
        }
        boolean found = false;
        if (sourceUrls != null && sourceUrls.size() > 0) {
            for (int i = 0; i < sourceUrls.size(); i++) {
                VideoSource videoUrl = sourceUrls.get(i);
                if (videoUrl != null) {
                    String name = videoUrl.getName();
                    if (!TextUtils.isEmpty(name) && name.equals(sourceName)) {
                        return true;
                    }
                }
            }
        }
        return found;
    }

    public final boolean dismissOverlays() {
        // At most one layer closes per call: currentPopup first, then the web popup. The return
        // value tells the caller whether anything was closed.
        PlayStateController popup = currentPopup;
        boolean dismissed = true;
        if (popup != null && popup.isShowing()) {
            currentPopup.dismiss();
            currentPopup = null;
        } else {
            VideoAiChatPopup webPopupView = currentWebPopup;
            if (webPopupView != null && webPopupView.isPopupShowing()) {
                // currentWebPopup is hidden but kept, so it can be shown again.
                currentWebPopup.hidePopup();
            } else {
                dismissed = false;
            }
        }
        return dismissed;
    }

    /**
     * 用有道词典查词
     *
     * @param text 要翻译的文字
     */
    public final void showYoudaoWord(String text) {
        showWebDialog("https://www.youdao.com/result?word=" + text + "&lang=en");
    }

    public final void togglePlayPause() {
        // When the trial is over and free time is zero, this restarts the current episode instead
        // of resuming.
        if (isPlaybackLimited && freeWatchLimitSec == 0) {
            stopPlay();
            playCurrentEpisode();
        } else if (isVerticalLayout()) {
            // Portrait resumes only from a paused state with no word card, mask or word dialog
            // visible.
            if (smallVideoView.isPaused() && wordCardViewSmall.getVisibility() != View.VISIBLE
                    && landscapeMaskView.getVisibility() != View.VISIBLE) {
                if (wordDialog == null || !wordDialog.isVisible()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    smallVideoView.start();
                    playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    smallPlayStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                }
            }
        } else if (videoView.isCompleted() && landscapeWordCard.getVisibility() != View.VISIBLE
                && contentView.getVisibility() != View.VISIBLE) {
            if (wordDialog == null || !wordDialog.isVisible()) {
                VideoAiChatPopup webPopupView = currentWebPopup;
                // Landscape resumes only when a web popup exists and is hidden. With
                // currentWebPopup null nothing resumes.
                if (webPopupView != null && !webPopupView.isPopupShowing()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    resumePlayback();
                }
            }
        }
    }

    /**
     * True on large-screen devices; loadVideo and releaseResources then skip their portrait-only
     * steps.
     */
    public final boolean isNetworkRestricted() {
        return DeviceUtils.isLargeScreen(mActivity);
    }

    public final void preDownloadSubtitles() {
        LogUtil.logWarning("subtile", "preDownloadAllSubtitle");
        Video video = currentVideo;
        if (video == null) {
            return;
        }
        // isLiked is set before the download starts. The callback receives the video captured
        // here, not a later currentVideo.
        isLiked = true;
        SubtitleDownloadUtil.INSTANCE.downLoadSubtitles(video != null ? video.getId() : 0,
                subs -> onVideoResolved(video, (List) subs));
    }

    public final void skipVcard() {
        // vcardSkipped is set before the card hides and playback resets.
        vcardSkipped = true;
        Album album = getAlbumOrDefault();
        if (currentVideo != null) {
            int id = currentVideo.getId();
            TrackParams params = TrackParams.instance;
            TrackSdk.onEvent("function_video", "vcard_skip", "end", "video_" + id + "_" + params.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()), getOrientationLabel(), null);
        }
        if (isVerticalLayout()) {
            wordCardViewSmall.setVisibility(View.GONE);
        } else {
            landscapeWordCard.setVisibility(View.GONE);
        }
        stopPlayer();
        resetPlayback();
    }

    public final void dismissDialogs() {
        // Each dismiss is in its own try, so a failure on one dialog does not keep the other open.
        // dismissAllowingStateLoss also works after state was saved.
        try {
            if (wordDialog != null) {
                wordDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (webDialog != null) {
                webDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean needsSubtitleSwitch() {
        // With the no-subtitle preference on, no switch is ever needed.
        if (Preferences.getInstance(AppContext.getApplication()).isNoSubtitleStatus()) {
            return false;
        }
        boolean refinement = Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
        if (bilingualEnabled && refinement) {
            // In bilingual refinement mode, mode 1 needs no switch. Modes 3 and 2 need one only if
            // play info lacks the matching named source, so a missing source list returns true.
            if (subtitleMode == 1) {
                return false;
            }
            PlayInfo info = playInfo;
            List<VideoSource> sourceUrls;
            if (info != null) {
                sourceUrls = info.getSrt_sources();
            } else {
                sourceUrls = null;
            }
            if (sourceUrls != null && sourceUrls.size() > 0) {
                for (int i = 0; i < sourceUrls.size(); i++) {
                    VideoSource videoUrl = sourceUrls.get(i);
                    if (videoUrl != null) {
                        String name = videoUrl.getName();
                        if (subtitleMode == 3 && "\u53cc\u8bed".equals(name)) {
                            return false;
                        }
                        if (subtitleMode == 2 && "\u82f1\u6587".equals(name)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        // Outside bilingual refinement the answer is the find-subtitle preference.
        return Preferences.getInstance(AppContext.getApplication()).isFindSubtitleStatus();
    }

    /**
     * 禁用缓存功能
     */
    public final void disableCache() {
        if (isVerticalLayout()) {
            smallVideoView.setCacheEnable(false);
            audioPanelLandscapeAlt.setEnabled(false);
            smallDlnaEntry.setVisibility(View.GONE);
            audioPanelLandscapeAlt.setVisibility(View.GONE);
            portraitCacheLayout.setVisibility(View.GONE);
        } else {
            videoView.setCacheEnable(false);
        }
        // Setting dlnaPlaying makes isPlaybackDisabled return true from here on.
        dlnaPlaying = true;
        hideAllPanels();
        backgroundMusicIcon.setEnabled(false);
    }

    /**
     * 依次关闭弹层，都没有时退出播放器
     */
    public void releaseResources() {
        // isExiting makes repeated calls during exit do nothing.
        if (isExiting) {
            return;
        }
        // Each step that handles the request returns early, so one call closes one layer. The
        // order is pending dialog, overlays, then the switch back to portrait.
        if (showPendingDialog("")) {
            return;
        }
        if (dismissOverlays()) {
            return;
        }
        // Switching back to portrait is tried only on non-large screens with no restriction mode
        // active.
        if (!isNetworkRestricted() && !isPlaybackRestricted() && switchToPortrait()) {
            return;
        }
        if (hasMulticastPermission) {
            LetsViewManager.release();
        }
        // Progress is reported and watch time tracked before timers are removed and the player
        // exits.
        disableVideoCache();
        reportPlayProgress();
        trackWatchTime();
        removeHideMessages();
        isDlnaPlaying = false;
        exitPlayer();
    }

    /**
     * 是否为竖屏布局
     */
    public final boolean isVerticalLayout() {
        // Layout is portrait exactly when coverView exists and is visible. A null coverView counts
        // as landscape.
        View view = coverView;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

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
            ListRepository.getInstance().loadList(currentAlbum.getId(), data -> postEpisodeUpdate(data));
        } else if (cachedVideos.size() > 0) {
            if (episodesAdapter != null) {
                episodesAdapter.getItems().clear();
                episodesAdapter.getItems().addAll(cachedVideos);
                episodesAdapter.notifyDataSetChanged();
                // bufferingCount is used as the start index only when it falls inside the list.
                // Otherwise currentIndex keeps its value.
                if (bufferingCount < episodesAdapter.getItems().size()) {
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
        } else if (albumCollected) {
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
            dlnaContainerVertical.setEnabled(true);
            // 0 and 8 are View.VISIBLE and View.GONE.
            blurPanel.setVisibility(View.VISIBLE);
            dlnaContainerVertical.setVisibility(View.GONE);
            verticalControlLayout.setVisibility(View.VISIBLE);
        } else {
            showLandscapeControls();
        }
        if (replay) {
            loadVideo(currentVideo);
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
        // Returns early with a toast when NetworkUtils.isWifiConnected() is false. No dialog is built.
        if (!NetworkUtils.isWifiConnected()) {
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
                // isAlbumCollected is false.
                LetsViewManager.getInstance(AppContext.getApplication()).stopBrowse();
                if (!VideoPlayerActivityV5.isAlbumCollected(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.this.resumeVideo();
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
                    ToastUtils.showLong("\u5f53\u524d\u8bbe\u5907");
                    return;
                }
                if (VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).isShowing()) {
                    VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).dismiss();
                }
                VideoPlayerActivityV5.resetCastUi(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.curDeviceVertical
                            .setText(VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.tv_current_using_device,
                            device.getName()));
                }
                VideoPlayerActivityV5.this.curDeviceName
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
                            VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this), null);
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
                // Position updates are used only while isAlbumCollected is true and the time
                // view for the current mode exists. duration >= 1 keeps the divisions below from
                // dividing by zero.
                if (VideoPlayerActivityV5.isAlbumCollected(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    if (activity.currentVideo != null && (VideoPlayerActivityV5.callIsVerticalLayout(activity)
                            ? VideoPlayerActivityV5.getDlnaTimeView(VideoPlayerActivityV5.this) != null
                            : VideoPlayerActivityV5.getTimeView(VideoPlayerActivityV5.this) != null) && duration >= 1) {
                        // Integer percent. Example: current 30 of duration 120 gives 25.
                        VideoPlayerActivityV5.setCastProgress(VideoPlayerActivityV5.this, current * 100 / duration);
                        if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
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
                        if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.getDlnaTimeView(VideoPlayerActivityV5.this).setText(formattedTime);
                            VideoPlayerActivityV5.this.syncSubtitleLine(positionMs);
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
                                    if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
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
                                    VideoPlayerActivityV5.this.showVipPage();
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
                VideoPlayerActivityV5.this.studyTimer.start();
                if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayStatusButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onPause() {
                LogUtil.logInfo("VideoPlayerActivityV5", "Execute PAUSE_ACTION");
                if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayStatusButton(VideoPlayerActivityV5.this)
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
                if (VideoPlayerActivityV5.callIsVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getVerticalPlayIcon(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayBackground(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayStatusButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onConnectFailed() {
                LogUtil.logInfo("LetsViewHelper_v5", "onLeboConnectFail");
                // The toast is shown when isAlbumCollected is true or cast is not active.
                // Tracking then needs a current video.
                if (VideoPlayerActivityV5.isAlbumCollected(VideoPlayerActivityV5.this)
                        || !VideoPlayerActivityV5.this.isCastConnected) {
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
                        VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this)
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
                        VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this) + "_0_\u6295\u653e\u5931\u8d25", null);
            }

            @Override
            public void onStop() {
                LogUtil.logInfo("VideoPlayerActivityV5", "Execute STOP_ACTION");
                // A stop caused by switching devices is ignored once
                if (VideoPlayerActivityV5.this.isCastSwitching) {
                    VideoPlayerActivityV5.setCastPending(VideoPlayerActivityV5.this, false);
                    return;
                }
                // Without a pending switch, a stop leaves cast mode only while
                // isAlbumCollected is true.
                if (VideoPlayerActivityV5.isAlbumCollected(VideoPlayerActivityV5.this)) {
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
                        VideoPlayerActivityV5.getDimView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    }
                }
            });
            VideoAiChatPopup current = currentWebPopup;
            // A popup that is already showing is not shown twice.
            if (current != null && !current.isPopupShowing()) {
                try {
                    hideControls();
                    currentWebPopup.show2();
                    // The dim view is shown only after showPopup returns. If it throws, the
                    // exception is printed and the dim view stays hidden.
                    View view = dimView;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void switchToLandscape() {
        // If showPendingDialog returns true, the rotation is abandoned and nothing else changes.
        if (showPendingDialog(getResources().getString(com.lorvevia.ergedd.R.string.dlna_exit_other_text))) {
            return;
        }
        Album album = getAlbumOrDefault();
        if (currentVideo != null) {
            String eventValue = getScreenOrientationName();
            int videoId = currentVideo.getId();
            TrackParams params = TrackParams.instance;
            TrackSdk.onEvent("function_video", "screen_change", eventValue,
                    "video_" + videoId + "_" + params.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()));
        }
        orientationSwitched = true;
        reportPlayerShow("\u6a2a\u5c4f");
        // The word-card preference decides whether the seek bar shows its marks.
        wordCardEnabled = Preferences.getInstance(AppContext.getApplication()).isWordCardStatus();
        if (!wordCardEnabled) {
            progressSeekBar.hideMarks();
        } else {
            progressSeekBar.showMarks();
        }

        // A visible landscape mask means full-screen playback was left running when switching to
        // portrait. Only the views are restored, and the episode is not started again.
        if (landscapeMaskView != null && landscapeMaskView.getVisibility() == View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            bottomBarLayout.setVisibility(View.GONE);
            coverView.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            coverView.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            // Progress is a percentage of duration, e.g. duration 200000 at progress 25 gives
            // 50000. It is read from the small player before that player is stopped.
            lastPlayPosition2 = (int) (smallVideoView.getDuration() * smallSeekBar.getProgress() * 1.0f / 100.0f);
            if (smallVideoView != null) {
                smallVideoView.stopPlayback();
            }
            playCurrentEpisode();
        }
        collectionSwitch.setSelected(albumCollected);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public final void removeSubtitle() {
        LogUtil.log("subtile", "removeSubtitle");
        subtitleBar.setVisibility(View.GONE);
        isLineSelected = false;
        resetSubtitleViews();
        videoView.clearSelectedSubtitle();
        videoView.clearSubtitles();
        currentSubtitle = null;
    }

    public final void toggleSentenceCollection() {
        // The collected flag on videoView decides between cancelling and collecting. The button
        // image and flag change only after the server succeeds.
        if (videoView.isCollected()) {
            Album album = getAlbumOrDefault();
            if (currentVideo != null) {
                int videoId = currentVideo.getId();
                TrackParams params = TrackParams.instance;
                // "0_0" marks a cancel click here. The collect branch sends "1_0".
                TrackSdk.onEvent("function_video", "caption.collect.click", "0_0",
                        "video_" + videoId + "_" + params.truncate(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()),
                        videoView.getSentence(), null);
            }
            List<Integer> keys = new ArrayList<>();
            // Cancelling sends the like id as a single key in a JSON body.
            keys.add(Integer.valueOf(videoView.getLikeId()));
            DeleteContentData data = new DeleteContentData();
            data.setKeys(keys);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), GsonHelper.toJson2(data));
            Api.getVideoService().batchUnlikeSentences(body).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer result) {
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).setCollectedIcon(false);
                    }
                    VideoPlayerActivityV5.getSentenceCollectButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.sentence_uncollection_horizontal);
                }

                @Override
                public void onApiFailure(ApiErrorMessage message) {
                    try {
                        // The server message is shown when present, otherwise a local fallback
                        // string. The collected state stays as it was.
                        ToastUtil.showMessage(message != null ? message.getMessage()
                                : VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.film_calcel_collection_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            String videoIdText = currentVideo != null ? "" + currentVideo.getId() : "";
            // The album id comes from the static currentAlbum first, then from the video's album
            // id, and is left empty when neither exists.
            String albumIdText = "";
            if (currentAlbum != null) {
                albumIdText = currentAlbum.getId() + "";
            } else if (currentVideo != null) {
                albumIdText = currentVideo.getAlbumId() + "";
            }
            // Converts milliseconds to whole seconds by truncating, e.g. 12345 becomes 12.
            long startAt = videoView.getStartAt() / 1000L;
            String sentence = videoView.getSentence();
            Album album = getAlbumOrDefault();
            if (currentVideo != null) {
                int videoId = currentVideo.getId();
                TrackParams params = TrackParams.instance;
                TrackSdk.onEvent("function_video", "caption.collect.click", "1_0",
                        "video_" + videoId + "_" + params.truncate(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()), sentence, null);
            }
            Api.getVideoService().likeSentence(albumIdText, videoIdText, startAt, sentence).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer result) {
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).setCollectedIcon(true);
                    }
                    VideoPlayerActivityV5.getSentenceCollectButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.sentence_collectioned_horizontal);
                }

                @Override
                public void onApiFailure(ApiErrorMessage message) {
                    try {
                        // The server message is shown when present, otherwise a local fallback
                        // string. The collected state stays as it was.
                        ToastUtil.showMessage(message != null ? message.getMessage()
                                : VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.film_collection_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when the portrait switch actually happens. It returns false when already
     * vertical or when the full-screen root is not visible.
     */
    public final boolean switchToPortrait() {
        if (isVerticalLayout()) {
            return false;
        }

        Album album = getAlbumOrDefault();
        if (currentVideo != null) {
            String eventValue = getScreenOrientationName();
            int videoId = currentVideo.getId();
            TrackParams params = TrackParams.instance;
            TrackSdk.onEvent("function_video", "screen_change", eventValue,
                    "video_" + videoId + "_" + params.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()));
        }
        orientationSwitched = true;
        reportPlayerShow("\u7ad6\u5c4f");
        // Popups tied to the landscape screen are dismissed before the layout is swapped.
        if (currentPopup != null && currentPopup.isShowing()) {
            currentPopup.dismiss();
        }
        if (currentWebPopup != null && currentWebPopup.isPopupShowing()) {
            currentWebPopup.hidePopup();
        }
        if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
            wordCardEnabled = Preferences.getInstance(AppContext.getApplication()).isWordCardStatus();
            if (!wordCardEnabled) {
                smallSeekBar.hideMarks();
            } else {
                smallSeekBar.showMarks();
            }
            // If the full-screen content is still visible, playback continues behind the landscape
            // mask. Otherwise the position is carried over and the episode restarts in the small
            // player.
            if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                landscapeMaskView.setVisibility(View.VISIBLE);
                functionPanel.setVisibility(View.GONE);
                hideTopPanels();
                rootLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
            } else {
                rootLayout.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                // Progress is a percentage of duration, e.g. duration 200000 at progress 25 gives
                // 50000. It is read before the full-screen player is stopped.
                lastPlayPosition2 = (int) (videoView.getDuration() * progressSeekBar.getProgress() * 1.0f / 100.0f);
                if (videoView != null) {
                    videoView.stopPlayer();
                }
                playCurrentEpisode();
            }
            updateCollectButton(albumCollected);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    public final void loadSubtitles(String srtContent, String title) {
        List<SrtRow> rows = new SrtParser().parseRows(srtContent);

        // A null or empty parse result shows recommendations instead of the subtitle line list.
        if (rows != null && rows.size() > 0) {
            // The ids fall back to empty strings and the names to "" when no video or album is
            // set.
            String videoIdText = currentVideo != null ? "" + currentVideo.getId() : "";
            String albumIdText;
            if (currentAlbum != null) {
                albumIdText = currentAlbum.getId() + "";
            } else if (currentVideo == null) {
                albumIdText = "";
            } else {
                albumIdText = currentVideo.getAlbumId() + "";
            }
            String videoName = currentVideo != null ? currentVideo.getName() : "";
            String albumName = currentAlbum != null ? currentAlbum.getName() : "";

            lineAdapter.setData(rows, title, videoIdText, albumIdText, videoName, albumName);
            functionPanel.setVisibility(View.VISIBLE);
            bottomControlLayout.setVisibility(View.VISIBLE);
            functionView.setVisibility(View.VISIBLE);
            recommendPanel.setVisibility(View.GONE);
            audioPanelLandscapeAlt.setVisibility(View.GONE);
        } else {
            loadRecommendations();
        }
    }

    public final void startExitCountdown() {
        // The progress timer is cancelled before the card is shown. The countdown runs 5 seconds
        // with unused ticks and then calls onExitCountdownFinish.
        cancelProgressTimer();
        showCard();
        hideTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                VideoPlayerActivityV5.this.hideCard();
            }
        };
        hideTimer.start();
    }

    public void stopPlayback(boolean fromNetworkChanged) {
        // The auto-play flag is set before onVideoPrepared runs. The LetsView callback is cleared
        // before casting is stopped.
        this.isAutoPlay2 = true;
        onVideoPrepared(fromNetworkChanged);
        clearLetsViewCallback();
        LetsViewManager.getInstance(AppContext.getApplication()).stopCast();
    }

    public final void reportFirstPlay() {
        String videoParam = getVideoTrackParam();
        String albumParam = getAlbumTrackParam();
        TrackSdk.onEvent("video.player.load", "video.player.firstplay", getPlayerTrackSource(), videoParam, albumParam);
    }

    // Start time of the subtitle after the one shown at the given time
    public final long findNextSubtitleTime(List<SrtRow> srtRows, long second) {
        long rtn = 0;
        long minMsec = 0;
        if (srtRows != null && srtRows.size() > 0) {
            for (int i = 0; i < srtRows.size(); i++) {
                SrtRow row = srtRows.get(i);
                if (row != null) {
                    // minMsec keeps being replaced until a row with a start above zero is seen, so
                    // rows starting at 0 do not count as the earliest start.
                    if (minMsec <= 0) {
                        minMsec = row.getStartTime();
                    }

                    long start = row.getStartTime();
                    long end = row.getEndTime();
                    // A time before the earliest start does not return at once. The loop keeps
                    // going, and if no row contains the time, the earliest start is returned.
                    if (second < minMsec) {
                        rtn = minMsec;
                    } else if (second >= start && second < end) {
                        // Worked example with rows 1000–3000, 3000–5000 and 6000–8000: at 4000 the
                        // second row is showing, so this returns 6000. On the last row it returns
                        // that row's own start. Before the first start it returns that first
                        // start. In a gap between rows (such as 5500) it returns 0.
                        int target = i + 1 < srtRows.size() ? i + 1 : i;
                        return srtRows.get(target).getStartTime();
                    }
                }
            }
        }
        return rtn;
    }

    public final void reportPlayerShow(String orientation) {
        String albumName;
        int albumID = 0;
        if (currentAlbum != null) {
            albumName = currentAlbum.getName();
            albumID = currentAlbum.getId();
        } else {
            albumName = "unknow";
            if (currentVideo != null) {
                try {
                    // On a failed lookup, or a missing row that makes getName throw, the id stays
                    // 0 and the name stays "unknow".
                    Album album = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                    albumName = album.getName();
                    albumID = album.getId();
                } catch (Exception e) {
                    albumID = 0;
                }
            }
        }
        TrackParams params = TrackParams.instance;
        String sourcePage = params.buildTrackKey();
        String sourceLocation = params.buildPageName();
        TrackSdk.onEvent("player_show", "videoplayer_show", "album_" + albumID + "_" + params.truncate(albumName),
                sourcePage, sourceLocation, orientation, "");
    }

    @Override
    public void finish() {
        super.finish();
        // Cached video migration starts only after the activity has been asked to finish.
        ProxyCacheServerUtils.INSTANCE.migrateCachedVideosAsync();
    }

    // Start time of the subtitle before the one shown at the given time
    public final long findPreviousSubtitleTime(List<SrtRow> srtRows, long second) {
        long rtn = 0;
        long minMsec = 0;
        if (srtRows != null && srtRows.size() > 0) {
            for (int i = 0; i < srtRows.size(); i++) {
                SrtRow row = srtRows.get(i);
                if (row != null) {
                    // minMsec keeps being replaced until a row with a start above zero is seen, so
                    // rows starting at 0 do not count as the earliest start.
                    if (minMsec <= 0) {
                        minMsec = row.getStartTime();
                    }

                    long start = row.getStartTime();
                    long end = row.getEndTime();
                    if (second < minMsec) {
                        rtn = minMsec;
                    } else if (second >= start && second < end) {
                        // With the same rows, 4000 falls in the second row and returns 1000. A
                        // time inside the first row returns the first row's own start. A gap
                        // between rows returns 0.
                        int target = i - 1 >= 0 ? i - 1 : 0;
                        return srtRows.get(target).getStartTime();
                    }
                }
            }
        }
        return rtn;
    }

    public final void reportStudyTime(long outTime) {
        // Logged-in time goes to the server, and on success the returned study-hour texts replace
        // the current user's and ConfigChangeEvent is posted. Failures are ignored.
        if (Utility.isLogin()) {
            // "0" is sent as the video id when no video is set.
            String vId = currentVideo != null ? "" + currentVideo.getId() : "0";
            Api.getUserService().postPlayReport("1", "" + outTime, null, vId).enqueue(new BaseApiListener<TimeReportResp>() {
                @Override
                public void onApiSuccess(TimeReportResp resp) {
                    User.getCurrent().today_study_hours_text = resp.getToday_study_hours_text();
                    User.getCurrent().study_hours_text = resp.getStudy_hours_text();
                    EventBus.getDefault().post(new ConfigChangeEvent());
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                }
            });
        } else {
            // Logged-out time is added to both today's and the total local durations.
            Preferences.getInstance(this).addTodayStudyDuration(outTime);
            Preferences.getInstance(this).addTotalStudyDuration(outTime);
        }
    }

    public final void startHideControlsTimer() {
        // The previous sleep timer is cancelled first. After 10 seconds, one tip is hidden based
        // on whether the network is weak at that moment.
        cancelSleepTimer();
        precisionWarnTimer = new CountDownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.precisionWarnSmall.setVisibility(View.GONE);
                } else {
                    VideoPlayerActivityV5.this.precisionWarn.setVisibility(View.GONE);
                }
            }
        };
        precisionWarnTimer.start();
    }

    @Override
    public String getDataName() {
        return currentVideo != null ? currentVideo.getName() : super.getDataName();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    public final void exitPlayer() {
        // Playback or casting is stopped only when the dialog flag is set. Otherwise the activity
        // just finishes.
        if (isDialogShown) {
            stopPlayback(false);
        }
        finish();
    }

    public final void reportPlayRecord(int playDuration, int playAt, float videoDuration) {
        int videoId = currentVideo != null ? currentVideo.getId() : 0;
        // This local albumId hides the static field of the same name, and the static value is not
        // changed here. It falls back to the video's own album id, or 0.
        int albumId = 0;
        if (currentAlbum != null) {
            albumId = currentAlbum.getId();
        } else if (currentVideo != null) {
            albumId = currentVideo.getAlbumId();
        }

        if (Utility.isLogin()) {
            VideoReportInfo info = new VideoReportInfo();
            info.setVideo_id(videoId);
            info.setAlbum_id(albumId);
            info.setPlay_at(playAt);
            info.setPlay_time(playDuration);
            info.setTotal_time(videoDuration);
            List<VideoReportInfo> list = new ArrayList<>();
            list.add(info);
            // The server gets a JSON list holding one record. VideoReportEvent is posted only on
            // success, and failures are dropped.
            Api.getVideoService().postVideoPlayLog(GsonHelper.toJson2(list)).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void result) {
                    EventBus.getDefault().post(new VideoReportEvent());
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                }
            });
        } else {
            VideoReportInfo info = new VideoReportInfo();
            info.setVideo_id(videoId);
            info.setAlbum_id(albumId);
            info.setPlay_at(playAt);
            info.setPlay_time(playDuration);
            info.setTotal_time(videoDuration);
            // Logged-out play records are written to the local table instead, and the event is
            // posted at once.
            LocalDatabaseHelper.getHelper().getVideoInfoDAO().createOrUpdate(info);
            EventBus.getDefault().post(new VideoReportEvent());
        }
    }

    public final void lookupWord(String word) {
        if (Utility.isActivityDestroyed(mActivity)) {
            return;
        }

        String albumName;
        int albumID = 0;
        if (currentAlbum != null) {
            albumName = currentAlbum.getName();
            albumID = currentAlbum.getId();
        } else {
            albumName = "unknow";
            if (currentVideo != null) {
                try {
                    // On a failed lookup, or a missing row that makes getName throw, the id stays
                    // 0 and the name stays "unknow".
                    Album album = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                    albumName = album.getName();
                    albumID = album.getId();
                } catch (Exception e) {
                    albumID = 0;
                }
            }
        }

        TrackParams params = TrackParams.instance;
        TrackSdk.onEvent("function_click", "vcard.video.open.click",
                "tab_" + params.getLevel() + "_" + params.truncate(params.getTabName()), word,
                isVerticalLayout() ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f",
                "album_" + albumID + "_" + params.truncate(albumName), null);

        // Whichever player is active is paused before the lookup. Progress is reported only if it
        // was actually playing.
        if (isVerticalLayout()) {
            if (smallVideoView.isPlaying()) {
                reportPlayProgress();
            }
            smallVideoView.pause();
            playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
            smallPlayStatusButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                reportPlayProgress();
            }
            pausePlayback();
        }

        Api.getVideoService().queryWord(word).enqueue(new BaseApiListener<WordInterpretationData>() {
            @Override
            public void onApiSuccess(WordInterpretationData data) {
                if (data != null) {
                    // A redirect with a link opens that link. A redirect without one, null data,
                    // or an API failure all fall back to the word web page.
                    if (data.isIs_redirect()) {
                        String url = data.getRedirect_link();
                        if (!TextUtils.isEmpty(url)) {
                            VideoPlayerActivityV5.this.showWebDialog(url);
                        } else {
                            VideoPlayerActivityV5.openWordWebPage(VideoPlayerActivityV5.this, word);
                        }
                    } else {
                        VideoPlayerActivityV5.this.showWordDialog(data, word);
                    }
                } else {
                    VideoPlayerActivityV5.openWordWebPage(VideoPlayerActivityV5.this, word);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                VideoPlayerActivityV5.openWordWebPage(VideoPlayerActivityV5.this, word);
            }
        });
    }

    // Drops the Chinese-only track and enables bilingual mode when both English and bilingual tracks exist
    public final List<Subtitle> filterSubtitles(List<Subtitle> list) {
        boolean hasEnglish = false;
        boolean hasBilingual = false;
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Subtitle subtitle = list.get(i);
                if (subtitle != null) {
                    String name = subtitle.getName();
                    if (TextUtils.equals(name, "\u4e2d\u6587")) {
                        // The caller's list is changed in place. Stepping i back makes the element
                        // that moved into slot i get checked next.
                        list.remove(i);
                        i--;
                    } else {
                        if ("\u82f1\u6587".equals(name)) {
                            hasEnglish = true;
                        }
                        if ("\u53cc\u8bed".equals(name)) {
                            hasBilingual = true;
                        }
                        // Ranks are positions in the list after removal, so kept entries are
                        // numbered without the gaps left by removed tracks.
                        subtitle.setRank(i);
                    }
                }
            }
        }
        if (hasEnglish && hasBilingual) {
            bilingualEnabled = true;
            // Only with the subtitle preference on is the current subtitleMode applied again. If
            // either track is missing, the subtitle view for the current orientation is hidden
            // instead.
            if (Preferences.getInstance(AppContext.getApplication()).isShowSubtitle() && bilingualEnabled) {
                switchSubtitleMode(subtitleMode);
            }
        } else {
            bilingualEnabled = false;
            if (isVerticalLayout()) {
                precisionWarnSmall.setVisibility(View.GONE);
            } else {
                precisionWarn.setVisibility(View.GONE);
            }
        }
        if (functionView != null) {
            functionView.setSubtitleData(list);
        }
        return list;
    }

    public final void trackCloseClick(String position) {
        Album current = VideoPlayerActivityV5.currentAlbum;
        String name;
        int id;
        if (current != null) {
            name = current.getName();
            id = VideoPlayerActivityV5.currentAlbum.getId();
        } else {
            Video video = currentVideo;
            name = "unknow";
            if (video != null) {
                try {
                    // name already holds "unknow", so any failure in this lookup leaves that name
                    // with id 0.
                    Album album = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                    name = album.getName();
                    id = album.getId();
                } catch (Exception e) {
                    id = 0;
                }
            } else {
                id = 0;
            }
        }
        TrackParams params = TrackParams.instance;
        // The orientation label depends on isVerticalLayout(). The album part reads
        // "album_<id>_<truncated name>".
        TrackSdk.onEvent("function_click", "vcard.video.close.click", "tab_" + params.getLevel() + "_" + params.truncate(params.getTabName()), position,
                isVerticalLayout() ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f", "album_" + id + "_" + params.truncate(name), null);
    }

    public final void reportVideo(String reason) {
        // The tracking event needs currentVideo. The album from getCurrentAlbum is never null.
        if (currentVideo != null) {
            Album album = getCurrentAlbum();
            int id = currentVideo.getId();
            TrackParams params = TrackParams.instance;
            TrackSdk.onEvent("function_video", "tipoff", "click", "video_" + id + "_" + params.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()), getOrientationLabel(), null);
        }
        Video video = currentVideo;
        String albumId = "";
        String videoId;
        if (video != null) {
            videoId = "" + currentVideo.getId();
        } else {
            videoId = "";
        }
        StringBuilder builder;
        int id;
        // The album id prefers currentAlbum, then the video's album id, and stays empty if neither
        // exists.
        if (currentAlbum != null) {
            builder = new StringBuilder();
            id = currentAlbum.getId();
            albumId = builder.append(id).append("").toString();
        } else if (currentVideo != null) {
            builder = new StringBuilder();
            id = currentVideo.getAlbumId();
            albumId = builder.append(id).append("").toString();
        }
        // videoId is empty only when there is no current video, so no report is sent in that case.
        if (!TextUtils.isEmpty(videoId)) {
            Api.getVideoService().reportVideoQuestion(videoId, albumId, reason).enqueue(new BaseApiListener() {
                public void handleSuccess(Void result) {
                    ToastUtil.showToast(com.lorvevia.ergedd.R.string.report_content_warn);
                }

                @Override
                public void onApiFailure(ApiErrorMessage message) {
                    if (message != null) {
                        message.getMessage();
                    }
                }

                @Override
                public void onApiSuccess(Object result) {
                    handleSuccess((Void) result);
                }
            });
        }
    }

    public final String getCacheFlag() {
        Video video = currentVideo;
        // "0" for a cached video and "1" otherwise, including when there is no video.
        return video != null && video.isCached() ? "0" : "1";
    }

    public final void reportStudyProgress() {
        // Sent only with word mode on and a positive task id. Success posts the current line
        // index, and failures are ignored.
        if (isWordModeOn() && studyTaskId > 0) {
            Api.getGrowthPlanService().finishStudyUnitLesson(studyTaskId, Boolean.TRUE, null, null, null).enqueue(new BaseApiListener() {
                public void handleSuccess(Void result) {
                    EventBus.getDefault().post(new CountEvent(VideoPlayerActivityV5.getCurrentLineIndex()));
                }

                @Override
                public void onApiSuccess(Object result) {
                    handleSuccess((Void) result);
                }

                @Override
                public void onApiFailure(ApiErrorMessage message) {}
            });
        }
    }

    public final void resumeAfterDelay(long position) {
        (resumeTimer = new CountDownTimer(1000L, 1000L) {
            @Override
            public void onFinish() {
                // When isVerticalLayout holds, smallVideoView and its pause icons are used; otherwise
                // the full-size view is used. In both cases nothing happens unless the view can
                // resume.
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.this.smallVideoView.isPaused()) {
                        VideoPlayerActivityV5.this.smallVideoView.seekTo(position);
                        VideoPlayerActivityV5.this.smallVideoView.start();
                        VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                                .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                        VideoPlayerActivityV5.getSmallPlayStatusButton(VideoPlayerActivityV5.this)
                                .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                    }
                } else if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isCompleted()) {
                    VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).seekPlayback(position);
                    VideoPlayerActivityV5.onResumePlay(VideoPlayerActivityV5.this);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        }).start();
    }

    public final Album getCurrentAlbum() {
        Album current = VideoPlayerActivityV5.currentAlbum;
        if (current != null) {
            return current;
        }
        // This method never returns null. A missing currentVideo or a failed lookup both fall
        // through to the null album, so callers such as reportVideo read its id and name directly.
        try {
            Album album = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
            if (album != null) {
                return album;
            }
        } catch (Exception e) {}
        return Album.Companion.getNullAlbum();
    }

    public final void trackPlayerCreate() {
        String videoTrackId = getVideoTrackId();
        String albumTrackId = getAlbumTrackId();
        TrackSdk.onEvent("video.player.load", "video.player.create", getCacheFlag(), videoTrackId, albumTrackId);
    }

    // Hides the controls after five seconds unless the timer is already running.
    public final void startControlsTimer() {
        if (controlsTimerStarted) {
            return;
        }
        cancelHideTimer();
        CountDownTimer timer = controlsTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onFinish() {
                // On timeout the timer may start again and the controls count as hidden.
                VideoPlayerActivityV5.setControlsTimerStarted(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setControlsVisibleState(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        };
        // The flag is set before start, so a call made while this timer is pending returns early.
        controlsTimerStarted = true;
        timer.start();
    }

    public final void loadSubtitle(long position, RecordProgressListener listener) {
        List list = subtitleList;
        // A parsed list is reused, so the file is downloaded at most once while the list stays
        // non-empty.
        if (list != null && list.size() != 0) {
            showSubtitle(subtitleList, position, listener);
        } else {
            Subtitle subtitle = this.subtitle;
            String url;
            if (subtitle != null) {
                url = subtitle.getUrl();
            } else {
                url = "";
            }
            // With no subtitle or an empty url nothing is fetched, and the listener is never
            // called.
            if (!TextUtils.isEmpty(url)) {
                Api.getVideoService().fetchByUrl(url).enqueue(new retrofit2.Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only 2xx responses with a non-empty body are parsed. Anything else,
                        // including a network failure, is dropped without notice.
                        if (response.code() >= 200 && response.code() < 300) {
                            String body = (String) response.body();
                            if (TextUtils.isEmpty(body)) {
                                return;
                            }
                            SrtParser parser = new SrtParser();
                            // The list is stored before use so the next call takes the cached
                            // branch.
                            VideoPlayerActivityV5.setSubtitleList(VideoPlayerActivityV5.this, parser.parseRows(body));
                            VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                            activity.showSubtitle(activity.subtitleList, position, listener);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {}
                });
            }
        }
    }

    public final void trackPlayerError(ErrorInfo info) {
        String videoTrackId = getVideoTrackId();
        String albumTrackId = getAlbumTrackId();
        // No separator follows "reason". Code 7 with msg "m" and extra "x" gives "reason7_m_x",
        // and a null info gives "reason-1_unknown_unknown".
        TrackSdk.onEvent("error", "videoplayer_error", getCacheFlag(), videoTrackId, albumTrackId,
                new StringBuilder().append("reason")
                .append(info != null ? (Object) info.getCode() : (Object) Integer.valueOf(-1)).append("_")
                .append(info != null ? info.getMsg() : "unknown").append("_")
                .append(info != null ? info.getExtra() : "unknown").toString(), "");
    }

    public final void startCardTimer() {
        // The retry timer is cancelled and the panels are shown before the five-second countdown
        // that ends in onControlsTimeout.
        cancelRetryTimer();
        showTopBottomPanels();
        (cardTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onFinish() {
                VideoPlayerActivityV5.this.hideOverlayViews();
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        }).start();
    }

    // Finds the subtitle row that covers the given position and passes its text to the listener.
    public final void showSubtitle(List list, long position, RecordProgressListener listener) {
        if (list != null && list.size() > 0) {
            int isFirst = 1;
            for (int index = 0; index < list.size(); index++) {
                SrtRow row = (SrtRow) list.get(index);
                if (row != null) {
                    long startTime = row.getStartTime();
                    long endTime = row.getEndTime();
                    // Only the first non-null row is checked here. A position before its start
                    // shows the toast and ends the search.
                    if (isFirst != 0) {
                        if (position < startTime) {
                            ToastUtil.showTextToast("\u672a\u83b7\u53d6\u5230\u5f53\u524d\u5b57\u5e55\uff01");
                            return;
                        }
                        isFirst = 0;
                    }
                    int nextIndex = index + 1;
                    int size = list.size();
                    String empty = "";
                    if (nextIndex >= size) {
                        // The last row has no successor, so it matches only between its own start
                        // and end, both inclusive. With the rows above, 4000 matches and 4500
                        // shows the toast.
                        if (position >= startTime && position <= endTime) {
                            // Primary and second text are joined with no separator, and an empty
                            // part adds nothing.
                            StringBuilder builder = new StringBuilder().append(TextUtils.isEmpty(row.getPrimaryText()) ? "" : row.getPrimaryText());
                            if (!TextUtils.isEmpty(row.getSecondaryText())) {
                                empty = row.getSecondaryText();
                            }
                            String text = builder.append(empty).toString();
                            if (listener != null) {
                                listener.onRecordProgress(text, row.startTime, row.endTime);
                            }
                        } else {
                            ToastUtil.showTextToast("\u672a\u83b7\u53d6\u5230\u5f53\u524d\u5b57\u5e55\uff01");
                        }
                    } else {
                        SrtRow nextRow = (SrtRow) list.get(nextIndex);
                        // A null successor ends the search on the current row without checking the
                        // position.
                        if (nextRow == null) {
                            String text = new StringBuilder().append(TextUtils.isEmpty(row.getPrimaryText()) ? "" : row.getPrimaryText())
                                    .append(!TextUtils.isEmpty(row.getSecondaryText()) ? row.getSecondaryText() : empty).toString();
                            if (listener != null) {
                                listener.onRecordProgress(text, row.startTime, row.endTime);
                            }
                            return;
                        }
                        long nextStart = nextRow.startTime;
                        // For every row but the last, a row owns the span from its own start up to
                        // the next row's start, so a gap after its end still selects it. With rows
                        // 1000–2000 and 3000–4000, position 2500 selects the first row.
                        if (position >= startTime && position < nextStart) {
                            String text = new StringBuilder().append(TextUtils.isEmpty(row.getPrimaryText()) ? "" : row.getPrimaryText())
                                    .append(!TextUtils.isEmpty(row.getSecondaryText()) ? row.getSecondaryText() : empty).toString();
                            if (listener != null) {
                                listener.onRecordProgress(text, row.startTime, row.endTime);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    public final void requestPlayInfo(Video video, int retry) {
        // The retry count is sent as a string.
        Api.getVideoService().getVideoPlayInfo(video.getId(), "" + retry).enqueue(new BaseApiListener() {
            public void handleSuccess(PlayInfo info) {
                LogUtil.debug("VideoPlayerActivityV5", "reqPlayInfo.onApiSuccess");
                // playInfo is overwritten even by a null or url-less result, so later reads such
                // as getSubtitleName see that result.
                VideoPlayerActivityV5.this.playInfo = info;
                if (info != null && !info.getUrl().isEmpty()) {
                    VideoPlayerActivityV5.applyPlayInfo(VideoPlayerActivityV5.this, info);
                } else {
                    VideoPlayerActivityV5.handlePlayInfoMissing(VideoPlayerActivityV5.this);
                    // Once getPlayInfoRetryCount is above 5, the activity is released instead of
                    // being left waiting. Below that, only the loading state is switched off.
                    if (VideoPlayerActivityV5.getPlayInfoRetryCount(VideoPlayerActivityV5.this) > 5) {
                        VideoPlayerActivityV5.this.releaseResources();
                        return;
                    }
                    VideoPlayerActivityV5.setLoadingState(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage message) {
                // A failed request takes the same path as an empty result.
                VideoPlayerActivityV5.handlePlayInfoMissing(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.getPlayInfoRetryCount(VideoPlayerActivityV5.this) > 5) {
                    VideoPlayerActivityV5.this.releaseResources();
                    return;
                }
                VideoPlayerActivityV5.setLoadingState(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onApiSuccess(Object result) {
                handleSuccess((PlayInfo) result);
            }
        });
    }

    public final void refreshProgress() {
        LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(3);
        // Only the seek bar of the current layout is zeroed.
        if (isVerticalLayout()) {
            smallSeekBar.setProgress(0);
        } else {
            progressSeekBar.setProgress(0);
        }
        currentProgress = 0;
        // Cleared together with progress and position so the next playback starts with no report
        // recorded.
        hasReported = false;
        lastPosition = 0L;
        resetPlayback();
    }

    public final String getSubtitleName() {
        PlayInfo info = playInfo;
        List<VideoSource> srt_sources;
        if (info != null) {
            srt_sources = info.getSrt_sources();
        } else {
            srt_sources = null;
        }
        if (srt_sources == null) {
            srt_sources = new ArrayList<>();
        }
        // The first non-empty name wins. The result is the empty string when there is no play info
        // or no named source.
        if (srt_sources != null && srt_sources.size() > 0) {
            for (int index = 0; index < srt_sources.size(); index++) {
                VideoSource source = srt_sources.get(index);
                if (source != null) {
                    String name = source.getName();
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            }
        }
        return "";
    }

    public final void requestCollectionStatus() {
        if (!Utility.isLogin()) {
            return;
        }
        if (currentVideo != null) {
            currentVideo.getId();
        }
        Album current = VideoPlayerActivityV5.currentAlbum;
        String albumId = "";
        StringBuilder builder;
        int id;
        if (current != null) {
            builder = new StringBuilder();
            id = VideoPlayerActivityV5.currentAlbum.getId();
            albumId = builder.append(id).append("").toString();
        } else if (currentVideo != null) {
            builder = new StringBuilder();
            id = currentVideo.getAlbumId();
            albumId = builder.append(id).append("").toString();
        }
        // albumId is empty when neither an album nor a video exists, and the request is still
        // sent.
        Api.getAlbumService().getAlbumLikeStatus(albumId).enqueue(new BaseApiListener() {
            public void handleSuccess(CollectionStatusData data) {
                if (data != null && data.isLiked()) {
                    VideoPlayerActivityV5.setAlbumCollected(VideoPlayerActivityV5.this, true);
                    // The flag is always updated, and isVerticalLayout decides which view shows the
                    // state.
                    if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, true);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(true);
                    }
                } else {
                    VideoPlayerActivityV5.setAlbumCollected(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, false);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(false);
                    }
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage message) {
                // Any failure is treated as not collected.
                VideoPlayerActivityV5.setAlbumCollected(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(false);
                }
            }

            @Override
            public void onApiSuccess(Object result) {
                handleSuccess((CollectionStatusData) result);
            }
        });
    }

    public final void stopPlayer() {
        IPlayer player = aliPlayer;
        if (player != null) {
            player.stop();
        }
    }

    public final String getVideoTrackId() {
        Video video = currentVideo;
        String id = "";
        String name;
        if (video != null) {
            id = "" + currentVideo.getId();
            name = currentVideo.getName();
        } else {
            name = "";
        }
        // The name is cut by truncate to 20. Id 42 named "Song" gives "video_42_Song", and no
        // video gives "video__".
        return String.format("video_%s_%s", id, FormatUtils.truncate(name, 20));
    }

    // Hides the VIP entry views once the refreshed user turns out to be a VIP.
    public final void refreshVipState() {
        if (Utility.isLogin()) {
            LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback() {
                @Override
                public void onFailure(ApiErrorMessage message) {}

                public void handleUser(User user) {
                    // Reads the static User.isVip() after the refresh. A failed refresh leaves the
                    // views unchanged.
                    if (User.isVip()) {
                        if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.this.landscapeMaskView.setVisibility(8);
                            VideoPlayerActivityV5.getCardContainer(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.onRetry(VideoPlayerActivityV5.this);
                        } else {
                            VideoPlayerActivityV5.this.vipLayout.setVisibility(8);
                            VideoPlayerActivityV5.getCardLayout(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.this.contentView.setVisibility(8);
                            VideoPlayerActivityV5.this.loginLayout.setVisibility(8);
                        }
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    handleUser((User) result);
                }
            });
        }
    }

    public final void disableVideoCache() {
        // Only the view for the current layout is changed.
        if (isVerticalLayout()) {
            SmallAliVideoView view = smallVideoView;
            if (view != null) {
                view.setCacheEnable(false);
            }
        } else {
            AliVideoView view = videoView;
            if (view != null) {
                view.setCacheEnable(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. Only request 102 with a true payResult extra triggers the
        // refresh.
        if (requestCode == 102 && -1 == resultCode) {
            if (intent == null) {
                return;
            }
            if (intent.getBooleanExtra("payResult", false)) {
                refreshVipState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving goes through releaseResources.
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int orientation = configuration.orientation;
        // 2 and 1 are Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT.
        if (orientation == 2) {
            if (pendingLandscapeSwitch) {
                seekToSelectedLine();
            }
            initImmersionBar();
            View view = videoView;
            if (view != null && rootLayout != null) {
                // Posted so the relayout runs after the view has taken the new configuration.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).requestLayout();
                        VideoPlayerActivityV5.this.rootLayout.requestLayout();
                    }
                });
            }
        } else if (orientation == 1) {
            if (pendingPortraitSwitch) {
                syncSubtitleLine();
            }
            if (Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus()) {
                ToastUtil.showShortToast(com.lorvevia.ergedd.R.string.precision_learning_only_support_horizontal_screen);
            }
            // Refinement is switched off on every portrait change, after the precision-learning
            // toast.
            turnOffRefinement();
            setRefinementEnabled(Boolean.FALSE);
            initStatusBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        RouterHelper.getInstance().inject(this);
        isPreviewUnlocked = getIntent().getBooleanExtra("isSheet", false);

        // The horizontal layout and sensor-landscape lock go together. The other layout is locked
        // to portrait and clears the precision-learning flag.
        if (isNetworkRestricted()) {
            setContentView(R.layout.activity_video_player_v5_horizontal);
        } else {
            setContentView(R.layout.activity_video_player_v5);
        }
        playerHelper = new AudioPlaybackHelper(this);
        playerHelper.register(null);
        // Immersive mode is applied only on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImmersiveHelper.applyImmersiveMode(this);
        }
        // Keeps the screen awake while this activity is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        if (isNetworkRestricted() || isPlaybackRestricted() ) {

            initImmersionBar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        } else {
            initStatusBar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Preferences.getInstance(AppContext.getApplication()).setPrecisionLearningStatus(false);
        }
        initSmallPlayer();
        loadAlbum();
    }

    @Override
    public void onDestroy() {

        dismissDialogs();

        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }


        stopPlayback(false);
        cancelRetryTimer();
        cancelAutoPlayTimer();
        cancelSleepTimer();
        restoreLineReread();
        releasePlayer();



        isLineSelected2 = false;
        isDestroyed = true;
        autoplayPending = false;
        vcardSkipped = false;
        isCompleted = false;

        FreeVipDialog.Companion.setSourceModule("home");
        FreeVipDialog.Companion.setSourcePage("home");

        cancelProgressTimer();
        networkHandler.removeCallbacksAndMessages(null);

        restartPlayback();

        reportPlayProgress();

        // Only the view matching the current layout is released. With videoCacheEnabled set, caching
        // is enabled on it right before release.
        if (isVerticalLayout()) {
            if (smallVideoView != null) {
                if (videoCacheEnabled) {
                    smallVideoView.setCacheEnable(true);
                }
                smallVideoView.release();
            }
        } else {
            if (videoView != null) {
                if (videoCacheEnabled) {
                    videoView.setCacheEnable(true);
                }
                videoView.releasePlayer();
            }
        }

        // Exceptions while closing the cast dialog are logged, so teardown continues past them.
        try {
            if (hasMulticastPermission) {
                dlnaPlaying = false;
                isDialogShown = false;
                isAutoPlayPending = false;
                if (dlnaDialog != null && dlnaDialog.isShowing()) {
                    dlnaDialog.dismiss();
                    dlnaDialog = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }



        if (currentPopup != null) {
            currentPopup.dismiss();
            currentPopup = null;
        }

        if (currentWebPopup != null) {
            currentWebPopup.release();
            currentWebPopup = null;
        }



        if (playerHelper != null) {
            playerHelper.unregister();
        }

        // Cleared only on a real finish, so a configuration recreation keeps the album and the
        // cached list.
        if (this.isFinishing()) {
            currentAlbum = null;
            cachedVideos.clear();
        }

        super.onDestroy();

    }

    /**
     * Runs the posted action, then re-syncs both lists to currentIndex, since the action may have
     * changed it. Any exception is swallowed so a bad event cannot stop the handler.
     */
    public void onEventMainThread(ActionEvent subject) {


        try {
            subject.run();
            if (episodesAdapter != null) {
                episodesAdapter.setPlayingIndex(currentIndex);
                episodesAdapter.notifyDataSetChanged();
                // Scrolls to one row above the playing item so the previous item stays in view,
                // clamped to the first row.
                int newPosition = currentIndex - 1;
                if (newPosition < 0) {
                    newPosition = 0;
                }
                episodesLayoutManager.scrollToPositionWithOffset(newPosition, 0);
            }
            playerAdapter.setSelectedPosition(currentIndex);
            playerAdapter.notifyDataSetChanged();
            int newPosition = currentIndex - 1;
            if (newPosition < 0) {
                newPosition = 0;
            }
            layoutManager.scrollToPositionWithOffset(newPosition, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPlaybackLimited = true;
        isPlayInfoLoading = false;
        if (aliPlayer != null) {
            aliPlayer.pause();
        }
        if (currentWebPopup != null) {
            currentWebPopup.markPressed();
        }
        LogUtil.logInfo("VideoPlayerActivityV5", "onPause");
        restoreLineReread();
        PlayTimer.getInstance().pause();
        removeHideMessages();
        // When firstFrameShown is set, or in multi-window mode on API 24+, the video view keeps
        // its state. Only the player pause and the timer pause above still apply.
        if (firstFrameShown) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            return;
        }

        if (isVerticalLayout()) {
            if (smallVideoView.isPlaying()) {
                reportPlayProgress();
            }
            smallVideoView.pause();

            playButton.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                reportPlayProgress();
            }
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applies only after a pause, for a non-VIP past the album's free count, with no line
        // selected and the limit mask showing. In that case the auto-hide state is reset and
        // scheduled again.
        if (isPlaybackLimited && currentAlbum != null
                && currentIndex >= currentAlbum.getFree_view_count()
                && !User.isVip() && !isLineSelected2 && (isVerticalLayout() ?
                landscapeMaskView.getVisibility() == View.VISIBLE :
                contentView.getVisibility() == View.VISIBLE)) {
            isAutoHideScheduled = false;
            controlsVisible = false;
            scheduleAutoHide();
        }


        if (isPlaybackLimited) {
            if (aliPlayer != null) {
                aliPlayer.start();
            }
        }

        if (currentWebPopup != null) {
            currentWebPopup.unmarkPressed();
        }
        LogUtil.logInfo("VideoPlayerActivityV5", "onResume");

        PlayTimer.getInstance().resume();

        // In multi-window mode, a view that is still playing is left alone so the toggle below
        // does not pause it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            if (isVerticalLayout()) {
                if (smallVideoView.isPlaying()) {
                    return;
                }
            } else {
                if (videoView.isPlaying()) {
                    return;
                }
            }
        }

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The background check and the resume happen only while the screen is on.
        if (powerManager != null && powerManager.isScreenOn()) {
            long lastBackgroundTime = Preferences.getInstance(AppContext.getApplication()).getLastGoBackgroundTime();
            if (lastBackgroundTime != 0) {
                //离开后台超过2小时则重置播放时长记录
                long deltaInMillis = System.currentTimeMillis() - lastBackgroundTime;
                // Integer division truncates. 7,199,999 ms is 1 hour and keeps the record, while
                // 7,200,000 ms is 2 hours and resets it. A stored 0 means no time is recorded, and
                // it is written back as 0 after a reset.
                long diffInSeconds = deltaInMillis / 1000;
                long diffInMinutes = diffInSeconds / 60;
                long diffInHours = diffInMinutes / 60;
                if (diffInHours >= 2) {
                    PlayTimer.getInstance().reset();
                    Preferences.getInstance(AppContext.getApplication()).setLastGoBackgroundTime(0);
                }
            }
            togglePlayPause();
            if (!isVerticalLayout()) {
                if (videoView != null && rootLayout != null) {
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            videoView.requestLayout();
                            rootLayout.requestLayout();
                        }
                    });
                }
            }
            isPlaybackLimited = false;
            isPlayInfoLoading = true;
        }
    }

    @Override
    public void onStart() {

        super.onStart();

    }

    @Override
    public void onStop() {

        super.onStop();

    }

    /**
     * Build the album tracking id.
     */
    public final String getAlbumTrackId() {
        String albumIdTag = "";
        String albumName = "";

        if (currentAlbum != null) {
            albumIdTag += currentAlbum.getId();
            albumName = currentAlbum.getName();
        } else if (currentVideo != null && currentVideo.getAlbum() != null) {
            albumIdTag += currentVideo.getAlbum().getId();
            albumName = currentVideo.getAlbum().getName();
        }

        return String.format("videoalbum_%s_%s", albumIdTag, FormatUtils.truncate(albumName, 20));
    }

    /**
     * Reset progress bars and related UI.
     */
    public final void resetProgress() {
        String timeStr = Utility.formatTime(0);
        int durationValue = 0;
        isLoading2 = false;
        castState = 0;
        if (isVerticalLayout()) {
            smallSeekBar.setProgress(durationValue);
            currentTimeText.setText(timeStr);
        } else {
            progressSeekBar.setProgress(durationValue);
            currentTimeText2.setText(timeStr);
        }
    }

    /**
     * Stop playback and reset the player UI.
     */
    public final void resetPlayer() {
        reportPlayProgress();
        removeSubtitle();
        subtitlesQueried = false;
        isLiked = false;
        if (isVerticalLayout()) {
            smallVideoView.stopPlayback();
            smallVideoView.clearScreen();
            playButton.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_play_vertical_background);

        } else {
            videoView.stopPlayer();
            videoView.clearPlayerScreen();

            playStatusButton.setImageResource(R.drawable.player_play_background);
        }
        disableVideoCache();
        resetProgress();
    }

    /**
     * Picks the video to play after (isNext) or before the current one. In single-loop mode
     * (playMode 1) with respectLoopMode set, it returns the current item as is. Otherwise it walks
     * the active list at most once around and returns null if no item qualifies. An empty list
     * skips the loop and returns null without reaching the modulo.
     */
    public final Video getNextVideo(boolean respectLoopMode, boolean isNext, boolean switchToNext) {
        Video result;
        int index = currentIndex;
        if (playMode != 1 || !respectLoopMode) {
            int itemCount;
            int times;
            if (isVerticalLayout() && episodesAdapter != null) {
                itemCount = episodesAdapter.getItemCount();
                times = episodesAdapter.getItemCount();
            } else {
                itemCount = playerAdapter.getItemCount();
                times = playerAdapter.getItemCount();
            }
            int stepSize = 1;
            if (playMode == 2) {
                // Shuffle draws one step for the whole walk, in the range 0..itemCount. For
                // example, with 10 items and a random value of 0.97 the step is 10, which wraps
                // back to the same index.
                stepSize = (int) Math.round((double) itemCount * Math.random());
            }
            while (times > 0) {
                times--;
                // Adding itemCount before the modulo keeps a backward step non-negative. For
                // example, index 0, step 1 and 5 items give (0 - 1 + 5) % 5 = 4.
                index = (isNext ? index + stepSize : index - stepSize + itemCount) % itemCount;
                result = getVideoAt(index);
                Video video = findLocalVideo(result);
                // The video has no local database row. Offline it cannot play, so the walk moves
                // on; online it is taken.
                if (video == null && result != null) {
                    if (!Utility.isNetworkAvailable(mActivity)) {
                        continue;
                    } else {
                        // With switchToNext, the chosen index is committed to currentIndex and to
                        // both adapters before returning. Without it, only the video is returned
                        // and the selection stays unchanged.
                        if (switchToNext) {
                            currentIndex = index;
                            if (episodesAdapter != null) {
                                episodesAdapter.setPlayingIndex(currentIndex);
                            }
                            playerAdapter.setSelectedPosition(currentIndex);
                        }
                        return result;
                    }
                } else if (!Utility.isNetworkAvailable(mActivity) && !TextUtils.isEmpty(video.getLocalPath()) ||
                        Utility.isNetworkAvailable(mActivity) && result != null) {
                    if (switchToNext) {
                        currentIndex = index;
                        if (episodesAdapter != null) {
                            episodesAdapter.setPlayingIndex(currentIndex);
                        }
                        playerAdapter.setSelectedPosition(currentIndex);
                    }
                    return result;
                }
            }
            result = null;
        } else {
            result = getVideoAt(index);
        }

        return result;
    }

    /**
     * subtitleMarks must be non-null. Null entries are skipped.
     */
    public final void deselectAllSubtitles(List<SrtRow> subtitleMarks) {
        for (int i = 0; i < subtitleMarks.size(); i++) {
            SrtRow subtitle = subtitleMarks.get(i);
            if (subtitle != null) {
                subtitle.setHighlighted(false);
            }
        }
    }

    /**
     * The timer is nulled after cancel so a second call is a no-op.
     */
    public final void cancelSleepTimer() {
        if (precisionWarnTimer != null) {
            precisionWarnTimer.cancel();
            precisionWarnTimer = null;
        }
    }

    public final String getOrientationLabel() {
        String result;
        if (isVerticalLayout()) {
            result = "竖屏";
        } else {
            result = "横屏";
        }
        return result;
    }

    /**
     * The tracking position is "0_1" in the vertical layout and "0_0" in the horizontal one. The
     * vertical layout resumes a paused video, and the horizontal one pauses a playing video.
     */
    public final void onCaptionRepeatClick() {
        Album album = getAlbumOrDefault();

        if (currentVideo != null) {
            String position = "0_" + (isVerticalLayout()? "1" : "0");

            int videoId = currentVideo.getId();
            TrackSdk.onEvent("function_video", "caption.repeat.click", position, "video" + "_" + videoId + "_" + TrackParams.instance.truncate(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + TrackParams.instance.truncate(album.getName()), videoView.getSentence(), null);
        }

        if (functionView != null) {
            functionView.setPlayerLineReread(false);
        }

        if (isVerticalLayout()) {
            isSentenceRereading = false;
            cancelAutoPlayTimer();
            if (smallVideoView.isPaused()) {
                smallVideoView.start();
                playButton.setImageResource(R.drawable.player_pause_vertical_small);
                smallPlayStatusButton.setImageResource(R.drawable.player_pause_vertical_background);
            }
        } else {

            moreRereadIcon.setSelected(false);
            if (videoView.isPlaying()) {
                pausePlayback();
            }
            cancelAutoPlayTimer();

        }



    }

    /**
     * Sets the view to GONE when the animation ends, so it stops taking layout space rather than
     * just becoming transparent.
     */
    public final AnimatorListenerAdapter createHideListener(final View view) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }



            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Same rule as the event handler: the list scrolls to one row above currentIndex, clamped to
     * 0, on whichever list is active.
     */
    public final void scrollToCurrentItem() {
        if (isVerticalLayout() && episodesAdapter != null) {
            int newPosition = currentIndex - 1;
            if (newPosition < 0) {
                newPosition = 0;
            }
            episodesLayoutManager.scrollToPositionWithOffset(newPosition, 0);
            episodesAdapter.setPlayingIndex(currentIndex);
        } else {
            int newPosition = currentIndex - 1;
            if (newPosition < 0) {
                newPosition = 0;
            }
            layoutManager.scrollToPositionWithOffset(newPosition, 0);
            playerAdapter.setSelectedPosition(currentIndex);
        }
    }

    /**
     * The timer is nulled after cancel so a second call is a no-op.
     */
    public final void cancelAutoPlayTimer() {
        if (hideControlsTimer != null) {
            hideControlsTimer.cancel();
            hideControlsTimer = null;
        }
    }

    /**
     * Returns the source whose name equals title. If there is none, it returns the first non-empty
     * name. A null or empty list returns "". For example, names ["HD", "SD"] with title "SD" give
     * "SD", and with title "4K" give "HD". Null entries and empty names are skipped.
     */
    public final String findSourceByName(List<VideoSource> fileInfos, String title) {
        String result = "";
        if (fileInfos != null && fileInfos.size() > 0) {
            for (int i = 0; i < fileInfos.size(); i++) {
                VideoSource fileInfo = fileInfos.get(i);
                if (fileInfo != null) {
                    String sourceName = fileInfo.getName();
                    if (!TextUtils.isEmpty(sourceName)) {
                        if (TextUtils.isEmpty(result)) {
                            result = sourceName;
                        }
                        if (sourceName.equals(title)) {
                            result = sourceName;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Targets one row above position so the row before the target stays visible, clamped to 0.
     */
    public final void smoothScrollToItem(int position) {
        int newPosition = position - 1;
        if (newPosition < 0) {
            newPosition = 0;
        }
        smoothScroller.setTargetPosition(newPosition);
        lineList.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * Acts only once per firing: the flag is cleared and the sound stopped, so repeat calls do
     * nothing.
     */
    public final void restoreLineReread() {
        if (isAutoHideFired) {
            controlsVisible = true;
            isAutoHideFired = false;
            SoundPlayer.stop();
        }
    }

    public final String getScreenOrientationName() {
        String result;
        if (isVerticalLayout()) {
            result = "竖屏";
        } else {
            result = "横屏";
        }
        return result;
    }

    /**
     * The thread name is logged because the seek is forwarded to LetsViewManager from whatever
     * thread calls this.
     */
    public final void seekTo(long pos) {
        LogUtil.logInfo("VideoPlayerActivityV5", "execute seek, current thread: " + Thread.currentThread().getName());
        LetsViewManager.getInstance(AppContext.getApplication()).seekTo2(pos);
    }

    /**
     * isLoop must be non-null, because unboxing a null Boolean throws.
     */
    public final void handleVideoCompletion(Boolean isLoop) {
        if (isLoop) {
            applySubtitle(true);
        } else {
            if (!isVerticalLayout()) {
                videoView.clearSelectedSubtitle();
            }
        }
    }

    /**
     * Reads from the episodes list when the vertical layout has one, otherwise from the player
     * list. An index out of range returns null instead of throwing.
     */
    public final Video getVideoAt(int index) {
        if (isVerticalLayout() && episodesAdapter != null) {
            if (episodesAdapter == null || episodesAdapter.getItemCount() <= index || index < 0) {
                return null;
            } else {
                return (Video) episodesAdapter.getItems().get(index);
            }
        }
        if (playerAdapter == null || playerAdapter.getItemCount() <= index || index < 0) {
            return null;
        } else {
            return (Video) playerAdapter.getItems().get(index);
        }
    }

    /**
     * Album id comes from the current album, else from the video's album id, else 0. The video id
     * is 0 when there is no current video. createOrUpdate keys the row by album id, so each save
     * overwrites that album's last video.
     */
    public final void saveAlbumExtra() {
        int videoId = 0;
        int albumId = 0;
        if (currentVideo != null) {
            videoId = currentVideo.getId();
        }
        if (currentAlbum != null) {
            albumId = currentAlbum.getId();
        } else if (currentVideo != null) {
            albumId = currentVideo.getAlbumId();
        }

        AlbumExtra extra = new AlbumExtra();
        extra.setId(albumId);
        extra.setLast_video_id(videoId);
        LocalDatabaseHelper.getHelper().getAlbumExtraDao().createOrUpdate(extra);
    }

    /**
     * Takes the same unboxing precondition as handleVideoCompletion. The layout is adjusted after
     * either branch.
     */
    public final void onSourceReady(Boolean isLoop) {
        if (isLoop) {

            if (!isVerticalLayout()) {
                videoView.clearSelectedSubtitle();
                aiButton.setVisibility(View.GONE);
            }

            turnOffRefinement();
            switchSubtitle(Preferences.getInstance(mActivity).getCurrentVideoSourceKey());
        } else {
            if (!isVerticalLayout()) {
                updateSubtitleButton();
                applySubtitle(true);
            }
        }

        adjustVideoLayout();
    }

    /**
     * Any exception from the lookup, including the one raised by a null argument, yields null, the
     * same result as no stored row.
     */
    public final Video findLocalVideo(Video video) {
        Video localVideo;
        try {
            localVideo = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(video.getId());
        } catch (Exception exception) {
            localVideo = null;
        }
        return localVideo;
    }

    /**
     * Sends the status value to the album collect API unchanged. Tracking fires only when a video
     * is loaded, but the request is sent either way.
     */
    public final void collectAlbum(int status) {
        Album album = getAlbumOrDefault();
        Video video = currentVideo;
        String albumId = "";
        if (video != null) {
            String statusText = "" + status;
            int id = currentVideo.getId();
            TrackParams trackParams = TrackParams.INSTANCE;
            TrackSdk.onEvent("function_video", "collection", statusText, "video_" + id + "_" + trackParams.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), getScreenOrientationName(), null);
        }
        if (currentVideo != null) {
            currentVideo.getId();
        }
        StringBuilder builder;
        int id;
        // The album id comes from currentAlbum first, then the video's album id. With neither, an
        // empty id is sent.
        if (currentAlbum != null) {
            builder = new StringBuilder();
            id = currentAlbum.getId();
            albumId = builder.append(id).append("").toString();
        } else if (currentVideo != null) {
            builder = new StringBuilder();
            id = currentVideo.getAlbumId();
            albumId = builder.append(id).append("").toString();
        }
        Api.getAlbumService().updateAlbumLike(albumId, status).enqueue(new BaseApiListener() {
            public void handleResult(CollectionStatusData data) {
                // The UI follows the server's isLiked answer rather than the requested status. A
                // null response counts as not collected.
                if (data != null && data.isLiked()) {
                    VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, true);
                    // On a weak network the icon state is set instead of selecting the collection
                    // button.
                    if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedIconState(VideoPlayerActivityV5.this, true);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(true);
                    }
                    ToastUtil.showResource(com.lorvevia.ergedd.R.string.collection_success_title);
                } else {
                    VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedIconState(VideoPlayerActivityV5.this, false);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(false);
                    }
                    ToastUtil.showResource(com.lorvevia.ergedd.R.string.collection_cancel);
                }
                // Posted for both outcomes, so listeners refresh whether the album was collected
                // or uncollected.
                EventBus.getDefault().post(new ContentChangeEvent());
            }

            @Override
            public void onApiFailure(ApiErrorMessage message) {
                // Any exception while showing the error, including from a null message, is
                // swallowed so the callback cannot crash the screen.
                try {
                    ToastUtil.showError(message.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiSuccess(Object result) {
                handleResult((CollectionStatusData) result);
            }
        });
    }

    // 1: repeat the current video, 0 or 2: play in order
    public final void changePlayMode(int mode) {
        Album album = getAlbumOrDefault();
        // Modes 0 and 2 both fall through to ordered play. Any other value returns without
        // changing anything.
        if (mode != 0) {
            if (mode == 1) {
                // Saved to preferences before the field so loadPlayMode restores it on the next
                // launch. The mode is stored even when there is no video to track.
                Preferences.getInstance(mActivity).setVideoPlayModeOption(1);
                playMode = 1;
                ToastUtil.showMessage("\u5355\u66f2\u5faa\u73af");
                if (currentVideo == null) {
                    return;
                }
                int id = currentVideo.getId();
                TrackParams trackParams = TrackParams.INSTANCE;
                TrackSdk.onEvent("function_video", "playset", "singles", "video_" + id + "_" + trackParams.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), getOrientationLabel(), null);
                return;
            }
            if (mode != 2) {
                return;
            }
        }
        Preferences.getInstance(mActivity).setVideoPlayModeOption(0);
        playMode = 0;
        ToastUtil.showMessage("\u987a\u5e8f\u64ad\u653e");
        if (currentVideo == null) {
            return;
        }
        int id = currentVideo.getId();
        TrackParams trackParams = TrackParams.INSTANCE;
        TrackSdk.onEvent("function_video", "playset", "order", "video_" + id + "_" + trackParams.formatName(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), getOrientationLabel(), null);
    }

    /**
     * Matches rows on both video_id and album_id. A query failure returns an empty list rather
     * than null.
     */
    public final List queryVideoReportInfos(int videoId, int albumId) {
        List<VideoReportInfo> list = new ArrayList<>();
        try {
            list = LocalDatabaseHelper.getHelper().getVideoInfoDAO().queryBuilder().where().eq("video_id", videoId).and()
                    .eq("album_id", albumId).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * collected true means the item is already collected, so it is removed by collectionKey. False
     * adds it with the album and video ids, which are empty strings when unavailable.
     */
    public final void toggleVideoCollection(boolean collected, String source, int collectionKey) {
        Video video = currentVideo;
        String albumId = "";
        String videoId = video != null ? "" + currentVideo.getId() : "";
        StringBuilder builder;
        int id;
        if (currentAlbum != null) {
            builder = new StringBuilder();
            id = currentAlbum.getId();
            albumId = builder.append(id).append("").toString();
        } else if (currentVideo != null) {
            builder = new StringBuilder();
            id = currentVideo.getAlbumId();
            albumId = builder.append(id).append("").toString();
        }
        String verticalFlag = "1";
        if (collected) {
            Album album = getAlbumOrDefault();
            if (currentVideo != null) {
                // The prefix is 0 for removal and 1 for adding, and the suffix is 1 for the
                // vertical layout. For example, removing in the vertical layout gives "0_1".
                String eventValue = new StringBuilder().append("0_").append(!isVerticalLayout() ? "0" : verticalFlag).toString();
                int videoIdValue = currentVideo.getId();
                TrackParams trackParams = TrackParams.INSTANCE;
                TrackSdk.onEvent("function_video", "vcard.video.collect.click", eventValue,
                        "video_" + videoIdValue + "_" + trackParams.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), source, null);
            }
            List<Integer> list = new ArrayList<>();
            list.add(Integer.valueOf(collectionKey));
            DeleteContentData data = new DeleteContentData();
            data.setKeys(list);
            // The single key is sent as a JSON body, e.g. {"keys":[42]} for collectionKey 42,
            // assuming Gson's default field naming.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), GsonHelper.toJson2(data));
            Api.getVideoService().batchUnlikeWords(body).enqueue(new BaseApiListener() {
                public void handleResult(Integer result) {
                    // The word dialog may not exist, so it is only updated when present.
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setLiked(false);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage message) {
                    try {
                        ToastUtil.showError(message.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onApiSuccess(Object result) {
                    handleResult((Integer) result);
                }
            });
        } else {
            Album album = getAlbumOrDefault();
            if (currentVideo != null) {
                String eventValue = new StringBuilder().append("1_").append(!isVerticalLayout() ? "0" : verticalFlag).toString();
                int videoIdValue = currentVideo.getId();
                TrackParams trackParams = TrackParams.INSTANCE;
                TrackSdk.onEvent("function_video", "vcard.video.collect.click", eventValue,
                        "video_" + videoIdValue + "_" + trackParams.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), source, null);
            }
            Api.getVideoService().likeWord(albumId, videoId, 0L, source).enqueue(new BaseApiListener() {
                public void handleResult(Integer result) {
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setLiked(true);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage message) {
                    try {
                        ToastUtil.showError(message.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onApiSuccess(Object result) {
                    handleResult((Integer) result);
                }
            });
        }
    }

    /**
     * enabled is unboxed, so it must not be null. Both branches reset subtitleMode to 1.
     */
    public final void setRefinement(Boolean enabled) {
        if (enabled) {
            subtitleMode = 1;
            dismissTipView();
            selectSubtitleMode(subtitleMode);
        } else {
            subtitleMode = 1;
            cancelSleepTimer();
            if (isVerticalLayout()) {
                precisionWarnSmall.setVisibility(View.GONE);
            } else {
                videoView.clearSelectedSubtitle();
                applySubtitle(true);
                precisionWarn.setVisibility(View.GONE);
                // In landscape, turning refinement off restores the subtitle saved in preferences.
                switchSubtitle(Preferences.getInstance(mActivity).getCurrentVideoSourceKey());
            }
        }
        // Runs before the video check so the layout updates even when nothing is playing.
        adjustVideoLayout();
        if (currentVideo == null) {
            return;
        }
        Album album = getAlbumOrDefault();
        String state = enabled.booleanValue() ? "on" : "off";
        int id = currentVideo.getId();
        TrackParams trackParams = TrackParams.INSTANCE;
        TrackSdk.onEvent("function_video", "refinement", state, "video_" + id + "_" + trackParams.formatName(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), getOrientationLabel(), "");
    }

    // Picks the subtitle source matching the current mode, or the saved subtitle name
    public final String getPlayUrl(PlayInfo info) {
        String url = info.getUrl();
        List<VideoSource> srt_sources = info.getSrt_sources();
        if (srt_sources != null && srt_sources.size() > 0) {
            boolean subtitleModeOn = Preferences.getInstance(AppContext.getApplication()).isShowSubtitle();
            int index = 0;
            if (subtitleModeOn) {
                for (int i = 0; i < srt_sources.size(); i++) {
                    VideoSource source = srt_sources.get(i);
                    if (source != null) {
                        String name = source.getName();
                        // Only the first non-null source whose name fits the current subtitleMode
                        // is returned. If none fits, the URL from info.getUrl() is kept and
                        // hasSubtitle keeps its previous value.
                        if (subtitleMode == 3 && "\u53cc\u8bed".equals(name)) {
                            url = source.getUrl();
                            hasSubtitle = true;
                        } else if (subtitleMode == 2 && "\u82f1\u6587".equals(name)) {
                            url = source.getUrl();
                            hasSubtitle = true;
                        } else {
                            if (subtitleMode != 1 || !"\u65e0\u5b57\u5e55".equals(name)) {
                                continue;
                            }
                            url = source.getUrl();
                            hasSubtitle = false;
                        }
                        return url;
                    }
                }
            } else {
                String savedName = Preferences.getInstance(mActivity).getCurrentVideoSourceKey();
                // Defaults to the first source's URL. If the saved name is empty or matches no
                // source, that URL is returned and hasSubtitle is left unchanged.
                url = srt_sources.get(0).getUrl();
                if (!TextUtils.isEmpty(savedName)) {
                    for (; index < srt_sources.size(); index++) {
                        VideoSource source = srt_sources.get(index);
                        if (source != null) {
                            String name = source.getName();
                            if (savedName.equals(name)) {
                                url = source.getUrl();
                                hasSubtitle = !"\u65e0\u5b57\u5e55".equals(name);
                                return url;
                            }
                        }
                    }
                }
            }
        }
        return url;
    }

    /**
     * Draws under the system bars and hides both of them.
     */
    public final void setFullScreenBar() {
        ImmersionBar.with(this).fitsSystemWindows(false).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    public final void onEpisodeClick(PlayerEpisodesAdapter adapter, LinearLayoutManager layoutManager, int position, View view) {
        LogUtil.log("VideoPlayerActivityV5", "video.vertical.list.click");
        Utility.preventDoubleClick(view);
        Video video;
        try {
            // An out-of-range position throws here and is caught. Clicking the video already
            // playing also does nothing.
            video = (Video) adapter.getItems().get(position);
            if (video != null && video.equals(currentVideo)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Placeholder entries are not playable.
        if (video.isFakeData()) {
            return;
        }
        onCaptionRepeatClick();
        // Speed returns to 1.0 with no selection (-1) so the new episode does not inherit the old
        // speed.
        currentSpeedIndex = -1;
        currentSpeed = 1.0F;
        VerticalPlayerFunctionView playerFunctionView = functionView;
        if (playerFunctionView != null) {
            playerFunctionView.setSelectedSpeedIndex(-1);
        }
        subtitleMode = 1;
        episodeClicked = true;
        switchedByUser = true;
        // 0 is View.VISIBLE and 8 is View.GONE. A visible end view means playback finished, so the
        // player is stopped before switching.
        if (tipView.getVisibility() == 0) {
            endViewShowing = false;
            tipView.setVisibility(View.GONE);
            stopPlayer();
        }
        if (isCasting || !isLocalPlayback) {
            isCastSwitching = true;
            LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(3);
        }
        // previousIndex must be captured before currentIndex is overwritten.
        previousIndex = this.currentIndex;
        this.currentIndex = position;
        episodeLayoutManager = layoutManager;
        adapter.setSelectedPosition(position);
        if (isCasting || !isLocalPlayback) {
            // Casting restarts from position 0 so the receiver does not resume the previous
            // episode's offset.
            castPosition = 0;
            progressSeekBar.setProgress(0);
            LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(3);
        }
        // The player-create event is tracked before playback starts, in the same order as the
        // reload event handler.
        trackPlayerCreate();
        playCurrentEpisode();
    }

    public final void copyShareLink() {
        try {
            TrackSdk.onEvent("share", "share.dialog.click", "", "copy", "video", getOrientationLabel(), null);
            Album album = VideoPlayerActivityV5.currentAlbum;
            int id;
            if (album != null) {
                id = album.getId();
            } else {
                Video video = currentVideo;
                // Falls back to album id 0 when there is neither an album nor a video.
                id = video != null ? video.getAlbumId() : 0;
            }
            Album shareAlbum = VideoPlayerActivityV5.currentAlbum;
            String albumName = shareAlbum != null ? shareAlbum.getName() : "";
            // Any failure, including a null currentVideo, is swallowed silently and no toast is
            // shown.
            Share share = currentVideo.getShare(albumName, id);
            ((ClipboardManager) mActivity.getSystemService("clipboard")).setText(share.getUrl());
            ToastUtils.showShort("\u94fe\u63a5\u5df2\u590d\u5236");
        } catch (Exception e) {}
    }

    public final void initVideoList() {
        // Orientation 0 is horizontal, not reversed.
        LinearLayoutManager manager = albumLayoutManager = new LinearLayoutManager(mActivity, 0, false);
        albumRecycler.setLayoutManager(manager);
        (playerAdapter = new VideoPlayerAdapter(mActivity)).setAlbum(currentAlbum);
        albumRecycler.setAdapter(playerAdapter);
        loadPlayMode();
        bindClickListeners();
        com.bumptech.glide.Glide.get(mActivity).clearMemory();
        videoCacheEnabled = Preferences.getInstance(AppContext.getApplication()).isCacheControl();
        // The permission result is stored for later checks. DLNA views are only set up when it is
        // granted.
        if (hasMulticastPermission = AppUtils.checkPermissions(this, "android.permission.CHANGE_WIFI_MULTICAST_STATE")) {
            initDlnaViews();
        }
        loadEpisodes();
        reportPlayerShow(getScreenOrientationName());
        // Tracking runs last, after episodes start loading and the show event is reported.
        trackPlayerCreate();
    }

    /**
     * Keeps content inside the system windows with a black status bar, and hides only the
     * navigation bar.
     */
    public final void setPortraitBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(com.lorvevia.ergedd.R.color.black)
                .flymeOSStatusBarFontColor(com.lorvevia.ergedd.R.color.white).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    /**
     * The index is kept so the function view and episode switches can read the chosen speed. Only
     * the view for the current layout gets the new speed.
     */
    public final void changeSpeed(int speedIndex, float speed, String speedLabel) {
        currentSpeedIndex = speedIndex;
        currentSpeed = speed;
        if (isVerticalLayout()) {
            smallVideoView.setSpeed(speed);
        } else {
            videoView.setSpeed(speed);
        }
        VerticalPlayerFunctionView view = functionView;
        if (view != null) {
            view.setSelectedSpeedIndex(speedIndex);
        }
        // The toast is shown even when no video is loaded, which only skips tracking.
        ToastUtil.showMessage(speedLabel + getString(com.lorvevia.ergedd.R.string.tripe_speed));
        if (currentVideo == null) {
            return;
        }
        Album album = getAlbumOrDefault();
        int id = currentVideo.getId();
        TrackParams trackParams = TrackParams.INSTANCE;
        TrackSdk.onEvent("function_video", "speed", speedLabel, "video_" + id + "_" + trackParams.formatName(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackParams.formatName(album.getName()), getOrientationLabel(), null);
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so views can be touched
     * directly.
     */
    public void onEventMainThread(VideoReloadEvent event) {
        trackPlayerCreate();
        playCurrentEpisode();
    }

    public void onEventMainThread(PayResultEvent event) {
        // Only successful payments act. Collection status and line items refresh for VIP and
        // non-VIP users alike.
        if (event.success) {
            if (User.isVip()) {
                if (isVerticalLayout()) {
                    smallTryWatchLayout.setVisibility(8);
                    landscapeMaskView.setVisibility(8);
                    showOperationViews();
                } else {
                    vipLayout.setVisibility(8);
                    tryWatchLayout.setVisibility(8);
                    contentView.setVisibility(8);
                    backLayout2.setVisibility(8);
                }
            } else if (Utility.isPayHidden()) {
                vipLayout.setVisibility(8);
            }
            loadCollectionStatus();
            RecyclerView.Adapter adapter = lineAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(VipRefreshEvent event) {
        refreshVipState();
    }

    public void onEventMainThread(UnlockEvent event) {
        // These handlers only hide the VIP prompts. They never show them again when VIP status is
        // lost.
        if (User.isVip()) {
            if (isVerticalLayout()) {
                smallTryWatchLayout.setVisibility(8);
                landscapeMaskView.setVisibility(8);
                showOperationViews();
            } else {
                vipLayout.setVisibility(8);
                tryWatchLayout.setVisibility(8);
                contentView.setVisibility(8);
                backLayout2.setVisibility(8);
            }
        }
    }

    public void onEventMainThread(UserChangedEvent event) {
        if (User.isVip()) {
            if (isVerticalLayout()) {
                smallTryWatchLayout.setVisibility(8);
                landscapeMaskView.setVisibility(8);
                showOperationViews();
            } else {
                vipLayout.setVisibility(8);
                tryWatchLayout.setVisibility(8);
                contentView.setVisibility(8);
                backLayout2.setVisibility(8);
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected, int type) {}

    public final void refreshPlayInfo() {
        if (currentVideo != null) {
            loadVideo(currentVideo);
        }
    }

    public final void updateCastView(boolean connected) {
        isCastConnected = connected;
        if (!connected) {
            restoreLocalPlayback(false);
        }
    }

    public final void hideMoreDialog() {
        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }
    }

    public final void updateSubtitleSwitch(Boolean on) {
        handleVideoCompletion(on);
    }

    public final void showTip(String text, boolean show) {
        currentUrl = text;
        isTipShowing = show;
        tipView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public final void updateSpeed(int index) {
        selectedSpeedIndex = index;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(index);
        }
    }

    public final void showSentencePanel() {
        isSentencePanelShown = true;
        subtitleBar.setVisibility(View.VISIBLE);
    }

    public final void hideSentencePanel() {
        isSentencePanelShown = false;
        subtitleBar.setVisibility(View.GONE);
    }

    public final void onPlayCompleted() {
        resetPlayback();
    }

    public final void updateCastDevice(String name) {
        castDeviceName = name;
        curDeviceName.setText(getString(R.string.tv_current_using_device, name));
    }

    public final void clearSubtitle() {
        removeSubtitle();
    }

    public final void setNetworkFlag(boolean showWarning) {
        startLogin(showWarning);
    }

    public final void closeCast() {
        stopCasting();
    }

    public final void showAiChat() {
        showAccompanyPopup(videoView.getSentence());
    }

    public final void hideAiChat() {
        if (currentWebPopup != null) {
            currentWebPopup.hidePopup();
        }
        isAiChatShown = false;
    }

    public final void showMoreDialog() {
        moreLayout.performClick();
    }

    public final void cancelTimers() {
        cancelProgressTimer();
        cancelHideTimer();
        cancelRetryTimer();
        cancelSleepTimer();
        cancelAutoPlayTimer();
    }

    public final void trackEvent(String action, String label) {
        TrackSdk.onEvent("function_video", action, label, getVideoTrackId(), getAlbumTrackId());
    }

    public final void updateTimeText() {
        timeText.setText(timeFormat.format(System.currentTimeMillis()));
    }

    public final void reportPlay() {
        reportPlayProgress();
    }

    public final void playNext() {
        playNextVideo(false);
    }

    public final void selectLine(int index) {
        lineAdapter.setSelectedPosition(index);
        smoothScrollToItem(index);
    }

    public final void startPlay() {
        playCurrentEpisode();
    }

    public final void setPanelVisible(boolean visible) {
        isSubtitlePanelShown = visible;
        linePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void startSleepTimer() {
        startHideControlsTimer();
    }

    public final String getVideoTitle() {
        return currentVideo != null ? currentVideo.getName() : "";
    }

    public final void scrollVideoListToPosition(VideoPlayerAdapter adapter, LinearLayoutManager manager, int position, View view) {
        onVideoItemClick(adapter, manager, position, view);
    }

    public final void scrollEpisodesToPosition(PlayerEpisodesAdapter adapter, LinearLayoutManager manager, int position, View view) {
        onEpisodeClick(adapter, manager, position, view);
    }

    /**
     * Shows the VIP page once the free watch time has run out.
     */
    public final void startTrialTimer() {
        if (trialTimer != null) {
            trialTimer.cancel();
        }
        if (freeWatchLimitSec <= 0) {
            return;
        }
        trialTimer = new CountDownTimer(freeWatchLimitSec * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showVipPage();
            }
        };
        trialTimer.start();
    }

    public final void checkNetwork() {
        resetIdleTimer();
    }

    public final boolean isValidUrl(String text) {
        return showPendingDialog(text);
    }

    public static boolean isValidUrl(VideoPlayerActivityV5 activity, String text) {
        return activity.isValidUrl(text);
    }

    public final boolean isSmallPlayerShowing() {
        return isVerticalLayout();
    }

    public final boolean isSmallPlayerMode() {
        return isVerticalLayout();
    }

    public final boolean isSmallScreenMode() {
        return isVerticalLayout();
    }

    public final boolean hasSmallVideoView() {
        return smallVideoView != null;
    }

    public final void closePlayer() {
        releaseResources();
    }

    public final void buyAlbum(String source) {
        onBuyClick(source);
    }

    public final Album getAlbumOrDefault() {
        return getCurrentAlbum();
    }

    public final List queryReportInfos(int videoId, int albumId) {
        return queryVideoReportInfos(videoId, albumId);
    }

    public final void exitDlna(boolean replay) {
        stopPlayback(false);
        restoreLocalPlayback(replay);
    }

    public final void playCurrentEpisode() {
        playCurrentVideo();
    }

    public final void resumeAtPosition(long position) {
        resumeAfterDelay(position);
    }

    public final void checkLandscapePlayer() {
        playCurrentEpisode();
    }

    public final void checkPortraitPlayer() {
        playCurrentEpisode();
    }

    public final String getSrtSourceName() {
        return Preferences.getInstance(this).getCurrentVideoSourceKey();
    }

    public final String buildVideoKey() {
        return getVideoTrackId();
    }

    public final void pausePlayback() {
        pausePlayer();
    }

    public final void syncSubtitleProgress(long position) {
        syncSubtitleLine(position);
    }

    public final void setupPlayerListeners() {
        initVideoListeners();
    }

    public final void enterFullScreen() {
        switchToLandscape();
    }

    public final void resetAutoHide() {
        isAutoHideScheduled = false;
        controlsVisible = false;
        scheduleAutoHide();
    }

    public final boolean onUnlockLongClick() {
        return unlockToAudio();
    }

    public final void initPlayerPage() {
        initVideoList();
    }

    public final void clearPlayingState() {
        isPrepared = false;
        isCompleted = false;
    }

    public final void switchSubtitle(String name) {
        switchSrtByName(name);
    }

    public final void switchSubtitleMode(int mode) {
        selectSubtitleMode(mode);
    }

    public final void resetPlayState() {
        resetProgress();
    }

    public final void submitAlbumCollection() {
        saveAlbumExtra();
    }

    public final void startPlayback(String name, String url) {
        showPlayInfo(name, url);
    }

    public final void loadSubtitleUrl(String url, String name) {
        fetchSubtitleContent(url, name);
    }

    public final void updatePosition(long position) {
        updateProgress(position);
    }

    public final void onVideoPrepared(boolean replay) {
        restoreLocalPlayback(replay);
    }

    public final void showErrorView() {
        showVideoError();
    }

    public final void setPlayerLoading(boolean visible) {
        setLoadingVisible(visible);
    }

    public final void onWordCardsFinished() {
        isWordCardShowing = false;
        togglePlayPause();
    }

    public final void enterFirstFrameState() {
        firstFrameShown = true;
    }

    public final void exitFirstFrameState() {
        firstFrameShown = false;
    }

    public final void pauseVideo() {
        isPaused = true;
        if (isVerticalLayout()) {
            smallVideoView.pause();
            playButton.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_play_vertical_background);
        } else {
            pausePlayer();
        }
    }

    public final void resumeVideo() {
        isPaused = false;
        if (isVerticalLayout()) {
            smallVideoView.start();
            playButton.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayStatusButton.setImageResource(R.drawable.player_pause_vertical_background);
        } else {
            resumePlayback();
        }
    }

    public final boolean isDlnaPlaybackActive() {
        return isPlaybackDisabled();
    }

    public final boolean shouldHideCollection() {
        return isPlaybackRestricted();
    }

    public final void stopPlay() {
        stopPlayer();
    }

    public final void updatePlayState(boolean playing) {
        if (isVerticalLayout()) {
            playButton.setImageResource(playing ? R.drawable.player_pause_vertical_small : R.drawable.player_play_vertical_small);
            smallPlayStatusButton.setImageResource(playing ? R.drawable.player_pause_vertical_background
                    : R.drawable.player_play_vertical_background);
        } else {
            playStatusButton.setImageResource(playing ? R.drawable.player_pause_background : R.drawable.player_play_background);
        }
    }

    public final void loadCollectionStatus() {
        requestCollectionStatus();
    }

    public final void resetPortraitPanels() {
        controlLayout.setVisibility(View.VISIBLE);
        verticalOperationLayout.setVisibility(View.VISIBLE);
        functionPanel.setVisibility(View.VISIBLE);
    }

    public final void showOperationViews() {
        landscapeMaskView.setVisibility(View.GONE);
        resetPortraitPanels();
    }

    public final void loadRecommendations() {
        loadRecommendAlbums();
    }

    public final void requireLogin(boolean showWarning) {
        startLogin(showWarning);
    }

    public final void switchPanel(int status) {
        collectAlbum(status);
    }

    public final void resetPlayerState() {
        isDialogShown = false;
        dlnaPlaying = false;
        isCastConnected = false;
    }

    public final void showLandscapeControls() {
        showControls();
    }

    public final void refreshPlayerUi() {
        updateSubtitleButton();
    }

    public final String getTrackPage() {
        return getOrientationLabel();
    }

    public final void resetSubtitleViews() {
        precisionWarnSmall.setVisibility(View.GONE);
        precisionWarn.setVisibility(View.GONE);
    }

    public final void updateCollectButton(boolean collected) {
        updateCollectState(collected);
    }

    public final String getVideoTrackParam() {
        return getVideoTrackId();
    }

    public final String getAlbumTrackParam() {
        return getAlbumTrackId();
    }

    public final String getPlayerTrackSource() {
        return getCacheFlag();
    }

    public final void setRefinementEnabled(Boolean enabled) {
        setRefinement(enabled);
    }

    public final void showWordDialog(String word) {
        lookupWord(word);
    }

    public final void updateEpisodeList() {
        scrollToCurrentItem();
    }

    private void onLockViewClick(View v) {
        toggleControlsBar(v);
    }

    private void onHeaderClick(View v) {
        toggleControlsBar(v);
    }

    private void onRightPanelClick(View v) {
        onRestoreLineClick(v);
    }

    private void onPayButtonSmallClick(View v) {
        onResetLineClick(v);
    }

    private void onLoginLayoutClick(View v) {
        startLogin(false);
    }

    private void onBackLayoutClick(View v) {
        onBackClick(v);
    }

    private void onPlayStatusClick(View v) {
        onPlayPauseClick(v);
    }

    private boolean onBarLongClick(View v) {
        return onUnlockClick(v);
    }

    private void onMoreLayoutLockClick(View v) {
        onLockClick(v);
    }

    private void onVerticalSwitchClick(View v) {
        onDlnaRefreshClick(v);
    }

    private void onSwitchDeviceClick(View v) {
        onDlnaRefreshClick(v);
    }

    private void onVerticalQuitClick(View v) {
        onDlnaCancelClick(v);
    }

    private void onQuitDlnaClick(View v) {
        onDlnaDismissClick(v);
    }

    private void onDlnaExitConfirm(View v) {
        onDlnaStopClick(v);
    }

    private void onUnlockConfirm(String url, String title, View view) {
        onPlayConfirmClick(url, title, view);
    }

    private void onUnlockDismiss(DialogInterface dialog) {
        onDialogDismissed(dialog);
    }

    public static void start3(Context context, Album album) {
        start(context, album);
    }

    public static void startForAlbum(Context context, Album album) {
        start(context, album);
    }

    public static void startWithAlbum(Context context, Album album) {
        start(context, album);
    }

    public static void launch(Context context, ArrayList collectionList, int collectionId, boolean isTrial) {
        launchCollection(context, collectionList, collectionId, isTrial);
    }

    public static void startWithVideos(Context context, List videos, int selectedIndex) {
        launchPlaylist(context, new ArrayList(videos), selectedIndex);
    }

    public static void cancelLoopPlay() {
        playbackSpeed2 = 0.0F;
    }

    public static void clearTrackState() {
        playbackSpeed2 = 0.0F;
    }

    public static boolean isVipUserNotActive() {
        return !User.isVip();
    }

    public static int getCurrentLineIndex() {
        return savedIndex;
    }





    public static boolean setAutoplayBlocked(VideoPlayerActivityV5 activity, boolean value) {
        activity.autoplayPending = value;
        return value;
    }





    public static void clearLiked(VideoPlayerActivityV5 activity) {
        activity.isLiked = false;
    }

    public static ImageView getPlayButton(VideoPlayerActivityV5 activity) {
        return activity.playButton;
    }

    public static ImageView getSmallPlayStatusButton(VideoPlayerActivityV5 activity) {
        return activity.smallPlayStatusButton;
    }

    public static void onResumePlay(VideoPlayerActivityV5 activity) {
        activity.resumePlayback();
    }

    public static void resumePlayback(VideoPlayerActivityV5 activity) {
        activity.resumePlayback();
    }

    public static void pausePlayback(VideoPlayerActivityV5 activity) {
        activity.pausePlayer();
    }

    public static View getTopLayerView(VideoPlayerActivityV5 activity) {
        return activity.overlayView;
    }

    public static View getRecommendView(VideoPlayerActivityV5 activity) {
        return activity.dimView;
    }

    public static void startCardTimer(VideoPlayerActivityV5 activity) {
        activity.startCardTimer();
    }


    public static void hideControls(VideoPlayerActivityV5 activity) {
        activity.hideOverlayViews();
    }


    public static boolean setTrackingTouch(VideoPlayerActivityV5 activity, boolean value) {
        activity.isDragging = value;
        return value;
    }

    public static void stopHideTimer(VideoPlayerActivityV5 activity) {
        if (activity.controlsTimer != null) {
            activity.controlsTimer.cancel();
            activity.controlsTimerStarted = false;
        }
        if (activity.cardTimer != null) {
            activity.cardTimer.cancel();
        }
    }



    public static void showSmallControls(VideoPlayerActivityV5 activity) {
        activity.showVerticalControls();
        activity.startControlsTimer();
    }

    public static boolean setSwitching(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSwitchingVideo = value;
        return value;
    }

    public static boolean isPlayerReady(VideoPlayerActivityV5 activity) {
        return activity.isPrepared;
    }

    public static boolean isCasting(VideoPlayerActivityV5 activity) {
        return activity.isCasting;
    }

    public static int getCurProgress(VideoPlayerActivityV5 activity) {
        return activity.castPosition;
    }

    public static int setCastPosition(VideoPlayerActivityV5 activity, int value) {
        activity.castPosition = value;
        return value;
    }

    public static int getCastPosition(VideoPlayerActivityV5 activity) {
        return activity.castPosition;
    }

    public static void callRefreshProgress(VideoPlayerActivityV5 activity) {
        activity.refreshProgress();
    }

    public static void refreshProgress(VideoPlayerActivityV5 activity) {
        activity.refreshProgress();
    }

    public static void seekToPosition(VideoPlayerActivityV5 activity, long seconds) {
        activity.seekTo(seconds);
    }

    public static void seekToSeconds(VideoPlayerActivityV5 activity, long seconds) {
        activity.seekTo(seconds);
    }

    public static boolean getCasting(VideoPlayerActivityV5 activity) {
        return activity.isCasting;
    }

    public static MarkSeekBar getSmallSeekBar(VideoPlayerActivityV5 activity) {
        return activity.smallSeekBar;
    }


    public static MarkSeekBar getVerticalSeekBar(VideoPlayerActivityV5 activity) {
        return activity.smallSeekBar;
    }




    public static AliVideoView getPlayer(VideoPlayerActivityV5 activity) {
        return activity.videoView;
    }

    public static void switchPanelIfLoggedIn(VideoPlayerActivityV5 activity) {
        activity.switchPanelIfLoggedIn();
    }

    public static void onCloseClick(VideoPlayerActivityV5 activity) {
        activity.closePlayer();
    }

    public static void showEpisodeLayout(VideoPlayerActivityV5 activity) {
        activity.episodeLayout.setVisibility(View.VISIBLE);
    }

    public static RelativeLayout getEpisodePanel(VideoPlayerActivityV5 activity) {
        return activity.episodeLayout;
    }



    public static void onPlaylistItemClick(VideoPlayerActivityV5 activity, VideoPlayerAdapter adapter, LinearLayoutManager manager,
            int position, View view) {
        activity.onVideoItemClick(adapter, manager, position, view);
    }



    public static void playEpisode(VideoPlayerActivityV5 activity, PlayerEpisodesAdapter adapter, LinearLayoutManager manager,
            int position, View view) {
        activity.onEpisodeClick(adapter, manager, position, view);
    }



    public static String getOrientationLabel(VideoPlayerActivityV5 activity) {
        return activity.getOrientationLabel();
    }









    public static boolean isPrecisionLearningStatus(VideoPlayerActivityV5 activity) {
        return Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
    }



    public static boolean getPrecisionLearningStatus(VideoPlayerActivityV5 activity) {
        return Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
    }


    public static PlayStateController getSettingPopup(VideoPlayerActivityV5 activity) {
        return activity.currentPopup;
    }

    public static PlayStateController setSettingPopup(VideoPlayerActivityV5 activity, PlayStateController popup) {
        activity.currentPopup = popup;
        return popup;
    }

    public static PlayerMoreDialog getMoreDialog(VideoPlayerActivityV5 activity) {
        return activity.moreDialog;
    }

    public static PlayerMoreDialog setMoreDialog(VideoPlayerActivityV5 activity, PlayerMoreDialog dialog) {
        activity.moreDialog = dialog;
        return dialog;
    }

    public static void onControlsClick(VideoPlayerActivityV5 activity) {
        activity.toggleControlsBar(activity.controlsView);
    }


    public static void switchSource(VideoPlayerActivityV5 activity, VideoSource source) {
        activity.switchSrtSource(source);
    }

    public static List getSubtitleList(VideoPlayerActivityV5 activity) {
        return activity.subtitleList;
    }

    public static long findPreviousSubtitleTime(VideoPlayerActivityV5 activity, List rows, long position) {
        return activity.findPreviousSubtitleTime(rows, position);
    }

    public static long findNextSubtitleTime(VideoPlayerActivityV5 activity, List rows, long position) {
        return activity.findNextSubtitleTime(rows, position);
    }

    public static void applySpeed(VideoPlayerActivityV5 activity, int speedIndex, float speed, String speedLabel) {
        activity.changeSpeed(speedIndex, speed, speedLabel);
    }

    public static void applySpeedChange(VideoPlayerActivityV5 activity, int speedIndex, float speed, String speedLabel) {
        activity.changeSpeed(speedIndex, speed, speedLabel);
    }

    public static void applySubtitle(VideoPlayerActivityV5 activity, String name) {
        activity.switchSrtByName(name);
    }



    public static void onAlbumLoadSuccess(VideoPlayerActivityV5 activity) {
        currentAlbum = sAlbum;
        activity.initPlayerPage();
    }

    public static void onAlbumLoadFailed(VideoPlayerActivityV5 activity) {
        activity.initPlayerPage();
    }

    public static void showTip(VideoPlayerActivityV5 activity, String text, boolean value) {
        activity.showTip(text, value);
    }

    public static View getOverlayView(VideoPlayerActivityV5 activity) {
        return activity.overlayView;
    }

    public static RelativeLayout getSubtitleBar(VideoPlayerActivityV5 activity) {
        return activity.subtitleBar;
    }


    public static boolean setSentenceMoreShown(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSubtitlePanelShown = value;
        return value;
    }

    public static boolean setMoreShown(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSubtitlePanelShown = value;
        return value;
    }

    public static boolean isSubtitlePanelShown(VideoPlayerActivityV5 activity) {
        return activity.isSubtitlePanelShown;
    }


    public static void restoreLineReread(VideoPlayerActivityV5 activity) {
        activity.restoreLineReread();
    }

    public static ImageView getSentenceCollectionIcon(VideoPlayerActivityV5 activity) {
        return activity.moreCollectionIcon;
    }

    public static ImageView getSentenceCollectButton(VideoPlayerActivityV5 activity) {
        return activity.moreCollectionIcon;
    }

    public static ImageView getMoreRereadIcon(VideoPlayerActivityV5 activity) {
        return activity.moreRereadIcon;
    }

    public static String getCurrentPlayUrl(VideoPlayerActivityV5 activity) {
        return activity.currentUrl;
    }

    public static VideoPlayerAdapter getVideoListAdapter(VideoPlayerActivityV5 activity) {
        return activity.playerAdapter;
    }

    public static boolean isWaitingForCache(VideoPlayerActivityV5 activity) {
        return activity.isBuffering;
    }

    public static boolean setWaitingForCache(VideoPlayerActivityV5 activity, boolean value) {
        activity.isBuffering = value;
        return value;
    }

    public static boolean setBuffering(VideoPlayerActivityV5 activity, boolean value) {
        activity.isBuffering = value;
        return value;
    }

    public static void handleFirstFrame(VideoPlayerActivityV5 activity) {
        activity.setLoadingVisible(false);
    }

    public static void setLoading(VideoPlayerActivityV5 activity, boolean value) {
        activity.isLoading = value;
        activity.setLoadingVisible(value);
    }

    public static boolean isLoading(VideoPlayerActivityV5 activity) {
        return activity.isLoading;
    }

    public static boolean isSubtitleSwitching(VideoPlayerActivityV5 activity) {
        return activity.isSubtitleSwitching;
    }

    public static boolean setSubtitleSwitching(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSubtitleSwitching = value;
        return value;
    }

    public static boolean isRestoringPosition(VideoPlayerActivityV5 activity) {
        return pendingRestore;
    }

    public static boolean setRestoringPosition(VideoPlayerActivityV5 activity, boolean value) {
        pendingRestore = value;
        return value;
    }

    public static long getRestorePosition(VideoPlayerActivityV5 activity) {
        return activity.resumePosition;
    }

    public static boolean isLoopCurrent(VideoPlayerActivityV5 activity) {
        return activity.playMode == SINGLE_LOOP_MODE;
    }

    public static boolean setCompleted(VideoPlayerActivityV5 activity, boolean value) {
        activity.isCompleted = value;
        return value;
    }

    public static void replayCurrent(VideoPlayerActivityV5 activity) {
        activity.playCurrentEpisode();
    }

    public static void playNext(VideoPlayerActivityV5 activity) {
        activity.playNextVideo(true);
    }

    public static void handlePlayError(VideoPlayerActivityV5 activity) {
        activity.setLoadingVisible(false);
    }

    public static void reportPlayError(VideoPlayerActivityV5 activity, ErrorInfo info) {
        activity.trackPlayerError(info);
    }

    public static boolean isPlayingOnline(VideoPlayerActivityV5 activity) {
        return activity.playInfo != null;
    }

    public static HashMap getPlayFailureCounts(VideoPlayerActivityV5 activity) {
        return activity.playFailureCounts;
    }

    public static Video findLocalVideo(VideoPlayerActivityV5 activity, Video video) {
        return activity.findLocalVideo(video);
    }

    public static void retryPlay(VideoPlayerActivityV5 activity) {
        activity.retryPlay();
    }

    public static StudyTimer getPlayTimer(VideoPlayerActivityV5 activity) {
        return activity.studyTimer;
    }


    public static void startPlayTimeTracking(VideoPlayerActivityV5 activity) {
        activity.studyTimer.start();
    }


    public static long getSentenceStart(VideoPlayerActivityV5 activity) {
        return activity.sentencePanelStart;
    }

    public static long getSelectedLineEndTime(VideoPlayerActivityV5 activity) {
        return activity.selectedLineEndTime;
    }

    public static long setSentenceStart(VideoPlayerActivityV5 activity, long value) {
        activity.sentencePanelStart = value;
        return value;
    }

    public static long setSeekPosition(VideoPlayerActivityV5 activity, long value) {
        activity.selectedLineEndTime = value;
        return value;
    }

    public static void restartSentence(VideoPlayerActivityV5 activity, long start) {
        activity.videoView.seekPlayback(start);
        activity.resumePlayback();
    }

    public static void onVideoPrepared(VideoPlayerActivityV5 activity) {
        activity.isPrepared = true;
    }

    public static void enableControls(VideoPlayerActivityV5 activity) {
        if (activity.isVerticalLayout()) {
            activity.smallSeekBar.setEnabled(true);
        } else {
            activity.progressSeekBar.setEnabled(true);
        }
    }

    public static void updatePlayButton(VideoPlayerActivityV5 activity) {
        activity.updatePlayState(true);
    }



    public static void loadSubtitles(VideoPlayerActivityV5 activity) {
        activity.loadSubtitles();
    }

    public static int setRetryCount2(VideoPlayerActivityV5 activity, int count) {
        activity.retryCount2 = count;
        return count;
    }

    public static View getBlurPanel(VideoPlayerActivityV5 activity) {
        return activity.blurPanel;
    }


    public static void pauseVideo(VideoPlayerActivityV5 activity) {
        activity.pauseVideo();
    }

    public static void resumeVideo(VideoPlayerActivityV5 activity) {
        activity.resumeVideo();
    }



    public static boolean setUserScrollingLines(VideoPlayerActivityV5 activity, boolean value) {
        activity.isUserScrollingLines = value;
        return value;
    }

    public static void scrollToSelectedLine(VideoPlayerActivityV5 activity) {
        activity.isUserScrollingLines = false;
        activity.smoothScrollToItem(activity.lineAdapter.getSelectedPosition());
    }

    public static int setSpeedIndex(VideoPlayerActivityV5 activity, int index) {
        activity.speedIndex = index;
        return index;
    }

    public static void lookUpWord(VideoPlayerActivityV5 activity, String text) {
        activity.lookupWord(text);
    }

    public static boolean isVerticalLayout(VideoPlayerActivityV5 activity) {
        return activity.isVerticalLayout();
    }

    public static boolean isPortraitMode(VideoPlayerActivityV5 activity) {
        return activity.isVerticalLayout();
    }

    public static boolean callIsVerticalLayout(VideoPlayerActivityV5 activity) {
        return activity.isVerticalLayout();
    }

    public static boolean setSentenceRereading(VideoPlayerActivityV5 activity, boolean value) {
        activity.isSentenceRereading = value;
        return value;
    }

    public static void onCaptionRepeatClick(VideoPlayerActivityV5 activity) {
        activity.onCaptionRepeatClick();
    }

    public static RelativeLayout getFunctionPanel(VideoPlayerActivityV5 activity) {
        return activity.functionPanel;
    }

    public static ImageView getScaleIconView(VideoPlayerActivityV5 activity) {
        return activity.scaleImage;
    }

    public static LinearLayout getBottomControlLayout(VideoPlayerActivityV5 activity) {
        return activity.bottomControlLayout;
    }

    public static RecyclerView getLineList(VideoPlayerActivityV5 activity) {
        return activity.lineList;
    }

    public static void openVipPage(VideoPlayerActivityV5 activity, String source) {
        activity.onBuyClick(source);
    }


    public static RelativeLayout getCardLayout(VideoPlayerActivityV5 activity) {
        return activity.tryWatchLayout;
    }

    public static void showAiChat(VideoPlayerActivityV5 activity, String sentence) {
        activity.showAccompanyPopup(sentence);
    }

    public static void loadSubtitle(VideoPlayerActivityV5 activity, long position, RecordProgressListener listener) {
        activity.loadSubtitle(position, listener);
    }


    public static void shareVideo(VideoPlayerActivityV5 activity, boolean moment) {
        activity.shareVideo(moment);
    }

    public static void startLogin(VideoPlayerActivityV5 activity, boolean showWarning) {
        activity.startLogin(showWarning);
    }

    public static void toggleSentenceCollection(VideoPlayerActivityV5 activity) {
        activity.toggleSentenceCollection();
    }



    public static void onDialogClosed(VideoPlayerActivityV5 activity) {
        activity.resumePlayback();
    }

    public static void trackCloseClick(VideoPlayerActivityV5 activity, String position) {
        activity.trackCloseClick(position);
    }

    public static WordDialog getWordDialog(VideoPlayerActivityV5 activity) {
        return activity.wordDialog;
    }

    public static boolean isAlbumCollected(VideoPlayerActivityV5 activity) {
        return activity.albumCollected;
    }


    public static DlnaDevicesDialog getDlnaDialog(VideoPlayerActivityV5 activity) {
        return activity.dlnaDialog;
    }

    public static void resetCastUi(VideoPlayerActivityV5 activity) {
        activity.setLoadingVisible(false);
    }




    public static boolean setCastPending(VideoPlayerActivityV5 activity, boolean value) {
        activity.isCastSwitching = value;
        return value;
    }

    public static boolean setDlnaActive(VideoPlayerActivityV5 activity, boolean value) {
        dlnaActive = value;
        return value;
    }

    public static void markCastConnected(VideoPlayerActivityV5 activity) {
        activity.isCastConnected = true;
        activity.castStarted = true;
    }

    public static void resetDlnaSession(VideoPlayerActivityV5 activity) {
        activity.castPosition = 0;
    }

    public static void castVideo(VideoPlayerActivityV5 activity, Video video) {
        if (video != null) {
            activity.castToDevice(activity.currentUrl, true);
        }
    }

    public static void refreshLoadingState(VideoPlayerActivityV5 activity) {
        activity.setLoadingVisible(activity.isCastLoading);
    }

    public static TextView getDlnaTimeView(VideoPlayerActivityV5 activity) {
        return activity.currentTimeText;
    }

    public static TextView getTimeView(VideoPlayerActivityV5 activity) {
        return activity.currentTimeText2;
    }

    public static int getCastProgress(VideoPlayerActivityV5 activity) {
        return activity.currentProgress;
    }

    public static int setCastProgress(VideoPlayerActivityV5 activity, int value) {
        activity.currentProgress = value;
        return value;
    }

    public static long recordCastPosition(VideoPlayerActivityV5 activity, long position) {
        activity.lastPlayPosition2 = position;
        return position;
    }


    public static int getFreeWatchLimit(VideoPlayerActivityV5 activity) {
        return activity.freeWatchLimitSec;
    }

    public static ImageView getVerticalPlayIcon(VideoPlayerActivityV5 activity) {
        return activity.playButton;
    }

    public static ImageView getVerticalPlayBackground(VideoPlayerActivityV5 activity) {
        return activity.smallPlayStatusButton;
    }

    public static ImageView getPlayStatusButton(VideoPlayerActivityV5 activity) {
        return activity.playStatusButton;
    }



    public static boolean setCastStopped(VideoPlayerActivityV5 activity, boolean value) {
        activity.castStarted = !value;
        return value;
    }

    public static void onCastStopped(VideoPlayerActivityV5 activity) {
        activity.restoreLocalPlayback(true);
    }

    public static View getDimView(VideoPlayerActivityV5 activity) {
        return activity.dimView;
    }





    public static void openWordWebPage(VideoPlayerActivityV5 activity, String word) {
        activity.showYoudaoWord(word);
    }


    public static boolean setControlsTimerStarted(VideoPlayerActivityV5 activity, boolean value) {
        activity.controlsTimerStarted = value;
        return value;
    }

    public static boolean setControlsVisibleState(VideoPlayerActivityV5 activity, boolean value) {
        activity.controlsVisible = value;
        return value;
    }

    public static void handlePlayInfoMissing(VideoPlayerActivityV5 activity) {
        activity.playbackAttempts++;
    }

    public static int getPlayInfoRetryCount(VideoPlayerActivityV5 activity) {
        return activity.playbackAttempts;
    }

    public static void setLoadingState(VideoPlayerActivityV5 activity, boolean value) {
        activity.setLoadingVisible(value);
    }

    public static void applyPlayInfo(VideoPlayerActivityV5 activity, PlayInfo info) {
        activity.applyPlayInfo(info);
    }

    public static boolean setAlbumCollected(VideoPlayerActivityV5 activity, boolean value) {
        activity.albumCollected = value;
        return value;
    }

    public static void setCollectedState(VideoPlayerActivityV5 activity, boolean value) {
        activity.albumCollected = value;
        activity.updateCollectState(value);
    }

    public static void setCollectedIconState(VideoPlayerActivityV5 activity, boolean value) {
        activity.updateCollectState(value);
    }

    public static ImageView getCollectionButton(VideoPlayerActivityV5 activity) {
        return activity.collectionSwitch;
    }

    public static void onRetry(VideoPlayerActivityV5 activity) {
        activity.playCurrentEpisode();
    }


    public static RelativeLayout getCardContainer(VideoPlayerActivityV5 activity) {
        return activity.smallTryWatchLayout;
    }








    public static void loadRecommendations(VideoPlayerActivityV5 activity) {
        activity.loadRecommendations();
    }


    public final void initImmersionBar() {
        setFullScreenBar();
    }

    public final void initStatusBar() {
        setPortraitBar();
    }

    /**
     * Loads a downloaded subtitle file into the full-screen player under the language as its id.
     */
    public final void loadSubtitle(String language, String path, boolean select) {
        String videoId = currentVideo != null ? "" + currentVideo.getId() : "";
        String albumIdText = currentAlbum != null ? "" + currentAlbum.getId()
                : currentVideo != null ? "" + currentVideo.getAlbumId() : "";
        videoView.addSubtitle(language, language, path, videoId, albumIdText, overlay);
        if (select) {
            videoView.selectSubtitle(language);
        }
    }
}
