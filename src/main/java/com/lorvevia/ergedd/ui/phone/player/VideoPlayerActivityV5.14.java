package com.lorvevia.ergedd.ui.phone.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.ActionEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.PlayTimer;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtRow;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.util.ImmersiveHelper;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public AudioPlaybackHelper playerHelper;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PlayerEpisodesAdapter episodesAdapter;
    public LinearLayoutManager episodesLayoutManager;

    public VideoPlayerAdapter playerAdapter;
    public LinearLayoutManager layoutManager;

    public AliPlayer aliPlayer;              // ALi player instance

    public ConstraintLayout rootLayout;

    /**
     * These statics are shared by every instance. They survive a recreation and are cleared in
     * onDestroy only when the activity is finishing.
     */
    public static ArrayList cachedVideos = new ArrayList<>();
    public static Album currentAlbum;
    public static int albumId;
    public Video currentVideo;
    public int currentIndex = 0;

    // Playback modes (0 = list loop, 1 = single loop, 2 = shuffle)
    public int playMode = 0;
    public boolean isAutoPlayPending = false;

    public int castState = 0;
    public boolean autoFullscreen = true;
    public boolean isLocked = false;
    public boolean isLiked = false;

    public boolean isDestroyed = false;
    public boolean isAutoHideScheduled = false;

    public AliVideoView videoView;
    public boolean isLoading2;
    public boolean firstFrameShown;
    public CountDownTimer hideTimer3;

    public SmallAliVideoView smallVideoView;

    public ImageView smallPlayBackground;


    public boolean controlsVisible = false;

    public ImageView backButton2;
    public ImageView backButton;
    public LinearLayout rightPanel;
    public ImageView collectionSwitch;

    public ImageView closeIcon;

    public RecyclerView lineList;
    public RecyclerView.SmoothScroller smoothScroller;

    public boolean isAutoHideFired = false;
    public ImageView playButton;

    public MarkSeekBar progressSeekBar;

    public MarkSeekBar smallSeekBar;


    public boolean isLineSelected2 = false;

    public boolean isPlaybackLimited = false;

    public boolean isPlayInfoLoading = false;
    public CountDownTimer hideControlsTimer;
    public long lastPlayPosition = 0L;
    public boolean autoplayPending = false;
    public boolean isLocked2 = false;

    public boolean isCompleted = false;
    public PlayerMoreDialog moreDialog = null;

    public boolean isAiRunning = false;

    public int selectedSpeedIndex = -1;
    public float playbackSpeed = 1.0f;

    public DlnaDevicesDialog dlnaDialog;
    public boolean isDialogShown;
    public View dimView;
    public View overlayView;
    public PlayStateController currentPopup;

    public ImageView aiButton;
    public RelativeLayout dictionaryPanel;

    public VideoAiChatPopup currentWebPopup;

    public WebDialog webDialog;

    public boolean hasMulticastPermission = true;

    public View contentView;

    public boolean isPreviewUnlocked = false;

    public VerticalPlayerFunctionView functionView;

    public boolean dlnaPlaying = false;

    public TextView currentTimeText2;
    public TextView durationText2;

    public LinearLayout bottomBar;


    public View landscapeMaskView;

    public TextView landscapeTitle;

    public static boolean autoPlayNext = false;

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
        isLocked2 = false;
        isCompleted = false;

        FreeVipDialog.Companion.setSourceModule("home");
        FreeVipDialog.Companion.setSourcePage("home");

        cancelProgressTimer();
        networkHandler.removeCallbacksAndMessages(null);

        restartPlayback();

        reportPlayProgress();

        // Only the view matching the current layout is released. With autoFullscreen set, caching
        // is enabled on it right before release.
        if (isVerticalLayout()) {
            if (smallVideoView != null) {
                if (autoFullscreen) {
                    smallVideoView.setCacheEnable(true);
                }
                smallVideoView.release();
            }
        } else {
            if (videoView != null) {
                if (autoFullscreen) {
                    videoView.setCacheEnable(true);
                }
                videoView.release();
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
            currentPopup.destroy();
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
            smallPlayBackground.setImageResource(R.drawable.player_play_vertical_background);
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
            durationText2.setText(timeStr);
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
        isLocked = false;
        isLiked = false;
        if (isVerticalLayout()) {
            smallVideoView.stopPlayback();
            smallVideoView.clearScreen();
            playButton.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayBackground.setImageResource(R.drawable.player_play_vertical_background);

        } else {
            videoView.stopPlayer();
            videoView.clearPlayerScreen();

            backButton2.setImageResource(R.drawable.player_play_background);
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
        if (hideTimer3 != null) {
            hideTimer3.cancel();
            hideTimer3 = null;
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
            isAiRunning = false;
            cancelAutoPlayTimer();
            if (smallVideoView.isPaused()) {
                smallVideoView.start();
                playButton.setImageResource(R.drawable.player_pause_vertical_small);
                smallPlayBackground.setImageResource(R.drawable.player_pause_vertical_background);
            }
        } else {

            closeIcon.setSelected(false);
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
                return (Video) episodesAdapter.items.get(index);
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
}
