package com.lorvevia.ergedd.ui.phone.player;

import android.content.Intent;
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemFilter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlaybackListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.RecordProgressListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.VideoPlayerListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.track.TrackSdk;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * ARouter resolves "/home/video" to this activity, so navigation by that path breaks if the path
 * changes.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * These static fields are shared by every instance of this activity within the process and
     * keep their values between launches.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static ArrayList trackItems = new ArrayList<>();
    public static int bufferingCount = 0;
    public static boolean collectionHidden = false;
    public ImageView lockIcon;
    public RecyclerView.SmoothScroller smoothScroller;
    public ImageView moreRereadIcon;
    public TextView durationView;
    public View audioPanelPortrait;
    public TextView currentTimeView;
    public RelativeLayout tryWatchLayout;
    public View dimView;
    public View wordCardView;
    public CommonTextView tryWatchText;
    public View bottomBar2;
    public LinearLayout wordCardContentSmall;
    public ImageView fullscreenButton2;
    public View bottomBar;
    public ImageView skipSmall;
    public CommonTextView collectButton;
    public ImageView backgroundMusicIcon;
    public ImageView wordCardIconSmall;
    public RelativeLayout smallTryWatchLayout;
    public ImageView backgroundMaskUnlock;
    public TextView wordSmall;
    public CommonTextView smallTryWatchText;
    public ImageView verticalMaskUnlock;
    public TextView translateWordSmall;
    public ImageView smallTryWatchCloseButton;
    public LinearLayout moreLayout;
    public LinearLayout collectButton2;
    public CommonTextView lockHintText;
    public ImageView collectionSwitch;
    public View coverView;
    public LinearLayout moreLayout2;
    public SmallAliVideoView smallVideoView;
    public View lockOverlay;
    public ImageView backIcon;
    public TextView precisionWarn;
    public View controlsView;
    public TextView albumNameText;
    public TextView precisionWarnSmall;
    public AliVideoView videoView;
    public TextView prevText;
    public View lockView;
    public RecyclerView episodesRecycler;
    public View castPanel;
    public RecyclerView lineList;
    public View overlayView;
    public LinearLayout vipLayout;
    public LinearLayout albumPanel;
    public LinearLayout playPauseLayout;
    public ImageView scaleImage;
    public ImageView aiButtonVideo;
    public LinearLayout backLayout;
    public RelativeLayout dictionaryPanel;
    public LinearLayout backLayout2;
    public RecyclerView recommendRecycler;
    public boolean isAiEnabled;
    public LinearLayout vipBackSmall;
    public VideoRecommondAdapter recommendAdapter;
    public Overlay currentOverlay;
    public LinearLayout smallBackLayout;
    public RelativeLayout functionPanel;
    public AliPlayer aliPlayer;
    public TextView titleText;
    public LinearLayout bottomControlLayout;
    public ImageView playButton3;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButton;
    public ImageView beforeLineButton;
    public ImageView forwardButton;
    public ImageView beforeLineHorizontal;
    public ImageView nextLineHorizontal;
    public ImageView smallPlayBackground;
    public MarkSeekBar progressSeekBar;
    public MarkSeekBar smallSeekBar;
    public TextView durationText;
    public TextView timeText;
    public TextView currentTimeText2;
    public PlayInfo playInfo;
    public TextView currentTimeText;
    public ConstraintLayout rootLayout;
    public LinearLayout episodesLayout;
    public Video currentVideo;
    public CardView cardView;
    public View contentView;
    public CountDownTimer hideTimer;
    public boolean isWordCardDisabled;
    public CountDownTimer hideTimer2;
    public ImageView backButton3;
    public CountDownTimer hideTimer3;
    public LinearLayout adBanner;
    public LinearLayout moreLayoutLock;
    public TextView loginText;
    public LinearLayout dlnaEntry;
    public View payButton;
    public LinearLayout smallDlnaEntry;
    public WordDialog wordDialog;
    public View landscapeMaskView;
    public LinearLayout albumListLayout;
    public WebDialog webDialog;
    public ImageView aiButton;
    public RecyclerView albumRecycler;
    public ProgressBar progressBar;
    public View episodeView;
    public ProgressBar smallLoadingBar;
    public RelativeLayout controlLayout;
    public PlayerEpisodesAdapter episodesAdapter;
    public CommonTextView tipTextView;
    public RelativeLayout bottomPanel2;
    public TextView hintText;
    public PlayerLineAdapter lineAdapter;
    public RelativeLayout subtitleBar;
    public View landscapeWordCard;
    public RelativeLayout backgroundLayout;
    public LinearLayout wordCardContent;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout bottomLayout;
    public ImageView fullscreenIcon;
    public LinearLayoutManager lineLayoutManager;
    public ImageView moreCollectionIcon;
    public final VideoPlayerDelegate playerDelegate = new VideoPlayerDelegate();
    /**
     * Work posted here runs on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A 24-hour clock with no date, for example 14:05. SimpleDateFormat is not thread-safe, so
     * this instance should only be used from one thread.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public int retryCount = 0;
    public String sourceLabel = "N/A";
    public boolean isFirstPlay = true;
    public boolean isSourceSwitch = false;
    public boolean isPrepared = false;
    public boolean isCompleted = false;
    public boolean isBuffering = false;
    public List wordCards = new ArrayList<>();
    public boolean isAutoPlay = false;
    public int wordCardIndex = 0;
    public boolean isSeeking = false;
    public long playStartTime = 0L;
    public boolean isResumed = false;
    public boolean isPausedByUser = false;
    public boolean isWordCardShowing = false;
    public boolean isAdShowing = false;
    public int currentPosition = 0;
    /**
     * Starts at -1, below any valid list index.
     */
    public int selectedIndex = -1;
    public PlayerMoreDialog moreDialog = null;
    public long lastClickTime = 0L;
    public boolean isLocked = false;
    public boolean isMuted = false;
    public boolean isDlnaMode = false;
    public boolean isFullscreen = false;
    public boolean isTrialEnded = false;
    public boolean isVipChecked = false;
    public boolean isBackgroundPlay = false;
    public long trialStartTime = 0L;
    public long trialDuration = 0L;
    public boolean isLoopEnabled = false;
    public int subtitleIndex = -1;
    /**
     * 1.0 is normal speed.
     */
    public float playSpeed = 1.0F;
    public List subtitleList = new ArrayList<>();
    public boolean isSubtitleLoaded = false;
    public int playMode = 1;
    public boolean isPrecisionMode = false;
    public boolean isOverlayShowing = false;
    public boolean isReportSent = false;
    public boolean isFirstResume = true;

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
        bottomPanel2.setVisibility(View.VISIBLE);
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
        if (!isAutoPlay) {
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
                        smallPlayBackground.setImageResource(R.drawable.player_play_vertical_background);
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
                    if (!VideoPlayerActivityV5.isPaused(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.pauseVideo(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.resumeVideo(VideoPlayerActivityV5.this);
                    }
                }
            });
            smallLoadingBar = (ProgressBar) findViewById(R.id.pbar_network_error_loading_small);
            this.smallVideoView = (SmallAliVideoView) findViewById(R.id.small_videoView);
            smallVideoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getVideoServer());
            backIcon = (ImageView) findViewById(R.id.video_player_full_screen);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is resumed before switching to full screen.
                    VideoPlayerActivityV5.resumeVideo(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.toggleFullscreen(VideoPlayerActivityV5.this);
                }
            });
            albumNameText = (TextView) findViewById(R.id.player_vertical_video_name);
            prevText = (TextView) findViewById(R.id.player_vertical_album_name);
            episodesRecycler = (RecyclerView) findViewById(R.id.player_vertical_episodes);
            episodesLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            episodesAdapter = new PlayerEpisodesAdapter();
            episodesRecycler.setAdapter(episodesAdapter);
            episodesRecycler.setLayoutManager(episodesLayoutManager);
            episodesAdapter.itemClickListener = new ItemClickListener<Video>() {
                @Override
                public void onItemClick(View v, Video data, int currentIndex, int realIndex) {
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);
                    if (data != null) {
                        TrackParams trackParams = TrackParams.INSTANCE;
                        TrackSdk.onEvent("function_click",
                                "choose",
                                String.valueOf(realIndex + 1),
                                "video_" + data.getId() + "_" + trackParams.truncate(data.getName()),
                                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                                VideoPlayerActivityV5.getTrackSource(VideoPlayerActivityV5.this), null);
                    }
                    VideoPlayerActivityV5.clearTrackState();
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    VideoPlayerActivityV5.playEpisode(activity, VideoPlayerActivityV5.getEpisodeList(activity),
                            VideoPlayerActivityV5.getLinearLayoutManagerY(VideoPlayerActivityV5.this), realIndex, v);
                }
            };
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
                            if (VideoPlayerActivityV5.isScrollPending(VideoPlayerActivityV5.this)) {
                                VideoPlayerActivityV5.scrollToSelectedLine(VideoPlayerActivityV5.this);
                            }
                            break;
                        // Touch scroll.
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            VideoPlayerActivityV5.setUserScrolling(VideoPlayerActivityV5.this, true);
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
            lineAdapter.itemClickListener = new ItemClickListener<SrtRow>() {
                @Override
                public void onItemClick(View v, SrtRow data, int currentIndex, int realIndex) {
                    if (isDlnaPlaybackActive()) {
                        // 投屏中，提示退出投屏
                        ToastUtil.showCenterToastRes(R.string.please_quit_dlna);
                        return;
                    }
                    VideoPlayerActivityV5.resetSpeed(VideoPlayerActivityV5.this);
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
            };
            lineAdapter.wordListener = new ItemFilter() {
                @Override
                public boolean filterItem(String text) {
                    VideoPlayerActivityV5.lookUpWord(VideoPlayerActivityV5.this, text);
                    return true;
                }
            };
            lineAdapter.playListener = new PlaybackListener() {
                @Override
                public void seekTo(long time) {
                    // The reread flag is set before the seek and the function view is switched
                    // into reread mode after it.
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);
                    if (currentVideo != null) {
                        String label = "1_" + (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this) ? "1" : "0");
                        TrackParams trackParams = TrackParams.INSTANCE;
                        TrackSdk.onEvent("function_video",
                                "caption.repeat.click",
                                label,
                                "video_" + currentVideo.getId() + "_" + trackParams.truncate(currentVideo.getName()),
                                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                                VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getSentence(), null);
                    }
                    VideoPlayerActivityV5.setRereadPending(VideoPlayerActivityV5.this, true);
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
                    VideoPlayerActivityV5.hideSubtitle(VideoPlayerActivityV5.this);
                }
            };
            lineList.setAdapter(lineAdapter);
            lineList.setLayoutManager(lineLayoutManager);
            albumPanel = (LinearLayout) findViewById(R.id.video_player_scale_layout);
            scaleImage = (ImageView) findViewById(R.id.video_player_scale);
            albumPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (VideoPlayerActivityV5.getZoomPanel(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        VideoPlayerActivityV5.getScaleIconView(VideoPlayerActivityV5.this)
                                .setImageResource(R.drawable.player_line_reduce_background);
                        VideoPlayerActivityV5.getZoomPanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getZoomSeekPanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getZoomHintPanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    } else {
                        VideoPlayerActivityV5.getScaleIconView(VideoPlayerActivityV5.this)
                                .setImageResource(R.drawable.player_line_amplify_background);
                        VideoPlayerActivityV5.getZoomPanel(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        VideoPlayerActivityV5.getZoomSeekPanel(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        VideoPlayerActivityV5.getZoomHintPanel(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                    }
                }
            });
            smallBackLayout = (LinearLayout) findViewById(R.id.ll_back_small);
            bottomBar = findViewById(R.id.ll_back_play_small);
            smallDlnaEntry = (LinearLayout) findViewById(R.id.ll_dlna_small);
            CommonTextView collectButton = (CommonTextView) findViewById(R.id.player_vertical_collection);
            tipTextView = collectButton;
            if (collectionHidden) {
                collectButton.setVisibility(View.GONE);
            } else {
                collectButton.setVisibility(View.VISIBLE);
            }
            playButton = (ImageView) findViewById(R.id.video_player_play_btn);
            smallPlayBackground = (ImageView) findViewById(R.id.video_player_play_status_small);
            smallSeekBar = (MarkSeekBar) findViewById(R.id.video_player_progress_small);
            timeText = (TextView) findViewById(R.id.video_player_time_status_small);
            currentTimeText = (TextView) findViewById(R.id.video_player_current_time_small);
            smallTryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout_small);
            smallTryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text_small);
            lockHintText = (CommonTextView) findViewById(R.id.video_try_watch_open_vip_small);
            lockHintText.setOnClickListener(new View.OnClickListener() {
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
                    VideoPlayerActivityV5.getSmallTryWatchLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            });
            landscapeMaskView = findViewById(R.id.clVipSmallView);
            episodeView = findViewById(R.id.tvPay_small);
            aiButton = (ImageView) findViewById(R.id.iv_open_small);
            controlLayout = (RelativeLayout) findViewById(R.id.controllerView_small);
            bottomPanel2 = (RelativeLayout) findViewById(R.id.rl_operation_vertial);
            dictionaryPanel = (RelativeLayout) findViewById(R.id.player_vertical_recommond_layout);
            recommendRecycler = (RecyclerView) findViewById(R.id.player_recommond_list);
            functionPanel = (RelativeLayout) findViewById(R.id.player_vertical_line_layout);
            recommendAdapter = new VideoRecommondAdapter();
            // Four columns on large screens, two elsewhere.
            GridLayoutManager recommendLayoutManager = new GridLayoutManager(mActivity, DeviceUtils.isLargeScreen(mActivity) ? 4 : 2);
            recommendRecycler.setLayoutManager(recommendLayoutManager);
            recommendRecycler.setAdapter(recommendAdapter);
            recommendAdapter.itemClickListener = new ItemClickListener<Album>() {
                @Override
                public void onItemClick(View v, Album data, int currentIndex, int realIndex) {
                    // Albums of type 2 open AudiosActivity with the album in KEY_ALBUM. Any other
                    // type restarts this player with the album.
                    if (data.getType() == 2) {
                        Intent intent = new Intent(VideoPlayerActivityV5.getIntentContext(VideoPlayerActivityV5.this),
                                AudiosActivity.class);
                        intent.putExtra("KEY_ALBUM", data);
                        startActivity(intent);
                    } else {
                        VideoPlayerActivityV5.startWithAlbum(VideoPlayerActivityV5.getPlayerContext(VideoPlayerActivityV5.this), data);
                    }
                }
            };
            bottomControlLayout = (LinearLayout) findViewById(R.id.video_player_bottom_controll);
            beforeLineButton = (ImageView) findViewById(R.id.video_player_before_line);
            beforeLineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List list = VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).lines;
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
                            } else if (VideoPlayerActivityV5.isSecondSeekMode(VideoPlayerActivityV5.this)) {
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
            VerticalPlayerFunctionView fullscreenButton4 = (VerticalPlayerFunctionView) findViewById(R.id.ll_vertical_player_function);
            functionView = fullscreenButton4;
            // The line views are bound only when the function view, the list and the adapter all
            // exist.
            if (fullscreenButton4 != null && lineList != null && lineAdapter != null) {
                fullscreenButton4.bindLineViews(lineList, lineAdapter);
            }
            // Only the speed, source and subtitle callbacks act. The subtitle is applied before
            // the display is refreshed.
            functionView.setOnPlayMoreListener(new VideoPlayerListener() {
                @Override
                public void onPlay() {
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onMuteChanged(Boolean isMute) {

                }

                @Override
                public void onSpeedChanged(TripeSpeed info, int position) {
                    VideoPlayerActivityV5.applySpeedChange(VideoPlayerActivityV5.this, position, info.getValue(), info.getName());
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onLoopChanged(Boolean isLoop) {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onSourceChanged(VideoSource info) {
                    VideoPlayerActivityV5.switchSource(VideoPlayerActivityV5.this, info);
                }

                @Override
                public void onSubtitleChanged(Subtitle info) {
                    VideoPlayerActivityV5.applySubtitle(VideoPlayerActivityV5.this, info.getName());
                    VideoPlayerActivityV5.refreshSubtitle(VideoPlayerActivityV5.this);
                }

                @Override
                public void onLockChanged(Boolean isLock) {

                }

                @Override
                public void onFullScreenChanged(Boolean isFull) {

                }
            });
            forwardButton = (ImageView) findViewById(R.id.video_player_next_line);
            forwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List list = VideoPlayerActivityV5.getLineAdapter(VideoPlayerActivityV5.this).lines;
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
                            } else if (VideoPlayerActivityV5.isSecondSeekMode(VideoPlayerActivityV5.this)) {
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
            dimView = findViewById(R.id.background_mask_view_vertical);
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
                            VideoPlayerActivityV5.getTrackPageName(VideoPlayerActivityV5.this), "");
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
                                    VideoPlayerActivityV5.getCurrentAlbumId(VideoPlayerActivityV5.this),
                                    VideoPlayerActivityV5.getCurrentDataFrom(VideoPlayerActivityV5.this),
                                    VideoPlayerActivityV5.getCurrentOrigin(VideoPlayerActivityV5.this),
                                    listData));
                    // The dialog reuses the player listener interface to carry menu actions.
                    // onPlay and onPause share, with false and true. onMuteChanged sets the
                    // collect state. onComplete reports the video. onProgress sets the progress.
                    // onRetry sets the title.
                    VideoPlayerActivityV5.getMoreDialog(VideoPlayerActivityV5.this).setShareListener(new VideoPlayerListener() {
                        @Override
                        public void onPlay() {
                            VideoPlayerActivityV5.shareVideo(VideoPlayerActivityV5.this, false);
                        }

                        @Override
                        public void onPause() {
                            VideoPlayerActivityV5.shareVideo(VideoPlayerActivityV5.this, true);
                        }

                        @Override
                        public void onMuteChanged(Boolean isMute) {
                            VideoPlayerActivityV5.applyCollectState(VideoPlayerActivityV5.this, isMute);
                        }

                        @Override
                        public void onSpeedChanged(TripeSpeed info, int position) {
                            VideoPlayerActivityV5.applySpeedChange(VideoPlayerActivityV5.this, position, info.getValue(), info.getName());
                        }

                        @Override
                        public void onComplete() {
                            VideoPlayerActivityV5.reportVideo(VideoPlayerActivityV5.this);
                        }

                        @Override
                        public void onLoopChanged(Boolean isLoop) {

                        }

                        @Override
                        public void onProgress(int progress) {
                            VideoPlayerActivityV5.setProgressValue(VideoPlayerActivityV5.this, progress);
                        }

                        @Override
                        public void onRetry() {
                            VideoPlayerActivityV5.setTitleText(VideoPlayerActivityV5.this, "其它");
                        }

                        @Override
                        public void onSourceChanged(VideoSource info) {
                            VideoPlayerActivityV5.switchSource(VideoPlayerActivityV5.this, info);
                        }

                        @Override
                        public void onSubtitleChanged(Subtitle info) {

                        }

                        @Override
                        public void onLockChanged(Boolean isLock) {

                        }

                        @Override
                        public void onFullScreenChanged(Boolean isFull) {
                            VideoPlayerActivityV5.setFullscreen(VideoPlayerActivityV5.this, isFull);
                        }
                    });
                    VideoPlayerActivityV5.getMoreDialog(VideoPlayerActivityV5.this)
                            .show(((FragmentActivity) com.blankj.utilcode.util.a.b()).getSupportFragmentManager(),
                                    "PlayerMoreDialog");
                }
            });
            wordCardView = findViewById(R.id.wordCardView_small);
            wordCardContentSmall = (LinearLayout) findViewById(R.id.word_card_content_small);
            skipSmall = (ImageView) findViewById(R.id.word_card_skip_small);
            wordCardIconSmall = (ImageView) findViewById(R.id.iv_word_card_small);
            wordSmall = (TextView) findViewById(R.id.tv_word_small);
            translateWordSmall = (TextView) findViewById(R.id.tv_translate_word_small);
            vipBackSmall = (LinearLayout) findViewById(R.id.ll_vip_back_small);
        }
        // Read on every init. This value decides whether showNextWordCard shows cards at all.
        isAutoPlay = Preferences.getInstance(AppContext.getApplication()).isWordCardStatus();
        progressBar = (ProgressBar) findViewById(R.id.pbar_network_error_loading);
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
                    VideoPlayerActivityV5.loadEpisodes(VideoPlayerActivityV5.this, startProgress, new RecordProgressListener() {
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
        bottomBar2 = findViewById(R.id.ll_back_play);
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
        playButton3 = (ImageView) findViewById(R.id.video_player_play_status);
        progressSeekBar = (MarkSeekBar) findViewById(R.id.video_player_progress);
        durationText = (TextView) findViewById(R.id.video_player_time_status);
        currentTimeText2 = (TextView) findViewById(R.id.video_player_current_time);
        moreLayoutLock = (LinearLayout) findViewById(R.id.ll_video_player_lock);
        lockView = findViewById(R.id.lock_container);
        lockOverlay = findViewById(R.id.video_view_touch);
        controlsView = findViewById(R.id.popupwindow_bg);
        subtitleBar = (RelativeLayout) findViewById(R.id.video_subtitle_more_layout);
        subtitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayerActivityV5.getCoverImage(VideoPlayerActivityV5.this).setSelected(false);
                VideoPlayerActivityV5.getSmallLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                VideoPlayerActivityV5.setMoreShown(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.resetSpeed(VideoPlayerActivityV5.this);
            }
        });
        backgroundLayout = (RelativeLayout) findViewById(R.id.ll_sentence_reread);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.debounceClick(view);
                if (VideoPlayerActivityV5.isMoreShown(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.hideSubtitle(VideoPlayerActivityV5.this);
                } else {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    if (VideoPlayerActivityV5.isValidUrl(activity,
                            activity.getResources().getString(R.string.dlna_exit_other_text))) {
                        return;
                    }
                    Album album = VideoPlayerActivityV5.getAlbum(VideoPlayerActivityV5.this);
                    if (currentVideo != null) {
                        String label = "1_" + (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this) ? "1" : "0");
                        TrackParams trackParams = TrackParams.INSTANCE;
                        TrackSdk.onEvent("function_video",
                                "caption.repeat.click",
                                label,
                                "video_" + currentVideo.getId() + "_" + trackParams.truncate(currentVideo.getName()),
                                "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()),
                                VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getSentence(), null);
                    }
                    VideoPlayerActivityV5.getCoverImage(VideoPlayerActivityV5.this).setSelected(true);
                    // Only a completed video reloads its range. The start and end are stored
                    // first, then the view seeks to its start point and playback resumes, so the
                    // seek uses the new range.
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isCompleted()) {
                        VideoPlayerActivityV5 current = VideoPlayerActivityV5.this;
                        VideoPlayerActivityV5.loadEpisodes(current, VideoPlayerActivityV5.getVideoView(current).getStartAt(),
                                new RecordProgressListener() {
                            @Override
                            public void onRecordProgress(String sentence, long startProgress, long endProgress) {
                                VideoPlayerActivityV5.setPlaybackStart(VideoPlayerActivityV5.this, startProgress);
                                VideoPlayerActivityV5.setSeekPosition(VideoPlayerActivityV5.this, endProgress);
                                VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this)
                                        .seekPlayback(VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getStartAt());
                                VideoPlayerActivityV5.onResumePlay(VideoPlayerActivityV5.this);
                            }
                        });
                    }
                }
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                VideoPlayerActivityV5.setMoreShown(activity, !VideoPlayerActivityV5.isMoreShown(activity));
            }
        });

        bottomLayout = (RelativeLayout) findViewById(R.id.ll_sentence_collection);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.debounceClick(view);
                if (!Utility.isLoggedIn()) {
                    VideoPlayerActivityV5.setNetworkState(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.updateSpeed(VideoPlayerActivityV5.this);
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
        backButton3 = (ImageView) findViewById(R.id.iv_open);
        adBanner = (LinearLayout) findViewById(R.id.tvLogin_layout);
        loginText = (TextView) findViewById(R.id.tvLogin);
        landscapeWordCard = findViewById(R.id.wordCardView);
        wordCardContent = (LinearLayout) findViewById(R.id.word_card_content);
        fullscreenIcon = (ImageView) findViewById(R.id.word_card_skip);
        lockIcon = (ImageView) findViewById(R.id.iv_word_card);
        durationView = (TextView) findViewById(R.id.tv_word);
        currentTimeView = (TextView) findViewById(R.id.tv_translate_word);

        //初始化阿里云播放器
        aliPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        // With auto-play on, the Aliyun player starts playback as soon as a source is prepared,
        // without a separate start call.
        aliPlayer.setAutoPlay(true);
        // 选集
        episodesLayout = (LinearLayout) findViewById(R.id.episodes_layout);
        albumListLayout = (LinearLayout) findViewById(R.id.ll_album_list);
        albumRecycler = (RecyclerView) findViewById(R.id.video_player_songlist);
        setLoadingVisible(true);
        audioPanelPortrait = findViewById(R.id.background_mask_view);
        backgroundMusicIcon = (ImageView) findViewById(R.id.background_music_icon);
        backgroundMaskUnlock = (ImageView) findViewById(R.id.background_mask_unlock);
        tryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout);
        tryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text);
        collectButton = (CommonTextView) findViewById(R.id.video_try_watch_open_vip);
        // These mirror the small try-watch buttons and send the same tracking events.
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackSdk.onEvent("float", "trial.click", "open", null, null);
                VideoPlayerActivityV5.openVipPage(VideoPlayerActivityV5.this, "trial");
            }
        });
        fullscreenButton2 = (ImageView) findViewById(R.id.video_try_watch_close);
        fullscreenButton2.setOnClickListener(new View.OnClickListener() {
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
        castPanel = findViewById(R.id.precision_blurview);
        overlayView = findViewById(R.id.overlay_view);
    }
}
