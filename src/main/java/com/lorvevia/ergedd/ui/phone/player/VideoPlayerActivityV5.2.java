package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.event.ActionEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.DlnaExitDialog;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.g;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int pageIndex;
    public static int albumId;
    public static float playbackSpeed;
    public static Album currentAlbum;
    public static ArrayList cachedVideos;
    public static int bufferingCount;
    public static int collectionId;
    public static boolean forceTrial;
    public static boolean autoPlayNext;
    public static boolean dlnaActive;

    static {
        cachedVideos = new ArrayList<>();
        bufferingCount = 0;
        collectionId = 0;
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
        releaseResources();
        cachedVideos.clear();
        // The elements are copied into the shared list, so later changes to the caller's list are
        // not seen here.
        cachedVideos.addAll(collectionList);
        VideoPlayerActivityV5.collectionId = collectionId;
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

        releaseResources();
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
    public static void releaseResources() {
        albumId = 0;
        pageIndex = 0;
        playbackSpeed = 0.0F;
    }

    public PlayerEpisodesAdapter episodesAdapter;

    public VideoPlayerAdapter playerAdapter;
    public Video currentVideo;

    public TextView curDeviceName;
    public TextView currentTimeText;
    public TextView durationText;
    public TextView currentTimeText2;
    public TextView durationText2;
    public TextView curDeviceVertical;
    public TextView timeText;
    public TextView prevText;

    public ImageView lockIcon;
    public ImageView collectionSwitch;
    public ImageView scaleImage;
    public ImageView backButton;
    public ImageView fastForwardButton;
    public ImageView smallPlayBackground;
    public ImageView closeButton;

    public AliVideoView videoView;
    public SmallAliVideoView smallVideoView;

    public View contentView;
    public View lockView;
    public View bottomBar4;
    public View landscapeMaskView;

    public LinearLayout remainingLayout;
    public LinearLayout controlLayout;
    public LinearLayout bottomControlLayout;
    public LinearLayout rightPanel;
    public LinearLayout albumLayout;
    public LinearLayout dlnaControlLayout;
    public LinearLayout dlnaEntry;
    public LinearLayout episodesLayout;

    public RelativeLayout episodeLayout;
    public RelativeLayout subtitleBar;

    public MarkSeekBar seekBar;
    public MarkSeekBar seekBarVertical;

    public PlayInfo playInfo;

    public CountDownTimer hideTimer;
    public CountDownTimer autoHideTimer;
    public CountDownTimer hideTimer2;
    public CountDownTimer hideTimer3;

    public RecyclerView episodesRecycler;
    public RecyclerView albumRecycler;

    public ProgressBar loadingBar;
    public ProgressBar loadingBarVertical;
    public DlnaExitDialog dlnaExitDialog;
    public DlnaDevicesDialog dlnaDevicesDialog;
    public CommonTextView tipTextView;

    public PlayerLineAdapter lineAdapter;
    public VideoAiChatPopup currentWebPopup;
    public WordDialog wordDialog;
    public WebDialog webDialog;

    public PlayStateController currentPopup;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean isDialogShown;
    public boolean isLoading;
    public boolean firstFrameShown;
    public boolean isFinishing;
    public boolean isDlnaPlaying;
    public long lastPlayPosition;
    public final HashMap cacheMap = new HashMap<>();

    public String currentSrtName;
    public int currentIndex = 0;

    /**
     * This is posted on mainHandler to hide bottomBar4 after a delay.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            bottomBar4.setVisibility(View.GONE);
        }
    };
    public int retryCount = 0;
    public boolean isAutoPlayPending = false;
    public int castState = 0;
    public String defaultText = "N/A";

    public boolean isCastConnected = false;
    public boolean autoFullscreen = true;
    public boolean isPlayInfoLoading = false;
    public boolean isLocked = false;
    public boolean controlsVisible = false;
    public boolean isLineSelected2 = false;
    public boolean isDestroyed = false;
    public boolean isPlaybackLimited = false;
    public boolean isSeeking = false;
    public boolean autoplayPending = false;

    public boolean isDragging = false;
    public boolean isCompleted = false;
    public boolean isAutoPlay = false;
    public int selectedLineIndex = 0;
    public int selectedSpeedIndex = -1;
    public PlayerMoreDialog moreDialog = null;
    public long lastTrackTime = 0L;
    public boolean bilingualEnabled = false;

    public boolean fullscreenSelected = false;
    public boolean isMuted = false;
    public boolean isCastLoading = false;
    public boolean isCardShown = false;
    public boolean isPlayingFromList = false;
    public int freeWatchLimitSec = -1;
    public boolean isOrientationLocked = false;
    public int subtitleMode = 1;
    public boolean firstPlay = true;

    private void toggleControlsBar(View v) {
        Utility.i(v);
        if (bottomBar4.getVisibility() == View.VISIBLE) {
            bottomBar4.setVisibility(View.GONE);
            // A pending hide is cancelled so it cannot fire after the bar is reopened.
            mainHandler.removeCallbacks(hideControlsRunnable);
        } else {
            showControlsTemporarily();
        }
    }

    private void onBackClick(View v) {
        Utility.i(v);
        closePlayer();
    }

    private void onRestoreLineClick(View v) {
        Utility.i(v);
        restoreLineReread();
        buyAlbum("");
    }

    private void onCloseClick(View v) {
        Utility.i(v);
        closePlayer();
    }

    private void onPlayPauseClick(View v) {
        Utility.i(v);
        handlePlayPauseClick();
    }

    /**
     * isFinishing serves as the lock flag here. This returns true only when a lock was cleared,
     * and false with no change otherwise.
     */
    private boolean onUnlockClick(View v) {
        if (!isFinishing) {
            return false;
        }
        this.isFinishing = !isFinishing;
        lockView.setVisibility(View.GONE);
        bottomBar4.setVisibility(View.GONE);

        startExitCountdown();

        ToastUtil.showCenterToastResOnce(com.lorvevia.ergedd.R.string.unlock_hint_text);

        // With no current video this returns before tracking and before dlnaControlLayout is
        // shown.
        if (currentVideo == null) return true;
        Album album = getAlbumOrDefault();
        int videoId = currentVideo.getId();
        TrackParams trackParams = TrackParams.instance;
        TrackSdk.onEvent("function_video", "lockscreen", "unlock", "video_" + videoId + "_" + trackParams.truncate(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + trackParams.truncate(album.getName()));

        dlnaControlLayout.setVisibility(View.VISIBLE);
        return true;
    }

    private void onLockClick(View v) {
        Utility.i(v);
        // Locking happens only from the unlocked state; a second click while locked does nothing.
        if (!isFinishing) {
            this.isFinishing = !isFinishing;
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
        Utility.i(v);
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
     * Playback starts before the seek, and the seek happens only when Utility.a0() holds.
     */
    private void seekToResumePosition(PlayInfo playInfo) {
        playVideoChecked(selectSrtUrl(playInfo), currentVideo.getName(), currentVideo.getId());
        if (Utility.a0()) {
            // Positions here are in seconds and are multiplied by 1000 for the seek, so 12.5
            // becomes 12500.
            Float playPosition = playInfo.getLast_play_at();
            boolean learningStatus = Preferences.getInstance(AppContext.getApplication()).isPrecisionLearningStatus();
            // A muted resume uses the in-memory position in milliseconds, so 95000 becomes 95.0.
            if (isMuted && lastPlayPosition > 0) {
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
        // isSeeking is set before the dialog is dismissed, so onDialogDismissed does not exit the
        // player after a confirmed play.
        isSeeking = true;
        // Confirming turns off the wifi-only preference for later plays too.
        Preferences.getInstance(mActivity).setWifiOnly(false);
        playUrl(url, title);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        // Any dismissal other than a confirmed play leaves the player.
        if (!isSeeking) {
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

    private g onVideoResolved(Video video, List sources) {
        // Subtitles are reapplied only if the resolved video is still the current one, so a late
        // result for an earlier video changes nothing.
        if (video == currentVideo && isLocked) {
            applySubtitle(false);
        }
        return null;
    }

    private void updateEpisodeList(List videos) {
        // videos must be non-null. Both adapters are refilled before the index is chosen, so
        // playCurrentEpisode sees the new list.
        playerAdapter.getData().clear();
        playerAdapter.getData().addAll(videos);
        playerAdapter.notifyDataSetChanged();

        if (episodesAdapter != null) {
            episodesAdapter.items.clear();
            episodesAdapter.items.addAll(videos);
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
}
