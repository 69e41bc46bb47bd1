package com.lorvevia.ergedd.ui.phone.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.data.WordInterpretationData;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayStateListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TextSelectListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ValueSelectListener;
import com.lorvevia.ergedd.util.CacheCleaner;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.DlnaExitDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.seekbar.Mark;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * These statics are shared by every instance; loadVideo reads currentAlbum, dlnaActive,
     * forceTrial and playbackSpeed2 from them.
     */
    public static int pageIndex;
    public static int albumId;
    // 指定的起始播放进度，单位是秒
    public static float playbackSpeed2;
    public static Album currentAlbum;
    public static int collectionId = 0;
    public static boolean forceTrial = false;
    public static boolean autoPlayNext = false;
    public static boolean dlnaActive = false;
    public ImageView landscapeWordImage;
    public TextView landscapeWordText;
    public TextView landscapeTranslateText;
    public RelativeLayout backwardLayout;
    public View portraitWordCard;
    public CommonTextView speedButton;
    public View audioPanelLandscapeAlt;
    public ImageView portraitWordIcon;
    public ImageView backgroundMusicIcon;
    public ImageView portraitWordImage;
    public RelativeLayout portraitTrialTipLayout;
    public TextView portraitWordText;
    public CommonTextView lineText;
    public TextView portraitTranslateText;
    public LinearLayout portraitCacheLayout;
    public LinearLayout infoLayout;
    public View coverView;
    public SmallAliVideoView smallVideoView;
    public TextView refinementHintText;
    public TextView albumNameText;
    public TextView refinementTagText;
    public AliVideoView videoView;
    public TextView prevText;
    public View castPanel;
    public LinearLayout topLayout;
    public LinearLayout noticeLayout;
    public boolean isDialogShown;
    public LinearLayout bottomLayout;
    public ImageView smallActionIcon;
    public ImageView playButton;
    public ImageView smallPlayBackground;
    public MarkSeekBar progressSeekBar;
    public MarkSeekBar smallSeekBar;
    public PlayStateController currentPopup;
    public VideoAiChatPopup currentWebPopup;
    public PlayInfo playInfo;
    public ConstraintLayout rootLayout;
    public Video currentVideo;
    public CardView landscapeCardView;
    public boolean isDlnaPlaying;
    public View controlLayout;
    public boolean firstFrameShown;
    public ImageView backButton;
    public LinearLayout moreLayout;
    public boolean isExiting;
    public LinearLayout panelLayout;
    public WordDialog wordDialog;
    public View landscapeMaskView;
    public boolean isLoading2;
    public WebDialog webDialog;
    public RelativeLayout episodeLayout;
    public CommonTextView tipTextView;
    public RelativeLayout episodeLayout2;
    public View landscapeWordCard;
    public ImageView landscapeWordIcon;
    public ImageView backButton3;
    public final StudyTimer eventBus = new StudyTimer();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int playMode = 0;
    public String defaultText = "N/A";
    public boolean autoFullscreen = true;
    public boolean isLiked = false;
    public boolean isAutoHideScheduled = false;
    public boolean isAutoHideFired = false;
    public boolean isPlaybackLimited = false;
    public boolean isDestroyed = false;
    public List wordCards = new ArrayList<>();
    public boolean autoRotateEnabled = false;
    public boolean isCastMode = false;
    public long lastPlayPosition = 0L;
    public boolean isLocked2 = false;
    public int freeWatchLimitSec = -1;
    public boolean bilingualEnabled = false;
    public int subtitleMode = 1;
    public boolean isPreviewUnlocked = false;
    public boolean dlnaPlaying = false;
    public boolean isAutoPlay2 = true;
    public boolean hasMulticastPermission = true;

    public final void onSubtitleReady(String language, String path) {
        // An empty path stops playback and resets the play state, and no subtitle is loaded.
        if (TextUtils.isEmpty(path)) {
            stopPlay();
            updatePlayState(false);
            return;
        }
        try {
            defaultText = path;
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
            portraitWordText.setText("");
            ViewAnimUtils.fadeIn(portraitWordText, 500);
            portraitTranslateText.setText("");
            ViewAnimUtils.fadeIn(portraitTranslateText, 500);
        } else {
            landscapeWordText.setText("");
            ViewAnimUtils.fadeIn(landscapeWordText, 500);
            landscapeTranslateText.setText("");
            ViewAnimUtils.fadeIn(landscapeTranslateText, 500);
        }
        String image = card.getImage();
        String text = card.getText();
        String translateText = card.getTranslate_text();
        String audioUrl = card.getAudio_url();
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.loadImage(image, isVerticalLayout() ? portraitWordImage : landscapeWordImage, true,
                    com.lorvevia.ergedd.R.drawable.word_card_default);
        }
        if (isVerticalLayout()) {
            if (showIcon) {
                portraitWordIcon.setVisibility(View.VISIBLE);
            } else {
                portraitWordIcon.setVisibility(View.GONE);
            }
            portraitWordCard.setVisibility(View.VISIBLE);
            episodeLayout.setVisibility(View.GONE);
            episodeLayout2.setVisibility(View.GONE);
        } else {
            if (showIcon) {
                landscapeWordIcon.setVisibility(View.VISIBLE);
            } else {
                landscapeWordIcon.setVisibility(View.GONE);
            }
            landscapeWordCard.setVisibility(View.VISIBLE);
            landscapeCardView.setVisibility(View.GONE);
        }
        // Card content is filled in 1000 ms after the card view becomes visible, on the main
        // looper.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> showWordCardContent(text, translateText, card, audioUrl, showIcon), 1000L);
    }

    /**
     * 根据播放时间显示词卡
     *
     * @param ms 毫秒
     */
    public final void onPlaybackProgress(long ms) {
        // Word cards pop up only while autoRotateEnabled is set and firstFrameShown is not.
        if (!autoRotateEnabled)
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
                            smallPlayBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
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
                    portraitTrialTipLayout.setVisibility(View.GONE);
                }
                controlLayout.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                backwardLayout.setVisibility(View.GONE);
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
                    portraitTrialTipLayout.setVisibility(View.VISIBLE);
                    lineText.setText(FormatUtils.formatWatchHint(freeWatchLimitSec));
                }
                controlLayout.setVisibility(View.GONE);
                noticeLayout.setVisibility(View.GONE);
                backwardLayout.setVisibility(View.VISIBLE);
                speedButton.setText(FormatUtils.formatWatchHint(freeWatchLimitSec));
                TrackSdk.onEvent("float", "trial.show", null, null, null);
            }
        } else {
            if (isVerticalLayout()) {
                landscapeMaskView.setVisibility(View.GONE);
                resetPortraitPanels();
                portraitTrialTipLayout.setVisibility(View.GONE);
            }
            controlLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            backwardLayout.setVisibility(View.GONE);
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

            // Once the storage check returns false, autoFullscreen stays false and later loads
            // skip the check. An exception leaves the flag unchanged.
            if (autoFullscreen) {
                try {
                    autoFullscreen = CacheCleaner.ensureStorageSpace(mActivity);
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
            // With autoRotateEnabled off the marks replace the existing ones and the bar is
            // redrawn; with it on they are appended.
            if (!autoRotateEnabled) {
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
        if (!autoRotateEnabled) {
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
                // Collecting a word needs a login. Without one the network state is cleared and
                // the dialog closed instead.
                if (!Utility.isLoggedIn()) {
                    setNetworkState(VideoPlayerActivityV5.this, false);
                    if (getWordDialog(VideoPlayerActivityV5.this) != null) {
                        getWordDialog(VideoPlayerActivityV5.this).dismiss();
                    }
                } else {
                    onCollectionResult(VideoPlayerActivityV5.this, collected, text, position);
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
                    playVocalAudio(VideoPlayerActivityV5.this, vocal, new SimpleCallback() {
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
                onDialogDismissed(VideoPlayerActivityV5.this, url);
                // After closing, portrait resumes through the play button handler and landscape
                // through onDialogClosed.
                if (isPortraitMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.onPlayButtonClicked();
                } else {
                    onDialogClosed(VideoPlayerActivityV5.this);
                }
            }
        });
        wordDialog.show(((FragmentActivity) com.blankj.utilcode.util.a.b()).getSupportFragmentManager(), "WordDialog");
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
            refinementTagText.setVisibility(View.GONE);
            refinementHintText.setVisibility(View.GONE);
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
        webDialog = WebDialog.create(url, isVerticalLayout());
        webDialog.setOnDismissListener(new ValueSelectListener() {
            @Override
            public void onValueSelected(String value) {
                onDialogDismissed(VideoPlayerActivityV5.this, value);
                if (isPortraitMode(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.onPlayButtonClicked();
                } else {
                    onDialogClosed(VideoPlayerActivityV5.this);
                }
            }
        });
        webDialog.show(((FragmentActivity) com.blankj.utilcode.util.a.b()).getSupportFragmentManager(), "WebDialog");
    }

    /**
     * 关闭无字幕提示
     */
    public final void dismissTipView() {
        if (Preferences.getInstance(AppContext.getApplication()).isNoSubtitleStatus()) {
            Preferences.getInstance(AppContext.getApplication()).setNoSubtitleStatus(false);
            castPanel.setVisibility(View.GONE);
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
            if (smallVideoView.isPaused() && portraitWordCard.getVisibility() != View.VISIBLE
                    && landscapeMaskView.getVisibility() != View.VISIBLE) {
                if (wordDialog == null || !wordDialog.isVisible()) {
                    DlnaExitDialog.dismiss();
                    smallVideoView.start();
                    playButton.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    smallPlayBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                }
            }
        } else if (videoView.isCompleted() && landscapeWordCard.getVisibility() != View.VISIBLE
                && controlLayout.getVisibility() != View.VISIBLE) {
            if (wordDialog == null || !wordDialog.isVisible()) {
                VideoAiChatPopup webPopupView = currentWebPopup;
                // Landscape resumes only when a web popup exists and is hidden. With
                // currentWebPopup null nothing resumes.
                if (webPopupView != null && !webPopupView.isPopupShowing()) {
                    DlnaExitDialog.dismiss();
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
                subs -> onSubtitlesLoaded(this, video, (List) subs));
    }

    public final void skipVcard() {
        // isLocked2 is set before the card hides and playback resets.
        isLocked2 = true;
        Album album = getAlbumOrDefault();
        if (currentVideo != null) {
            int id = currentVideo.getId();
            TrackParams params = TrackParams.instance;
            TrackSdk.onEvent("function_video", "vcard_skip", "end", "video_" + id + "_" + params.truncate(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.truncate(album.getName()), getOrientationLabel(), null);
        }
        if (isVerticalLayout()) {
            portraitWordCard.setVisibility(View.GONE);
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
            panelLayout.setVisibility(View.GONE);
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
}
