package com.lorvevia.ergedd.ui.phone.player;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.WordInterpretationData;
import com.lorvevia.ergedd.event.ConfigChangeEvent;
import com.lorvevia.ergedd.event.VideoReportEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int albumId;
    public static int pageIndex;
    public static float playbackSpeed2;
    public static Album currentAlbum;
    public static ArrayList cachedVideos = new ArrayList<>();
    public static boolean autoPlayNext = false;
    public RelativeLayout bottomBarLayout;
    public View audioPanelLandscapeAlt;
    public RelativeLayout episodeLayout;
    public ImageView collectionSwitch;
    public View coverView;
    public SmallAliVideoView smallVideoView;
    public View maskView;
    public TextView landscapeSubtitleView;
    public TextView portraitSubtitleView;
    public AliVideoView videoView;
    public LinearLayout controlBarLayout;
    public RelativeLayout dictionaryPanel;
    public LinearLayout bottomPanel;
    public boolean isDialogShown;
    public RelativeLayout functionPanel;
    public LinearLayout bottomControlLayout;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButton;
    public ImageView smallPlayBackground;
    public MarkSeekBar progressSeekBar;
    public MarkSeekBar smallSeekBar;
    public PlayStateController currentPopup;
    public VideoAiChatPopup currentWebPopup;
    public ConstraintLayout rootLayout;
    public LinearLayout episodeLayoutContent;
    public Video currentVideo;
    public Subtitle currentSubtitle;
    public View contentView;
    public CountDownTimer hideTimer;
    public long lastPlayPosition2;
    public CountDownTimer hideTimer3;
    public LinearLayout episodesLayout;
    public View dimView;
    public View landscapeMaskView;
    public WebDialog webDialog;
    public RelativeLayout topBarLayout;
    public PlayerLineAdapter lineAdapter;
    public RelativeLayout subtitleBar;
    public int retryCount2 = 0;
    public boolean controlsVisible = false;
    public boolean isAutoHideFired = false;
    public boolean autoRotateEnabled = false;
    public boolean isCastMode = false;
    public long lastPlayPosition = 0L;
    public boolean fullscreenSelected = false;
    public boolean isMuted = false;
    public boolean isLineSelected = false;
    public boolean bilingualEnabled = false;
    public int subtitleMode = 1;
    public boolean isAutoPlay2 = true;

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
        isMuted = true;
        reportPlayerShow("\u6a2a\u5c4f");
        // The word-card preference decides whether the seek bar shows its marks.
        autoRotateEnabled = Preferences.getInstance(AppContext.getApplication()).isWordCardStatus();
        if (!autoRotateEnabled) {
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
        collectionSwitch.setSelected(fullscreenSelected);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public final void removeSubtitle() {
        LogUtil.log("subtile", "removeSubtitle");
        subtitleBar.setVisibility(View.GONE);
        isLineSelected = false;
        resetSubtitleViews();
        videoView.hideSubtitle();
        videoView.clearSubtitle();
        currentSubtitle = null;
    }

    public final void toggleSentenceCollection() {
        // The collected flag on videoView decides between cancelling and collecting. The button
        // image and flag change only after the server succeeds.
        if (videoView.isSentenceCollected()) {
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
            Api.getVideoService().cancelSentenceCollection(body).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer result) {
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).setSentenceCollected(false);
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
            Api.getVideoService().collectSentence(albumIdText, videoIdText, startAt, sentence).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer result) {
                    if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).setSentenceCollected(true);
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
        isMuted = true;
        reportPlayerShow("\u7ad6\u5c4f");
        // Popups tied to the landscape screen are dismissed before the layout is swapped.
        if (currentPopup != null && currentPopup.isShowing()) {
            currentPopup.dismiss();
        }
        if (currentWebPopup != null && currentWebPopup.isShowing()) {
            currentWebPopup.dismiss();
        }
        if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
            autoRotateEnabled = Preferences.getInstance(AppContext.getApplication()).isWordCardStatus();
            if (!autoRotateEnabled) {
                smallSeekBar.hideMarks();
            } else {
                smallSeekBar.showMarks();
            }
            // If the full-screen content is still visible, playback continues behind the landscape
            // mask. Otherwise the position is carried over and the episode restarts in the small
            // player.
            if (contentView != null && contentView.getVisibility() == View.VISIBLE) {
                landscapeMaskView.setVisibility(View.VISIBLE);
                episodeLayout.setVisibility(View.GONE);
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
            updateCollectButton(fullscreenSelected);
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
            dictionaryPanel.setVisibility(View.GONE);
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
                VideoPlayerActivityV5.onExitCountdownFinish(VideoPlayerActivityV5.this);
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
        String sourcePage = params.getSourcePage();
        String sourceLocation = params.getSourceLocation();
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
            Api.getUserService().reportStudyTime("1", "" + outTime, null, vId).enqueue(new BaseApiListener<TimeReportResp>() {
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
        hideTimer3 = new CountDownTimer(10000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getWeakNetworkTipView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                } else {
                    VideoPlayerActivityV5.getNetworkTipView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            }
        };
        hideTimer3.start();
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
            Api.getVideoService().reportVideoInfo(GsonHelper.toJson2(list)).enqueue(new BaseApiListener<Void>() {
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
                "tab_" + params.getTabId() + "_" + params.truncate(params.getTabName()), word,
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
            smallPlayBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                reportPlayProgress();
            }
            pausePlayback();
        }

        Api.getVideoService().getWordInterpretation(word).enqueue(new BaseApiListener<WordInterpretationData>() {
            @Override
            public void onApiSuccess(WordInterpretationData data) {
                if (data != null) {
                    // A redirect with a link opens that link. A redirect without one, null data,
                    // or an API failure all fall back to the word web page.
                    if (data.isIs_redirect()) {
                        String url = data.getRedirect_link();
                        if (!TextUtils.isEmpty(url)) {
                            VideoPlayerActivityV5.openRedirectLink(VideoPlayerActivityV5.this, url);
                        } else {
                            VideoPlayerActivityV5.openWordWebPage(VideoPlayerActivityV5.this, word);
                        }
                    } else {
                        VideoPlayerActivityV5.showWordDetail(VideoPlayerActivityV5.this, data, word);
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
            if (Preferences.getInstance(AppContext.getApplication()).isSubtitleEnabled() && bilingualEnabled) {
                switchSubtitleMode(subtitleMode);
            }
        } else {
            bilingualEnabled = false;
            if (isVerticalLayout()) {
                portraitSubtitleView.setVisibility(View.GONE);
            } else {
                landscapeSubtitleView.setVisibility(View.GONE);
            }
        }
        if (functionView != null) {
            functionView.setSubtitleData(list);
        }
        return list;
    }
}
