package com.lorvevia.ergedd.ui.phone.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.track.TrackSdk;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public AliVideoView videoView;
    public ImageView closeButton;

    public Video currentVideo;

    public boolean isDialogShown;

    public View landscapeMaskView;
    public RelativeLayout episodeLayout;
    public LinearLayout bottomPanel;
    public RelativeLayout bottomBarLayout;

    public View contentView;
    public ImageView playButton;
    public SmallAliVideoView smallVideoView;
    public ImageView smallPlayBackground;

    //控制面板自动隐藏相关
    public boolean isAutoHideScheduled = false; // 标记是否已经调度了自动隐藏任务
    public boolean controlsVisible = false; // 控制面板是否可见

    public boolean isLineSelected2 = false;

    public ImageView backButton3;
    public TextView loginText;
    public LinearLayout adBanner;
    public CardView cardView;
    /**
     * Play/pause handler for the full videoView. Each branch sends one "playbutton" tracking event
     * with a video key and an album key.
     */
    public final void handlePlayPauseClick() {
        Album album = getAlbumOrDefault();
        if (isDialogShown) {
            // While the cast dialog is shown, the button controls the cast device, not the local
            // player. LetsViewManager state 2 calls castToDevice; every other state stops casting.
            if (LetsViewManager.getInstance(AppContext.getContext()).getState() == 2) {
                // 播放操作
                castToDevice(null, true);
                // The cast action has already run, so a null currentVideo only skips the tracking
                // event.
                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video",  "playbutton", "play","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));

            } else {
                // 暂停操作
                stopCasting();
                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }
            return;
        }

        if (videoView.isPlaying()) {
            LogUtil.log("VideoPlayerActivityV5", "pause.click");

            pausePlayback();

            if (currentVideo != null) {
                // 暂停时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        } else {
            LogUtil.log("VideoPlayerActivityV5", "play.click");
            resumePlayback();
            if (currentVideo != null) {
                // 播放时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        }
    }

    /**
     * The toast is shown before exitPlayer runs.
     */
    public final void showVideoError() {
        ToastUtil.show(R.string.video_error_hint_message);
        exitPlayer();
    }
    /**
     * Vertical layout also hides the top panels and the episode list behind the mask.
     */
    public final void showVipPage() {
        if (isVerticalLayout()) {
            Utility.resetView(closeButton);
            landscapeMaskView.setVisibility(View.VISIBLE);
            hideTopPanels();
            episodeLayout.setVisibility(View.GONE);
        }
        Utility.resetView(backButton3);
        contentView.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        // The bottom panel stays visible but its bottom bar is hidden.
        bottomBarLayout.setVisibility(View.GONE);
        
        // 显示VIP页面时也需要考虑自动隐藏逻辑
        if (!isLineSelected2) {
            isAutoHideScheduled = false;
            controlsVisible = false;
            scheduleAutoHide();
        }
        // The login banner shows only when AppConfig.defaultValue is "1" and the user is not
        // logged in. The free days come from "v3_vip_free_days", falling back to 3 when unset.
        if("1".equals(AppConfig.defaultValue) && !Utility.isLogin()){
            adBanner.setVisibility(View.VISIBLE);
            loginText.setText(String.format(getString(R.string.format_login_get_n_day_vip), ConfigUtils.INSTANCE.getIntConfig("v3_vip_free_days", 3)));
        }else{
            adBanner.setVisibility(View.GONE);

        }
        cardView.setVisibility(View.GONE);
        //track
        TrackSdk.onEvent("buy", "buypage_show",  "video", buildVideoKey(), getAlbumTrackId());
    }
    /**
     * Play/pause handler for smallVideoView. It mirrors handlePlayPauseClick but also swaps the
     * button and background icons.
     */
    public void onPlayButtonClicked() {
        // 遮罩显示时不响应点击
        if (landscapeMaskView!=null && landscapeMaskView.getVisibility() == View.VISIBLE){
            return;
        }
        Album album = getAlbumOrDefault();
        if (isDialogShown) {
            if (LetsViewManager.getInstance(AppContext.getContext()).getState() == 2) {
                // 播放操作
                castToDevice(null, true);
                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton",  "play",  "video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));

            } else {
                // 暂停操作
                stopCasting();

                if (currentVideo == null) return;
                // track
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton",  "pause",  "video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }
            return;
        }

        if (smallVideoView.isPlaying()) {
            LogUtil.log("VideoPlayerActivityV5", "pause.click");

            cancelRetryTimer();
            smallVideoView.pause();
            // Once paused, the button shows the play icon; the play branch switches it to the
            // pause icon.
            playButton.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayBackground.setImageResource(R.drawable.player_play_vertical_background);

            if (currentVideo != null) {
                // 暂停时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause","video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        } else {
            // Only the play branch starts the controls timer; pausing leaves it alone.
            startControlsTimer();
            LogUtil.log("VideoPlayerActivityV5", "play.click");
            smallVideoView.start();
            playButton.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayBackground.setImageResource(R.drawable.player_pause_vertical_background);
            if (currentVideo != null) {
                // 播放时埋点
                int videoId = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play",  "video_"+videoId+"_"+ TrackParams.INSTANCE.formatName(currentVideo.getName()),"videoalbum_"+album.getId()+"_"+TrackParams.INSTANCE.formatName(album.getName()));
            }

        }
    }

}
