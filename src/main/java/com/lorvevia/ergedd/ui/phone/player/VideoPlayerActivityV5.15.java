package com.lorvevia.ergedd.ui.phone.player;

import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Share;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.CollectionChangeEvent;
import com.lorvevia.ergedd.event.PayResultEvent;
import com.lorvevia.ergedd.event.UnlockEvent;
import com.lorvevia.ergedd.event.UserChangedEvent;
import com.lorvevia.ergedd.event.VideoReloadEvent;
import com.lorvevia.ergedd.event.VipRefreshEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.AppUtils;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static fields outlive this activity instance and are shared with any code reading them
     * through the class.
     */
    public static int collectionId;
    public static Album currentAlbum;
    public static int playOrder = 0;
    public static boolean autoPlayNext = false;
    public TextView episodeTitleText;
    public RelativeLayout bannerAdLayout;
    public View endView;
    public LinearLayout speedLayout;
    public SmallAliVideoView smallVideoView;
    public TextView refinementTip;
    public TextView verticalRefinementTip;
    public AliVideoView videoView;
    public LinearLayout vipBuyLayout;
    public LinearLayout vipTipLayout;
    public boolean isCasting;
    public VerticalPlayerFunctionView functionView;
    public ImageView backButton;
    public ImageView shareButton;
    public MarkSeekBar seekBar;
    public TextView currentTimeText;
    public ConstraintLayout rootLayout;
    public Video currentVideo;
    public View vipDivider;
    public LinearLayout payLayout;
    public View verticalVipDivider;
    public WebDialog webDialog;
    public RecyclerView videoRecyclerView;
    public VideoPlayerAdapter videoAdapter;
    public RelativeLayout verticalVipLayout;
    public RelativeLayout playerContainer;
    public PlayerLineAdapter lineAdapter;
    public LinearLayoutManager videoLayoutManager;
    public LinearLayoutManager episodeLayoutManager;
    public TextView speedText;
    public ImageView coverImage;
    public final StudyTimer studyTimer = new StudyTimer();
    /**
     * Bound to the main looper, so posted work runs on the UI thread from any caller.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int currentIndex = 0;
    public int playMode = 0;
    public int castPosition = 0;
    public boolean autoFullscreen = true;
    public boolean endViewShowing = false;
    public boolean switchedByUser = false;
    public boolean episodeClicked = false;
    public int previousIndex = 0;
    /**
     * -1 means no speed entry is selected.
     */
    public int currentSpeedIndex = -1;
    public float currentSpeed = 1.0F;
    // 1: no subtitles, 2: English, 3: bilingual
    public int subtitleMode = 1;
    public boolean hasSubtitle = false;
    public boolean isLocalPlayback = true;
    public boolean isCastSwitching = false;
    public boolean hasMulticastPermission = true;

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
        Api.albumApi().collectAlbum(albumId, status).enqueue(new BaseApiListener() {
            public void handleResult(CollectionStatusData data) {
                // The UI follows the server's isLiked answer rather than the requested status. A
                // null response counts as not collected.
                if (data != null && data.isLiked()) {
                    VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, true);
                    // On a weak network the icon state is set instead of selecting the collection
                    // button.
                    if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedIconState(VideoPlayerActivityV5.this, true);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(true);
                    }
                    ToastUtil.showResource(com.lorvevia.ergedd.R.string.collection_success_title);
                } else {
                    VideoPlayerActivityV5.setCollectedState(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isNetworkWeak(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setCollectedIconState(VideoPlayerActivityV5.this, false);
                    } else {
                        VideoPlayerActivityV5.getCollectionButton(VideoPlayerActivityV5.this).setSelected(false);
                    }
                    ToastUtil.showResource(com.lorvevia.ergedd.R.string.collection_cancel);
                }
                // Posted for both outcomes, so listeners refresh whether the album was collected
                // or uncollected.
                EventBus.getDefault().post(new CollectionChangeEvent());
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
                Preferences.getInstance(mActivity).setPlayMode(1);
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
        Preferences.getInstance(mActivity).setPlayMode(0);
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
            Api.userApi().deleteCollections(body).enqueue(new BaseApiListener() {
                public void handleResult(Integer result) {
                    // The word dialog may not exist, so it is only updated when present.
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setCollected(false);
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
            Api.userApi().addCollection(albumId, videoId, 0L, source).enqueue(new BaseApiListener() {
                public void handleResult(Integer result) {
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setCollected(true);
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
                verticalRefinementTip.setVisibility(8);
            } else {
                videoView.clearRefinementMode();
                applySubtitle(true);
                refinementTip.setVisibility(8);
                // In landscape, turning refinement off restores the subtitle saved in preferences.
                switchSubtitle(Preferences.getInstance(mActivity).getSubtitleName());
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
            boolean subtitleModeOn = Preferences.getInstance(AppContext.getContext()).isSubtitleModeOn();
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
                String savedName = Preferences.getInstance(mActivity).getSubtitleName();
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
            video = (Video) adapter.dataList.get(position);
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
            functionView.refreshSpeedList();
        }
        subtitleMode = 1;
        episodeClicked = true;
        switchedByUser = true;
        // 0 is View.VISIBLE and 8 is View.GONE. A visible end view means playback finished, so the
        // player is stopped before switching.
        if (endView.getVisibility() == 0) {
            endViewShowing = false;
            endView.setVisibility(8);
            stopPlayer();
        }
        if (isCasting || !isLocalPlayback) {
            isCastSwitching = true;
            LetsViewManager.getInstance(AppContext.getContext()).setState(3);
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
            seekBar.setProgress(0);
            LetsViewManager.getInstance(AppContext.getContext()).setState(3);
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
            ToastUtils.C("\u94fe\u63a5\u5df2\u590d\u5236");
        } catch (Exception e) {}
    }

    public final void initVideoList() {
        // Orientation 0 is horizontal, not reversed.
        LinearLayoutManager manager = videoLayoutManager = new LinearLayoutManager(mActivity, 0, false);
        videoRecyclerView.setLayoutManager(manager);
        (videoAdapter = new VideoPlayerAdapter(mActivity)).setAlbum(currentAlbum);
        videoRecyclerView.setAdapter(videoAdapter);
        loadPlayMode();
        bindClickListeners();
        com.bumptech.glide.d.c(mActivity).b();
        autoFullscreen = Preferences.getInstance(AppContext.getContext()).isAutoFullscreen();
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
                    verticalVipLayout.setVisibility(8);
                    verticalVipDivider.setVisibility(8);
                    showOperationViews();
                } else {
                    vipBuyLayout.setVisibility(8);
                    bannerAdLayout.setVisibility(8);
                    vipDivider.setVisibility(8);
                    vipTipLayout.setVisibility(8);
                }
            } else if (Utility.isPayHidden()) {
                payLayout.setVisibility(8);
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
                verticalVipLayout.setVisibility(8);
                verticalVipDivider.setVisibility(8);
                showOperationViews();
            } else {
                vipBuyLayout.setVisibility(8);
                bannerAdLayout.setVisibility(8);
                vipDivider.setVisibility(8);
                vipTipLayout.setVisibility(8);
            }
        }
    }

    public void onEventMainThread(UserChangedEvent event) {
        if (User.isVip()) {
            if (isVerticalLayout()) {
                verticalVipLayout.setVisibility(8);
                verticalVipDivider.setVisibility(8);
                showOperationViews();
            } else {
                vipBuyLayout.setVisibility(8);
                bannerAdLayout.setVisibility(8);
                vipDivider.setVisibility(8);
                vipTipLayout.setVisibility(8);
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isConnected, int type) {}
}
