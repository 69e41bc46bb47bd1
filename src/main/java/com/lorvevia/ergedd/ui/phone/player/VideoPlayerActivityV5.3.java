package com.lorvevia.ergedd.ui.phone.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.i;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Response;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static fields are shared by every instance of this activity within the process.
     */
    public static int pageIndex;
    public static int albumId;
    public static float savedSpeed;
    public static Album currentAlbum;
    public static ArrayList cachedVideos = new ArrayList<>();
    public static boolean autoPlayNext = false;
    public TextView titleText;
    public TextView wordText;
    public TextView meaningText;
    public View landscapeWordCard;
    public View bottomBarView;
    public ImageView backButton;
    public TextView verticalWordText;
    public ImageView moreButton;
    public TextView verticalMeaningText;
    public LinearLayout moreLayout;
    public AudioPlaybackHelper audioHelper;
    public ImageView lockButton;
    public SmallAliVideoView smallVideoView;
    public View controlsView;
    public AliVideoView videoView;
    public View contentView;
    public LinearLayout panelLayout;
    public ImageView subtitleBackground;
    public boolean isCasting;
    public Overlay overlay;
    public LinearLayout rightPanel;
    public ImageView playButton;
    public VerticalPlayerFunctionView verticalFunctionView;
    public ImageView smallPlayButton;
    public String currentSrtName;
    public ImageView smallPlayBackground;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public PlayInfo playInfo;
    public Video currentVideo;
    public LinearLayoutManager listLayoutManager;
    public boolean isDialogShown;
    public View headerView;
    public long resumePosition;
    public RelativeLayout headerLayout;
    public CommonTextView collectButton;
    public PlayerLineAdapter lineAdapter;
    public View tipView;
    public LinearLayoutManager albumLayoutManager;
    public RelativeLayout backgroundLayout;
    public LinearLayout labLayout;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout bottomLayout;
    public TextView durationText;
    public LinearLayoutManager recommendLayoutManager;
    public ImageView aiButton;
    public final VideoPlayerHelper videoPlayerHelper = new VideoPlayerHelper();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public int currentIndex = 0;
    public int retryCount = 0;
    public boolean isLocked = false;
    public List wordCards = new ArrayList<>();
    public boolean isTipShowing = false;
    public boolean isWordCardHidden = false;
    public boolean isSwitchingVideo = false;
    public boolean isEpisodeClicked = false;
    public int previousIndex = 0;
    public boolean isSubtitleSwitching = false;
    public boolean isDragging = false;
    public boolean isLineRepeat = false;
    /**
     * -1 means no speed entry is selected.
     */
    public int selectedSpeedIndex = -1;
    public float playbackSpeed = 1.0F;
    public List subtitleList = new ArrayList<>();
    public int subtitleMode = 1;
    public boolean hasSubtitle = false;
    public boolean isLocalPlayback = true;
    public boolean isCastSwitching = false;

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
        if (i.k(subtitle.getLocalPath())) {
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
            videoView.loadSubtitle("" + subtitle.getId(), subtitle.getName(), subtitle.getUrl(), videoId, albumIdText, overlay);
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
            verticalWordText.setText(word);
            ViewAnimUtils.fadeIn(verticalWordText, 500);
            verticalMeaningText.setText(meaning);
            ViewAnimUtils.fadeIn(verticalMeaningText, 500);
        } else {
            wordText.setText(word);
            ViewAnimUtils.fadeIn(wordText, 500);
            meaningText.setText(meaning);
            ViewAnimUtils.fadeIn(meaningText, 500);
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

    public static void callCopyShareLink(VideoPlayerActivityV5 activity) {
        activity.copyShareLink();
    }

    public static boolean getDialogShown(VideoPlayerActivityV5 activity) {
        return activity.isDialogShown;
    }

    public final void startLogin(boolean showWarning) {
        TrackParams.instance.trackEvent("video_login");
        // The source and track id are written to the shared static params before the login flow
        // starts.
        FreeVipDialog.Params params = FreeVipDialog.params;
        params.setSource("video");
        params.setTrackId(getAlbumTrackId());
        // If one-key login fails, the user goes to phone number verification; if it succeeds, to
        // ELoginActivity. The optional warning is the same in both cases.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onFailed(String message) {
                if (showWarning) {
                    ToastUtil.showResToast(com.lorvevia.ergedd.R.string.collection_login_warn);
                }
                PhoneNumberVerifyActivity.start(VideoPlayerActivityV5.this, 0, 0, true);
            }

            @Override
            public void onSuccess() {
                if (showWarning) {
                    ToastUtil.showResToast(com.lorvevia.ergedd.R.string.collection_login_warn);
                }
                ELoginActivity.start(VideoPlayerActivityV5.this, 0, 0, true);
            }
        });
    }

    public final void loadRecommendAlbums() {
        ConfigUtils configUtils = ConfigUtils.INSTANCE;
        int threshold = configUtils.getInt("vc_scp_albums", -1);
        // Filter is 0 only for a VIP when "vc_scp_albums" is set (not -1) and the stored album
        // count has reached it. For example, threshold 3 and count 5 give 0. In every other case
        // it is 1.
        int filter = User.isVip() && threshold != -1 && configUtils.getInt("vc_scp_albums", -1) <= Preferences.getInstance(mActivity).getScpAlbumCount() ? 0 : 1;
        String param = Preferences.getInstance(AppContext.getInstance()).getRecommendParam();
        Api.getAlbumService().getRecommendAlbums(182, 1, 20, filter, param, "v2").enqueue(new BaseApiListener() {
            public void onRecommendLoaded(List list) {
                // A null or empty result leaves all the views unchanged.
                if (list != null && list.size() > 0) {
                    VideoPlayerActivityV5.getRecommendAdapter(VideoPlayerActivityV5.this).setData(list);
                    VideoPlayerActivityV5.getRelativeLayout(VideoPlayerActivityV5.this).setVisibility(8);
                    VideoPlayerActivityV5.getCardContainer(VideoPlayerActivityV5.this).setVisibility(8);
                    VideoPlayerActivityV5.getTopBarLayout(VideoPlayerActivityV5.this).setVisibility(0);
                    VideoPlayerActivityV5.getLoadingView(VideoPlayerActivityV5.this).setVisibility(8);
                    VideoPlayerActivityV5.getFunctionView(VideoPlayerActivityV5.this).setVisibility(8);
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
        collectButton.setSelected(collected);
        if (collected) {
            collectButton.setTextColor(getResources().getColor(com.lorvevia.ergedd.R.color.color_727272));
            collectButton.setText(com.lorvevia.ergedd.R.string.collection_success_title);
        } else {
            collectButton.setTextColor(getResources().getColor(com.lorvevia.ergedd.R.color.color_2E2E2E));
            collectButton.setText(com.lorvevia.ergedd.R.string.collection);
        }
    }

    public final void onVideoItemClick(VideoPlayerAdapter adapter, LinearLayoutManager manager, int position, View view) {
        LogUtil.debug("VideoPlayerActivityV5", "video.list.click");
        Utility.preventDoubleClick(view);
        Video video;
        try {
            video = (Video) adapter.getData().get(position);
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
        VerticalPlayerFunctionView functionView = verticalFunctionView;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
            verticalFunctionView.refreshSpeed();
        }
        subtitleMode = 1;
        isEpisodeClicked = true;
        // This makes showWordCard skip the first card of the new video.
        isSwitchingVideo = true;
        // If the tip is visible, it is hidden and the player is stopped before switching.
        if (tipView.getVisibility() == 0) {
            isTipShowing = false;
            tipView.setVisibility(8);
            stopPlayer();
        }
        if (isCasting || !isLocalPlayback) {
            isCastSwitching = true;
            LetsViewManager.getInstance(AppContext.getInstance()).sendAction(3);
        }
        // The old index is kept before currentIndex is overwritten.
        previousIndex = this.currentIndex;
        this.currentIndex = position;
        listLayoutManager = manager;
        adapter.setSelectedPosition(position);
        if (isCasting || !isLocalPlayback) {
            LetsViewManager.getInstance(AppContext.getInstance()).sendAction(3);
        }
        trackPlayerCreate();
        playCurrentEpisode();
    }

    public final void shareVideo(boolean moment) {
        // The event is logged before the network check, so taps made while offline are counted
        // too.
        TrackSdk.onEvent("share", "share.dialog.click", "", moment ? "moment" : "wechat", "video", getOrientationLabel(), null);
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtils.C(mActivity.getString(com.lorvevia.ergedd.R.string.net_work_share_button_error_title));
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
        Api.getVideoService().downloadText(url).enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx response with a non-empty body is parsed. Failures are ignored.
                if (response.code() >= 200 && response.code() < 300) {
                    String body = (String) response.body();
                    if (!TextUtils.isEmpty(body)) {
                        SrtParser parser = new SrtParser();
                        VideoPlayerActivityV5.setSubtitleList(VideoPlayerActivityV5.this, parser.parse(body));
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
                List lines = adapter.lines;
                int selected = adapter.getSelectedPosition();
                // A negative or out-of-range selection does nothing.
                if (lines != null && lines.size() > 0 && selected >= 0 && selected < lines.size()) {
                    SrtRow row = (SrtRow) lines.get(selected);
                    long start = row.getStartTime();
                    // This runs on every position update past the line's end. Each time it pauses
                    // and seeks back to the line's start.
                    if (position >= row.getEndTime()) {
                        smallVideoView.pause();
                        smallPlayButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                        smallPlayBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                        resumeAtPosition(start);
                    }
                }
            } else {
                List lines = lineAdapter.lines;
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
        Preferences.getInstance(this).setSrtSourceName(name);
        if (!isVerticalLayout()) {
            videoView.hideSubtitle();
            subtitleBackground.setVisibility(8);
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
                smallPlayButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                smallPlayBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
            } else {
                long duration = videoView.getDuration();
                int progress = progressBar.getProgress();
                if (duration > 0L && progress >= 0) {
                    resumePosition = (long) (duration * progress * 1.0F / 100.0F);
                }
                AliVideoView view = videoView;
                if (view != null) {
                    view.stopPlayback();
                }
                playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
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
        // Every failure path, including an empty body or a non-2xx code, resets the controls. Only
        // a non-empty 2xx body reaches setCoverUrl.
        Api.getVideoService().downloadText(url).enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                VideoPlayerActivityV5.resetControls(VideoPlayerActivityV5.this);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() >= 200 && response.code() < 300) {
                    String body = (String) response.body();
                    if (!TextUtils.isEmpty(body)) {
                        VideoPlayerActivityV5.setCoverUrl(VideoPlayerActivityV5.this, body, extra);
                    } else {
                        VideoPlayerActivityV5.resetControls(VideoPlayerActivityV5.this);
                    }
                } else {
                    VideoPlayerActivityV5.resetControls(VideoPlayerActivityV5.this);
                }
            }
        });
    }

    public final void setVideoPath(String path) {
        LogUtil.debug("VideoPlayerActivityV5", "setVideoPath:-->" + path);
        // Background audio is paused so it does not play over the video.
        AudioService.instance.pauseAudio();
        if (isVerticalLayout()) {
            // Each layout starts its own timer before playback begins.
            startControlsTimer();
            // Speed is set before playUrl so the new stream starts at the chosen speed.
            smallVideoView.setSpeed(playbackSpeed);
            smallVideoView.playUrl(path);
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
                                smallPlayButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                                smallPlayBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                            } else {
                                if (isLocalPlayback) {
                                    long duration = videoView.getDuration();
                                    int progress = progressBar.getProgress();
                                    if (duration > 0L && progress >= 0) {
                                        resumePosition = (long) (duration * progress * 1.0F / 100.0F);
                                    } else if (duration == 0L && lastPosition > 0L) {
                                        resumePosition = lastPosition;
                                    }
                                }
                                AliVideoView view = videoView;
                                if (view != null) {
                                    view.stopPlayback();
                                }
                                playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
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
            progressBar.clearMarks();
        }
        overlay = info.getOverlay();
        // Subtitles are saved before the pre-download starts.
        SubtitleDownloadUtil.INSTANCE.saveSubtitles(filterSubtitles(info.getSrts()), currentVideo);
        preDownloadSubtitles();
        // Runs applyPlayInfoLater right away on this thread, after all the steps above.
        VideoPlayerActivityV5 activity = this;
        ((Runnable) () -> activity.applyPlayInfoLater(info)).run();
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
        videoView.pause();
        playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_background);
        cancelProgressTimer();
    }
}
