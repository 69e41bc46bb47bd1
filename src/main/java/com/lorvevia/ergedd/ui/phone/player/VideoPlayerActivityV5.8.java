package com.lorvevia.ergedd.ui.phone.player;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.AlbumHistoryEvent;
import com.lorvevia.ergedd.event.PlayHistoryEvent;
import com.lorvevia.ergedd.event.VideoCachedEvent;
import com.lorvevia.ergedd.event.VideoPlayStartEvent;
import com.lorvevia.ergedd.event.VipPlayLimitEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.VideoRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnSentenceCollectionListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnSentenceMoreListener;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.dalnotra.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int albumId;
    public static Album currentAlbum;
    public static ArrayList cachedVideos = new ArrayList<>();
    public static boolean autoPlayNext = false;
    public ImageView backIcon;
    public TextView titleView;
    public TextView timeText;
    public RelativeLayout timeContainer;
    public CommonTextView tipTextView;
    public ImageView backButton2;
    public CommonTextView speedButton;
    public RelativeLayout progressContainer;
    public ImageView backButton4;
    public CommonTextView speedHintText;
    public CommonTextView moreButton;
    public View coverView;
    public SmallAliVideoView smallVideoView;
    public ImageView playButton;
    public TextView forcedLabel;
    public TextView positionText;
    public TextView curDeviceName;
    public AliVideoView videoView;
    public TextView curDeviceVertical;
    public RecyclerView lineList;
    public RecyclerView episodesRecycler;
    public View overlayView;
    public LinearLayout speedPanel;
    public LinearLayout bottomControlLayout;
    public ImageView fullscreenButton;
    public RelativeLayout recommendLayout;
    public RecyclerView recommendRecycler;
    public VideoRecommondAdapter recommendAdapter;
    public LinearLayout episodeLayout;
    public LinearLayout bottomBarLayout;
    public ImageView prevButton;
    public VerticalPlayerFunctionView functionView;
    public ImageView pauseButton;
    public ImageView nextButton;
    public TextView vipHintText;
    public Video currentVideo;
    public CountDownTimer hideTimer;
    public boolean firstFrameToggle;
    public CountDownTimer hideTimer2;
    public boolean controlsShown;
    public WebDialog webDialog;
    public ImageView loopIcon;
    public TextView prevText;
    public CommonTextView collectButton;
    public LinearLayout rightPanel;
    public TextView nextText;
    public ImageView lockIcon;
    public int retryCount = 0;
    public long lastPlayPosition = 0L;
    public int freeWatchLimitSec = -1;
    public boolean havePausedBeforeResume = false;
    public long saveTime = 0L;
    public int selectedIndex = -1;
    public boolean isLocked = false;
    public int playMode = 1;

    public final void initVideoListeners() {
        videoView.setOnSentenceMoreListener(new OnSentenceMoreListener() {
            @Override
            public void onMoreClick() {
                if (VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this).getVisibility() == 0) {
                    return;
                }
                if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPlaying()) {
                    VideoPlayerActivityV5.pausePlayback(VideoPlayerActivityV5.this);
                }
                if (VideoPlayerActivityV5.getSentenceMoreLayout(VideoPlayerActivityV5.this).getVisibility() == 0) {
                    VideoPlayerActivityV5.getSentenceMoreLayout(VideoPlayerActivityV5.this).setVisibility(8);
                    VideoPlayerActivityV5.setSentenceMoreShown(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.onSentenceMoreHidden(VideoPlayerActivityV5.this);
                } else {
                    VideoPlayerActivityV5.getSentenceMoreLayout(VideoPlayerActivityV5.this).setVisibility(0);
                }
            }
        });
        videoView.setOnSentenceCollectionListener(new OnSentenceCollectionListener() {
            @Override
            public void onCollectionChanged(boolean collected) {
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
            public void onCacheAvailable(File file, String url) {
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
                    EventBus.getDefault().post(new VideoCachedEvent());
                }
            }

            @Override
            public void onCacheUpdate(File file, String url, int percent) {
                LogUtil.d("VideoPlayerActivityV5", "onCacheUpdate\uff1a" + percent);
                VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).setSecondaryProgress(percent);
                if (VideoPlayerActivityV5.isWaitingForCache(VideoPlayerActivityV5.this)
                        && (percent > VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).getProgress() + 8 || percent == 100)) {
                    VideoPlayerActivityV5.getSeekControl(VideoPlayerActivityV5.this).setEnabled(true);
                    VideoPlayerActivityV5.setWaitingForCache(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onFirstFrame() {
                LogUtil.d("VideoPlayerActivityV5", "firstFrame");
                VideoPlayerActivityV5.handleFirstFrame(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isRestoringAfterSwitch(VideoPlayerActivityV5.this)) {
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
                                .seekTo(VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this));
                    }
                    VideoPlayerActivityV5.setRestoringAfterSwitch(VideoPlayerActivityV5.this, false);
                } else if (VideoPlayerActivityV5.isRestoringPosition(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).getDuration() > 0L
                            && VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this) > 0L) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this)
                                .seekTo(VideoPlayerActivityV5.getRestorePosition(VideoPlayerActivityV5.this));
                    }
                    VideoPlayerActivityV5.setRestoringPosition(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onCompletion() {
                LogUtil.d("VideoPlayerActivityV5", "onCompletion");
                if (VideoPlayerActivityV5.isLoopCurrent(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setReplaying(VideoPlayerActivityV5.this, true);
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
                    HashMap failureCounts = VideoPlayerActivityV5.getFailureCounts(VideoPlayerActivityV5.this);
                    Video video = VideoPlayerActivityV5.this.currentVideo;
                    Integer failCount = (Integer) failureCounts.get(video != null ? video.getId() : 0);
                    Integer newFailCount = (failCount == null ? Integer.valueOf(0) : failCount).intValue() + 1;
                    HashMap updatedCounts = VideoPlayerActivityV5.getFailureCounts(VideoPlayerActivityV5.this);
                    Video playingVideo = VideoPlayerActivityV5.this.currentVideo;
                    updatedCounts.put(playingVideo != null ? playingVideo.getId() : 0, newFailCount);
                    if (newFailCount.intValue() >= 2) {
                        VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                        Video localVideo = VideoPlayerActivityV5.findLocalVideo(activity, activity.currentVideo);
                        if (localVideo != null) {
                            try {
                                new File(localVideo.getLocalPath()).delete();
                                HashMap resetCounts = VideoPlayerActivityV5.getFailureCounts(VideoPlayerActivityV5.this);
                                Video failedVideo = VideoPlayerActivityV5.this.currentVideo;
                                resetCounts.put(failedVideo != null ? failedVideo.getId() : 0, 0);
                                ToastUtil.show("\u6587\u4ef6\u9519\u8bef,\u8bf7\u91cd\u65b0\u4e0b\u8f7d~");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                VideoPlayerActivityV5.showPlayError(VideoPlayerActivityV5.this);
            }

            @Override
            public void onLoadingBegin() {
                VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, true);
            }

            @Override
            public void onLoadingEnd() {
                VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).resume();
                VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onPositionUpdate(long position) {
                LogUtil.d("VideoPlayerActivityV5", "onPositionUpdate\uff1a" + position);
                // When repeating a sentence, jump back to its start once its end is reached
                if (VideoPlayerActivityV5.isSentenceRepeat(VideoPlayerActivityV5.this)
                        && VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPlaying()
                        && position >= VideoPlayerActivityV5.getSentenceEnd(VideoPlayerActivityV5.this)
                        && VideoPlayerActivityV5.getSentenceStart(VideoPlayerActivityV5.this) > 0L
                        && VideoPlayerActivityV5.getSentenceEnd(VideoPlayerActivityV5.this) > 0L) {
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
                    Preferences.getInstance(AppContext.getContext()).setLastPlayVideoId(VideoPlayerActivityV5.this.currentVideo.getId());
                    EventBus.getDefault().post(new VideoPlayStartEvent(VideoPlayerActivityV5.this.currentVideo.getId()));
                }
                VideoPlayerActivityV5.setBuffering(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.enableControls(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.updatePlayButton(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.updateVideoLayout(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).setMax(100);
                AttributionSdk.getAttributionManger().trackOnce("play_callback");
                VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                VideoPlayerActivityV5.startPlayTimeTracking(VideoPlayerActivityV5.this);
                if (User.isVip()) {
                    Preferences.getInstance(VideoPlayerActivityV5.getContextForVipCount(VideoPlayerActivityV5.this)).addVipPlayCount();
                    if (Preferences.getInstance(VideoPlayerActivityV5.getContextForVipCheck(VideoPlayerActivityV5.this)).getVipPlayCount()
                            == ConfigUtils.INSTANCE.getInt("", -1)) {
                        EventBus.getDefault().post(new VipPlayLimitEvent());
                    }
                }
                VideoPlayerActivityV5.refreshAfterPrepared(VideoPlayerActivityV5.this);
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
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).resume();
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
                public void onCacheAvailable(File file, String url) {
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
                        EventBus.getDefault().post(new VideoCachedEvent());
                    }
                }

                @Override
                public void onCacheUpdate(File file, String url, int percent) {
                    LogUtil.d("VideoPlayerActivityV5", "onCacheUpdate\uff1a" + percent);
                    VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).setSecondaryProgress(percent);
                    if (VideoPlayerActivityV5.isWaitingForCache(VideoPlayerActivityV5.this) && (percent
                            > VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).getProgress() + 8 || percent == 100)) {
                        VideoPlayerActivityV5.getSmallSeekControl(VideoPlayerActivityV5.this).setEnabled(true);
                        VideoPlayerActivityV5.getSmallPlayControl(VideoPlayerActivityV5.this).setEnabled(true);
                        VideoPlayerActivityV5.setWaitingForCache(VideoPlayerActivityV5.this, false);
                    }
                }

                @Override
                public void onFirstFrame() {
                    LogUtil.d("VideoPlayerActivityV5", "firstFrame");
                    VideoPlayerActivityV5.handleFirstFrame(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isRestoringAfterSwitch(VideoPlayerActivityV5.this)) {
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
                        VideoPlayerActivityV5.setRestoringAfterSwitch(VideoPlayerActivityV5.this, false);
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
                    if (VideoPlayerActivityV5.isLoopCurrent(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setReplaying(VideoPlayerActivityV5.this, true);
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
                        HashMap failureCounts = VideoPlayerActivityV5.getFailureCounts(VideoPlayerActivityV5.this);
                        Video video = VideoPlayerActivityV5.this.currentVideo;
                        Integer failCount = (Integer) failureCounts.get(video != null ? video.getId() : 0);
                        Integer newFailCount = (failCount == null ? Integer.valueOf(0) : failCount).intValue() + 1;
                        HashMap updatedCounts = VideoPlayerActivityV5.getFailureCounts(VideoPlayerActivityV5.this);
                        Video playingVideo = VideoPlayerActivityV5.this.currentVideo;
                        updatedCounts.put(playingVideo != null ? playingVideo.getId() : 0, newFailCount);
                        if (newFailCount.intValue() >= 2) {
                            VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                            Video localVideo = VideoPlayerActivityV5.findLocalVideo(activity, activity.currentVideo);
                            if (localVideo != null) {
                                try {
                                    new File(localVideo.getLocalPath()).delete();
                                    HashMap resetCounts = VideoPlayerActivityV5.getFailureCounts(VideoPlayerActivityV5.this);
                                    Video failedVideo = VideoPlayerActivityV5.this.currentVideo;
                                    resetCounts.put(failedVideo != null ? failedVideo.getId() : 0, 0);
                                    ToastUtil.show("\u6587\u4ef6\u9519\u8bef,\u8bf7\u91cd\u65b0\u4e0b\u8f7d~");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    VideoPlayerActivityV5.showPlayError(VideoPlayerActivityV5.this);
                }

                @Override
                public void onLoadingBegin() {
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                    VideoPlayerActivityV5.setLoading(VideoPlayerActivityV5.this, true);
                }

                @Override
                public void onLoadingEnd() {
                    VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).resume();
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
                        Preferences.getInstance(AppContext.getContext()).setLastPlayVideoId(VideoPlayerActivityV5.this.currentVideo.getId());
                        EventBus.getDefault().post(new VideoPlayStartEvent(VideoPlayerActivityV5.this.currentVideo.getId()));
                    }
                    VideoPlayerActivityV5.setBuffering(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.enableControls(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.updatePlayButton(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.updateSmallVideoLayout(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).setMax(100);
                    AttributionSdk.getAttributionManger().trackOnce("play_callback");
                    VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                    VideoPlayerActivityV5.startPlayTimeTracking(VideoPlayerActivityV5.this);
                    if (User.isVip()) {
                        Preferences.getInstance(VideoPlayerActivityV5.getSmallContextForVipCount(VideoPlayerActivityV5.this)).addVipPlayCount();
                        if (Preferences.getInstance(VideoPlayerActivityV5.getSmallContextForVipCheck(VideoPlayerActivityV5.this)).getVipPlayCount()
                                == ConfigUtils.INSTANCE.getInt("", -1)) {
                            EventBus.getDefault().post(new VipPlayLimitEvent());
                        }
                    }
                    VideoPlayerActivityV5.refreshAfterPrepared(VideoPlayerActivityV5.this);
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
                        VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).resume();
                    } else if (state == 4) {
                        VideoPlayerActivityV5.getPlayTimer(VideoPlayerActivityV5.this).pause();
                    }
                }

                @Override
                public void onInfo(InfoBean bean) {}
            });
        }
    }
}
