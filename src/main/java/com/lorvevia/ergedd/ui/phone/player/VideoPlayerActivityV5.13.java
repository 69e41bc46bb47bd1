package com.lorvevia.ergedd.ui.phone.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.CountEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TextSelectListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * These static fields are shared by every instance and outlive any single activity.
     */
    public static int savedIndex;
    public static float playbackSpeed2;
    public static Album currentAlbum;
    public static ArrayList cachedVideos = new ArrayList<>();
    public static int currentIndex = 0;
    public static int studyTaskId = 0;
    public static boolean pendingRestore = false;
    public ImageView backButton;
    public TextView titleText;
    public View maskView;
    public View bottomBar;
    public SmallAliVideoView smallVideoView;
    public View loadingView;
    public AliVideoView videoView;
    public LinearLayout functionLayout;
    public ImageView coverImage;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public LinearLayout bottomLayout;
    public AliPlayer aliPlayer;
    public ImageView lockButton;
    public DlnaDevicesDialog dlnaDevicesDialog;
    public ImageView smallPlayButton;
    public String sourceTag;
    public ImageView smallPlayBackground;
    public ImageView collectView;
    public MarkSeekBar seekBar;
    public MarkSeekBar smallSeekBar;
    public TextView timeText;
    public PlayInfo playInfo;
    public ConstraintLayout rootLayout;
    public Video currentVideo;
    public Subtitle subtitle;
    public CountDownTimer cardTimer;
    public ImageView closeButton;
    public CountDownTimer controlsTimer;
    public long lastPosition;
    public CountDownTimer resumeTimer;
    public View statusBarView;
    public WebDialog webDialog;
    public RelativeLayout topLayout;
    public CommonTextView tipText;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int currentProgress = 0;
    public boolean isFirstLoad = true;
    public boolean isLoading = false;
    public boolean isBuffering = false;
    public boolean isCompleted = false;
    public boolean isSeeking = false;
    public boolean isPaused = false;
    public long startTime = 0L;
    public boolean isLocked = false;
    public int selectedIndex = -1;
    public boolean isCasting = false;
    public boolean controlsTimerStarted = false;
    public boolean pendingPortraitSwitch = false;
    public boolean pendingLandscapeSwitch = false;
    public List subtitleList = new ArrayList<>();
    public boolean autoPlay = true;
    public boolean hasReported = false;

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
                } catch (Exception e3) {
                    id = 0;
                }
            } else {
                id = 0;
            }
        }
        TrackParams params = TrackParams.instance;
        // The orientation label depends on isVerticalLayout(). The album part reads
        // "album_<id>_<truncated name>".
        TrackSdk.onEvent("function_click", "vcard.video.close.click", "tab_" + params.getCurrentTab() + "_" + params.truncate(params.getCurrentTabName()), position,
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
            Api.videoApi().reportVideo(videoId, albumId, reason).enqueue(new BaseApiListener() {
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
            Api.studyApi().reportProgress(studyTaskId, Boolean.TRUE, null, null, null).enqueue(new BaseApiListener() {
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
                // When isNetworkWeak holds, smallVideoView and its pause icons are used; otherwise
                // the full-size view is used. In both cases nothing happens unless the view can
                // resume.
                if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.this.smallVideoView.canResume()) {
                        VideoPlayerActivityV5.this.smallVideoView.seekTo(position);
                        VideoPlayerActivityV5.this.smallVideoView.resume();
                        VideoPlayerActivityV5.getCoverView(VideoPlayerActivityV5.this)
                                .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                        VideoPlayerActivityV5.getBackIcon(VideoPlayerActivityV5.this)
                                .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                    }
                } else if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).canResume()) {
                    VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).seekTo(position);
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
        } catch (Exception e3) {}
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
                // On timeout autoPlay2 is cleared as well as the controls being hidden.
                VideoPlayerActivityV5.setAutoPlay2(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setControlsVisibleState(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        };
        // The flag is set before start, so a call made while this timer is pending returns early.
        controlsTimerStarted = true;
        timer.start();
    }

    public final void loadSubtitle(long position, TextSelectListener listener) {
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
                Api.videoApi().downloadSubtitle(url).enqueue(new retrofit2.Callback() {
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
                            VideoPlayerActivityV5.setSubtitleList(VideoPlayerActivityV5.this, parser.parse(body));
                            VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                            VideoPlayerActivityV5.loadEpisodesList(activity, VideoPlayerActivityV5.getSubtitleList(activity), position, listener);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable e3) {}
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
                VideoPlayerActivityV5.onControlsTimeout(VideoPlayerActivityV5.this);
            }

            @Override
            public void onTick(long millisUntilFinished) {}
        }).start();
    }

    // Finds the subtitle row that covers the given position and passes its text to the listener.
    public final void showSubtitle(List list, long position, TextSelectListener listener) {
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
                            StringBuilder builder = new StringBuilder().append(TextUtils.isEmpty(row.getText()) ? "" : row.getText());
                            if (!TextUtils.isEmpty(row.getSecondText())) {
                                empty = row.getSecondText();
                            }
                            String text = builder.append(empty).toString();
                            if (listener != null) {
                                listener.onTextSelected(text, row.start, row.end);
                            }
                        } else {
                            ToastUtil.showTextToast("\u672a\u83b7\u53d6\u5230\u5f53\u524d\u5b57\u5e55\uff01");
                        }
                    } else {
                        SrtRow nextRow = (SrtRow) list.get(nextIndex);
                        // A null successor ends the search on the current row without checking the
                        // position.
                        if (nextRow == null) {
                            String text = new StringBuilder().append(TextUtils.isEmpty(row.getText()) ? "" : row.getText())
                                    .append(!TextUtils.isEmpty(row.getSecondText()) ? row.getSecondText() : empty).toString();
                            if (listener != null) {
                                listener.onTextSelected(text, row.start, row.end);
                            }
                            return;
                        }
                        long nextStart = nextRow.start;
                        // For every row but the last, a row owns the span from its own start up to
                        // the next row's start, so a gap after its end still selects it. With rows
                        // 1000–2000 and 3000–4000, position 2500 selects the first row.
                        if (position >= startTime && position < nextStart) {
                            String text = new StringBuilder().append(TextUtils.isEmpty(row.getText()) ? "" : row.getText())
                                    .append(!TextUtils.isEmpty(row.getSecondText()) ? row.getSecondText() : empty).toString();
                            if (listener != null) {
                                listener.onTextSelected(text, row.start, row.end);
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
        Api.videoApi().getPlayInfo(video.getId(), "" + retry).enqueue(new BaseApiListener() {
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

    public final void resetProgress() {
        LetsViewManager.getInstance(AppContext.getApplication()).setPlayState(3);
        // Only the seek bar of the current layout is zeroed.
        if (isVerticalLayout()) {
            smallSeekBar.setProgress(0);
        } else {
            seekBar.setProgress(0);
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
        Api.albumApi().getCollectionStatus(albumId).enqueue(new BaseApiListener() {
            public void handleSuccess(CollectionStatusData data) {
                if (data != null && data.isLiked()) {
                    VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, true);
                    // The flag is always updated, and isNetworkWeak decides which view shows the
                    // state.
                    if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, true);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(true);
                    }
                } else {
                    VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, false);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(false);
                    }
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage message) {
                // Any failure is treated as not collected.
                VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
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
        // The name is cut by limitLength to 20. Id 42 named "Song" gives "video_42_Song", and no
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
                        if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.getTopLayout(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.getCardContainer(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.onRetry(VideoPlayerActivityV5.this);
                        } else {
                            VideoPlayerActivityV5.getFunctionLayout(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.getCardLayout(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.getBottomSheet(VideoPlayerActivityV5.this).setVisibility(8);
                            VideoPlayerActivityV5.getLeftLayout(VideoPlayerActivityV5.this).setVisibility(8);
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
                        VideoPlayerActivityV5.getConstraintLayout(VideoPlayerActivityV5.this).requestLayout();
                    }
                });
            }
        } else if (orientation == 1) {
            if (pendingPortraitSwitch) {
                syncSubtitleLine();
            }
            if (Preferences.getPreferences(AppContext.getApplication()).isPrecisionLearningOn()) {
                ToastUtil.showShortToast(com.lorvevia.ergedd.R.string.precision_learning_only_support_horizontal_screen);
            }
            // Refinement is switched off on every portrait change, after the precision-learning
            // toast.
            turnOffRefinement();
            setRefinementEnabled(Boolean.FALSE);
            initStatusBar();
        }
    }
}
