package com.lorvevia.ergedd.ui.phone.player;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.base.ThrottledClickListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.VideoPlayerListener;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放页面（V5版本）
 * 负责管理视频播放、控制、字幕、投屏等功能
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    /**
     * Static and untyped, so the list is shared by every instance of this activity.
     */
    public static ArrayList cachedVideos = new ArrayList<Video>();

    /**
     * These static fields outlive a single activity instance and are shared between instances.
     */
    public static boolean autoPlayNext = false;
    public static int albumId;
    public static float playbackSpeed2;
    public final StudyTimer eventBus = new StudyTimer();
    // 主线程Handler，用于UI更新
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 时间格式化工具，用于显示当前时间
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    // 根布局
    public ConstraintLayout rootLayout;

    public LinearLayout adBanner;

    public LinearLayout rightPanel;
    public ImageView smallPlayBackground;
    public ImageView playButton;
    public MarkSeekBar smallSeekBar;

    public ImageView backButton;
    public ImageView fullscreenButton2;

    public View audioPanelLandscapeAlt;
    public SmallAliVideoView smallVideoView;

    public ImageView closeIcon;
    public TextView titleText;

    public View controlsView;
    public View lockView;
    public LinearLayout bottomBar3;
    public View bottomBar4;
    public View dimView;

    public LinearLayout bottomPanel;
    public LinearLayout backwardLayout;
    public LinearLayout episodesLayout;
    public View episodeView;
    public LinearLayout backLayout;

    public WordDialog wordDialog;

    public LinearLayout dlnaControlLayout;

    public View castPanel;

    public ImageView lockIcon;
    public ImageView backgroundMaskUnlock;
    public LinearLayout controlLayout;
    public ImageView backButton2;
    public LinearLayout albumLayout;
    public PlayInfo playInfo;

    public ImageView fullscreenIcon;
    public WebDialog webDialog;

    public LinearLayout albumListLayout;
    public ImageView fastForwardButton;

    public CommonTextView tipTextView;

    public View headerLayout;
    public RelativeLayout bottomLayout;
    public RelativeLayout backgroundLayout;
    public VideoPlayerAdapter playerAdapter;
    public MarkSeekBar progressSeekBar;
    public TextView timeText;

    public TextView durationText2;

    public int playMode = 0;
    public ImageView subtitleSettingButton;
    public long lastPlayPosition = 0L;
    public int retryCount = 0;
    public RelativeLayout subtitleBar;
    public boolean fullscreenSelected = false;
    public Video currentVideo;

    public boolean isMuted = false;

    public boolean isAutoPlay = false;

    public CountDownTimer autoHideTimer;
    public LinearLayout sourceLayout;
    public RelativeLayout videoContainer;
    public boolean isLineSelected = false;
    public long pendingSeekTime = 0L;
    public int selectedSpeedIndex = -1;

    public boolean isLetsViewActive = false;

    public DlnaDevicesDialog dlnaDialog;

    public boolean hasMulticastPermission = true;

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
                // With controls hidden, a tap only calls refreshRecommend and stops. Only a tap
                // with controls visible hides them.
                if (!VideoPlayerActivityV5.isControlsVisible(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.refreshRecommend(VideoPlayerActivityV5.this);
                    return;
                }
                VideoPlayerActivityV5.hideControls(VideoPlayerActivityV5.this);
            }
        });
        lockView.setOnClickListener(this::onLockViewClick);
        // These listeners are bound only in small player mode; otherwise these views get none from
        // this method.
        if (isSmallPlayerMode()) {
            rightPanel.setOnClickListener(this::onRightPanelClick);
            smallPlayBackground.setOnClickListener(new View.OnClickListener() {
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
                    VideoPlayerActivityV5.showTrackingProgress(VideoPlayerActivityV5.this);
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
                        VideoPlayerActivityV5.setCurProgress(VideoPlayerActivityV5.this, curprogress);
                        LogUtil.debug("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:"
                                + VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this));
                        int durationSeconds = (int) currentVideo.getDuration();
                        // A drag to the end ends cast playback instead of seeking: 180 at progress
                        // 100 gives 180 >= 180.
                        if (VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this) >= durationSeconds) {
                            VideoPlayerActivityV5.onCastPlayEnd(VideoPlayerActivityV5.this);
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
            episodeView.setOnClickListener(this::onEpisodeViewClick);
            tipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike most handlers here, this one records no click tracking.
                    VideoPlayerActivityV5.goBack(VideoPlayerActivityV5.this);
                }
            });
            // Album opening goes through ThrottledClickListener's onSingleClick rather than a
            // plain onClick.
            albumLayout.setOnClickListener(new ThrottledClickListener() {
                @Override
                public void onSingleClick(View view) {
                    VideoPlayerActivityV5.openAlbum(VideoPlayerActivityV5.this);
                }
            });
            controlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utility.trackClick(view);
                    resetAutoHide();
                }
            });
            backButton.setOnClickListener(new View.OnClickListener() {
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

        backButton2.setOnClickListener(this::onBackButton2Click);
        playerAdapter.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClicked(int position, View view) {
                Utility.trackClick(view);
                // The episode panel is hidden and loop play cancelled before the tapped item is
                // played.
                VideoPlayerActivityV5.getEpisodePanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                VideoPlayerActivityV5.cancelLoopPlay();
                VideoPlayerActivityV5.onPlaylistItemClick(VideoPlayerActivityV5.this,
                        VideoPlayerActivityV5.getPlaylistVideos(VideoPlayerActivityV5.this),
                        VideoPlayerActivityV5.getPlaylistAlbum(VideoPlayerActivityV5.this), position, view);
            }
        });

        // One long-click handler is shared by bottomBar4 and dlnaControlLayout.
        View.OnLongClickListener longClickListener = this::onBarLongClick;
        bottomBar4.setOnLongClickListener(longClickListener);

        dlnaControlLayout.setOnLongClickListener(longClickListener);
        dlnaControlLayout.setOnClickListener(this::onDlnaControlClick);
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
                VideoPlayerActivityV5.showFullTrackingProgress(VideoPlayerActivityV5.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                VideoPlayerActivityV5.setTrackingTouch(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.refreshRecommend(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.isPlayerReady(VideoPlayerActivityV5.this)
                        && VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration() > 0L) {
                    // The full bar scales by its own max, not by 100: duration 200000, progress
                    // 250, max 1000 gives 50000. The duration is cast to int before the float
                    // multiply.
                    int position = (int) ((int) VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration()
                            * seekBar.getProgress() * 1.0F / seekBar.getMax());
                    VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).seekTo(position);
                }
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    // The cast branch divides by 100 rather than by getMax(), so the bar's
                    // progress is read as a 0..100 value here.
                    int curProgress = (int) (currentVideo.getDuration()
                            * VideoPlayerActivityV5.getFullSeekBar(VideoPlayerActivityV5.this).getProgress() / 100.0F);
                    VideoPlayerActivityV5.setCurProgress(VideoPlayerActivityV5.this, curProgress);  // 设置进度
                    int durationSeconds = (int) currentVideo.getDuration(); // 视频时长
                    LogUtil.debug("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:"
                            + VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this));

                    if (VideoPlayerActivityV5.getCurProgress(VideoPlayerActivityV5.this) >= durationSeconds) {
                        VideoPlayerActivityV5.onCastPlayEnd(VideoPlayerActivityV5.this);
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
                VideoPlayerActivityV5.refreshRecommend(VideoPlayerActivityV5.this);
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
        adBanner.setOnClickListener(this::onAdBannerClick);
        bottomBar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                // The settings click event carries the activity's track param and an empty last
                // field.
                TrackSdk.onEvent("function_video", "player.settig.click", null, null, null,
                        VideoPlayerActivityV5.getTrackParam(VideoPlayerActivityV5.this), "");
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
                        new PlayStateController(VideoPlayerActivityV5.getPopupContext(VideoPlayerActivityV5.this),
                                (currentVideo != null ? currentVideo.getId() : 0),
                                VideoPlayerActivityV5.getSpeedState(VideoPlayerActivityV5.this),
                                VideoPlayerActivityV5.getLoopState(VideoPlayerActivityV5.this),
                                VideoPlayerActivityV5.getSourceState(VideoPlayerActivityV5.this),
                                !VideoPlayerActivityV5.isVipUserNotActive(), srt_sources, isExistsDownloadedSubtitle));
                VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this).setOnPlayMoreListener(new VideoPlayerListener() {
                    @Override
                    public void hideDownload() {
                        VideoPlayerActivityV5.setDownloadVisible(VideoPlayerActivityV5.this, false);
                    }

                    @Override
                    public void showDownload() {
                        VideoPlayerActivityV5.setDownloadVisible(VideoPlayerActivityV5.this, true);
                    }

                    @Override
                    public void onShowDownloaded(Boolean isShowHad) {
                        VideoPlayerActivityV5.setDownloadedVisible(VideoPlayerActivityV5.this, isShowHad);
                    }

                    @Override
                    public void onSpeedSelected(TripeSpeed speeds, int selectedSpeed) {
                        //播放速度
                        VideoPlayerActivityV5.applySpeed(VideoPlayerActivityV5.this, selectedSpeed, speeds.getValue(), speeds.getName());
                    }

                    @Override
                    public void onMarqueeClick() {
                        VideoPlayerActivityV5.showMarquee(VideoPlayerActivityV5.this);
                    }

                    @Override
                    public void onKeepScreenOnChanged(Boolean keepAwake) {
                        VideoPlayerActivityV5.setKeepScreenOn(VideoPlayerActivityV5.this, keepAwake);
                    }

                    @Override
                    public void onLoopSelected(int selectedLoop) {
                        VideoPlayerActivityV5.setLoopMode(VideoPlayerActivityV5.this, selectedLoop);
                    }

                    @Override
                    public void onOtherClick() {
                        VideoPlayerActivityV5.handleOtherOption(VideoPlayerActivityV5.this, "其它");
                    }

                    @Override
                    public void onSourceSelected(VideoSource source) {
                        //线路选择
                        VideoPlayerActivityV5.switchSource(VideoPlayerActivityV5.this, source);
                    }

                    // Subtitle selection from the popup has no effect here.
                    @Override
                    public void onSubtitleSelected(Subtitle subtitle) {
                    }

                    @Override
                    public void onSkipOpeningChanged(Boolean isShow) {
                        VideoPlayerActivityV5.setSkipOpening(VideoPlayerActivityV5.this, isShow);
                    }

                    @Override
                    public void onAutoNextChanged(Boolean isShowNext) {
                        //顺序连播
                        VideoPlayerActivityV5.setAutoPlayNext(VideoPlayerActivityV5.this, isShowNext);
                    }
                });
                // Dismissing undoes what opening did: refreshRecommend runs and the recommend view
                // shown with the popup is hidden again.
                VideoPlayerActivityV5.getSettingPopup(VideoPlayerActivityV5.this).setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VideoPlayerActivityV5.refreshRecommend(VideoPlayerActivityV5.this);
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
        backwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.trackClick(view);
                VideoPlayerActivityV5.goBack(VideoPlayerActivityV5.this);
            }
        });
        lockIcon.setOnClickListener(new View.OnClickListener() {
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
                VideoPlayerActivityV5.selectSource(VideoPlayerActivityV5.this, "");
            }
        });
        fullscreenButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button moves to the previous mark. Cast and local playback read their
                // position from different sources.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    long currentPosition = VideoPlayerActivityV5.getCastPosition(VideoPlayerActivityV5.this);
                    long previousHighlightTime = VideoPlayerActivityV5.findPreviousMark(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getMarkList(VideoPlayerActivityV5.this), currentPosition);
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
                    long previousHighlightTime = VideoPlayerActivityV5.findPreviousMark(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getMarkList(VideoPlayerActivityV5.this), currentPosition);

                    // Negative results are skipped. A mark at 0 is accepted, so this can seek back
                    // to the start.
                    if (previousHighlightTime >= 0L
                            && previousHighlightTime <= VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration()) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).seekTo(previousHighlightTime);
                    }
                }
            }
        });

        fastForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves to the next mark, mirroring the previous-mark handler with a stricter
                // lower bound locally.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    long currentPosition = VideoPlayerActivityV5.getCastPosition(VideoPlayerActivityV5.this);
                    long nextHighlightTime = VideoPlayerActivityV5.findNextMark(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getMarkList(VideoPlayerActivityV5.this), currentPosition);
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
                    long nextHighlightTime = VideoPlayerActivityV5.findNextMark(VideoPlayerActivityV5.this,
                            VideoPlayerActivityV5.getMarkList(VideoPlayerActivityV5.this), currentPosition);

                    // Unlike the previous-mark branch, this needs a strictly positive time, so a
                    // mark at 0 never triggers a forward seek.
                    if (nextHighlightTime > 0L
                            && nextHighlightTime <= VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration()) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).seekTo(nextHighlightTime);
                    }
                }
            }
        });
    }
}
