/*
 * Plays one course video inside a host activity. The course arrives as a serialized argument, and
 * an introduction view runs first; its refresh callback starts playback of the first slot's video.
 * Player callbacks drive a loading overlay and a 0–100 seek bar. On completion or error, control
 * passes to the host activity. The back and next buttons pause playback behind a confirmation
 * dialog, and exitRequested blocks resuming while that dialog is open. A StudyTimer runs between
 * onResume and onPause, and saveStudyProgress posts its elapsed seconds with the course label on
 * the EventBus before resetting it.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnModel;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.event.LabelSpeedEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.FunLearnActivity;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.VideoViewListener;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.dialog.FunLearnBackDialog;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;
import com.lorvevia.ergedd.view.funlearn.FunLearnType;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnRefreshListener;

import de.greenrobot.event.EventBus;

import java.io.File;

public class FunLearnVideoFragment extends UIBaseFragment {
    @BindView(R.id.videoView)
    AliVideoView videoView;
    @BindView(R.id.funlearnvideo_controller_bar)
    View controllerBarView;
    @BindView(R.id.funlearnvideo_progress)
    SeekBar seekBar;
    @BindView(R.id.funlearnvideo_loading)
    View loadingView;
    @BindView(R.id.funlearnvideo_loading_animation)
    ImageView loadingAnimationView;

    @BindView(R.id.funlearnvideo_introduce)
    FunLearnLoadingView introduceView;

    /**
     * Read from the arguments in initData and must have a non-empty slots list and label; only
     * slots.get(0) is ever played.
     */
    public FunLearnModel course;
    public StudyTimer playTimer = new StudyTimer();
    /**
     * Becomes true only in the player's onPrepared callback and is cleared in restartPlayback, so
     * pauseVideo and scheduleResume do nothing before a source is ready.
     */
    public boolean videoPrepared;
    /**
     * Mirrors the fragment lifecycle; the delayed runnable in scheduleResume reads it at run time
     * rather than at scheduling time.
     */
    public boolean paused;
    /**
     * True while the back or next dialog is open, so a scheduleResume triggered by a lifecycle
     * change cannot restart the video behind the dialog.
     */
    public boolean exitRequested;

    /**
     * 创建课程视频页
     *
     * @param course 课程
     * @return FunLearnVideoFragment
     */
    public static FunLearnVideoFragment newInstance(FunLearnModel course) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_course", course);
        FunLearnVideoFragment fragment = new FunLearnVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_funlearn_video;
    }

    @Override
    public void initData() {
        // A missing course, empty slots or empty label shows a toast and leaves before the
        // introduction starts, so later methods can assume a valid course.
        course = (FunLearnModel) getArguments().getSerializable("intent_course");
        if (course == null || course.slots == null || course.slots.size() == 0 || TextUtils.isEmpty(course.label)) {
            ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
            exitCourse();
            return;
        }

        startIntroduce();
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoView.getDuration() > 0) {
                    // The seek bar works in percent: for a 200000 ms duration and progress 25, the
                    // seek target is 50000 ms. The duration guard avoids seeking before the length
                    // is known.
                    int dest = (int) (videoView.getDuration() * seekBar.getProgress() * 1.0f / 100);
                    videoView.seekPlayback(dest);
                }
            }
        });

        setupVideoListener();
        // The proxy cache server set here is used once restartPlayback enables caching.
        videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getHappyStudyServer());
    }

    // 监听播放器事件
    public final void setupVideoListener() {
        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onPositionUpdate(long ms) {
                updateProgress(ms);
            }

            @Override
            public void onCompletion() {
                onPlaybackComplete();
            }

            @Override
            public void onPrepared() {
                // Marks the player ready and hides the overlay that restartPlayback showed.
                videoPrepared = true;
                hideLoadingView();
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
                exitCourse();
            }

            @Override
            public void onInfo(InfoBean infoBean) {
            }

            @Override
            public void onStateChanged(int newState) {

            }

            @Override
            public void onRenderingStart() {

            }

            @Override
            public void onCacheProgress(File file, String url, int percent) {

            }

            @Override
            public void onLoadingBegin() {
                showLoadingView();
            }

            @Override
            public void onLoadingEnd() {
                hideLoadingView();
            }

            @Override
            public void onCacheComplete(File file, String url) {

            }
        });
    }

    // 更新播放进度
    public final void updateProgress(long position) {
        // Updates happen only while playing and for non-negative positions.
        if (!videoView.isPlaying() || position < 0) {
            return;
        }

        // Whole seconds are compared, so 45500 ms of 180000 ms gives 45*100/180 = 25. A total
        // under one second gives 0 instead of dividing by zero.
        int pos = (int) (position / 1000);
        int total = (int) (videoView.getDuration() / 1000);
        int progress;
        if (total > 0) {
            progress = pos * 100 / total;
        } else {
            progress = 0;
        }
        seekBar.setProgress(progress);
    }

    // 显示加载
    public final void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);

        // Assumes the image's drawable is an AnimationDrawable; a null drawable just skips the
        // animation.
        AnimationDrawable drawable = (AnimationDrawable) loadingAnimationView.getDrawable();
        if (drawable != null) {
            drawable.start();
        }
    }

    // 隐藏加载
    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);

        AnimationDrawable drawable = (AnimationDrawable) loadingAnimationView.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }
    }

    // 播放完成
    public final void onPlaybackComplete() {
        finishCourse();
    }

    @OnClick(R.id.funlearn_bar_back)
    public void onBackClicked() {
        // Back is ignored while the introduction is still visible.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }

        // The flag is set before pausing, so any scheduleResume call made while the dialog shows
        // returns early.
        exitRequested = true;
        pauseVideo();
        FunLearnBackDialog dialog = new FunLearnBackDialog(hostActivity, R.drawable.ic_funlearn_back_title,
                R.drawable.ic_funlearn_back_exit, R.drawable.ic_funlearn_back_continue, new FunLearnBackDialog.ActionListener() {
            @Override
            public void onLeftClick() {
                // Exit clears the flag and stops the player. exitCourse then reports study time
                // and asks the host to remove this fragment.
                exitRequested = false;
                pauseVideo();
                stopVideo();
                exitCourse();
            }

            @Override
            public void onRightClick() {
                exitRequested = false;
                // Continue and dismiss resume through scheduleResume, which still requires a
                // prepared, non-playing player.
                scheduleResume();
            }

            @Override
            public void onDismiss() {
                exitRequested = false;
                scheduleResume();
            }
        });
        dialog.show();
    }

    // 退出课程
    public final void exitCourse() {
        // Study time is reported before the host removes the fragment.
        saveStudyProgress();

        // Removal happens only when hosted by FunLearnActivity; any other host gets the report but
        // no removal.
        if (hostActivity instanceof FunLearnActivity) {
            ((FunLearnActivity) hostActivity).removeFragment();
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown pauses, stops and reports, in case the view goes away without passing through
        // exitCourse or finishCourse.
        pauseVideo();
        stopVideo();
        saveStudyProgress();

        super.onDestroyView();
    }

    @OnClick(R.id.funlearn_bar_next)
    public void onNextCourseClicked() {
        // Same dialog flow as the back button, but the left button advances to the next step
        // through finishCourse.
        exitRequested = true;
        pauseVideo();
        FunLearnBackDialog dialog = new FunLearnBackDialog(hostActivity, R.drawable.ic_funlearn_next_title,
                R.drawable.ic_funlearn_next_next, R.drawable.ic_funlearn_back_continue, new FunLearnBackDialog.ActionListener() {
            @Override
            public void onLeftClick() {
                exitRequested = false;
                finishCourse();
            }

            @Override
            public void onRightClick() {
                exitRequested = false;
                scheduleResume();
            }

            @Override
            public void onDismiss() {
                exitRequested = false;
                scheduleResume();
            }
        });
        dialog.show();
    }

    // 完成课程
    public final void finishCourse() {
        // Shared by natural playback completion and the next dialog: stops the player, reports
        // time, then asks the host for its next step.
        pauseVideo();
        stopVideo();
        saveStudyProgress();

        if (hostActivity instanceof FunLearnActivity) {
            ((FunLearnActivity) hostActivity).showNextStep();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set before pausing, so a resume runnable still pending from scheduleResume pauses
        // instead of starting.
        paused = true;

        pauseVideo();

        playTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        scheduleResume();

        // The timer runs only between resume and pause, so only foreground time is counted.
        playTimer.start();
    }

    // 恢复播放
    public final void scheduleResume() {
        // No resume before preparation, while already playing, or while an exit dialog is open.
        if (!videoPrepared || videoView.isPlaying() || exitRequested) {
            return;
        }

        // After the 100 ms delay the runnable re-checks paused, because onPause may have run in
        // the meantime.
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    videoView.pausePlayback();
                } else {
                    videoView.startPlayback();
                }
            }
        }, 100);
    }

    // 暂停播放
    public final void pauseVideo() {
        try {
            // Pausing is skipped until prepared, and any player exception is swallowed so teardown
            // can continue.
            if (videoPrepared) {
                videoView.pausePlayback();
            }
        } catch (Exception e) {
        }
    }

    // 开始介绍
    public final void startIntroduce() {
        showIntroduce();
    }

    // 显示介绍
    public final void showIntroduce() {
        // The introduction shows course.prelude; its refresh callback is what starts the video.
        introduceView.startLoadingDefault(FunLearnType.video, course.prelude, new FunLearnRefreshListener() {
            @Override
            public void onRefresh() {
                restartPlayback();
            }
        });
    }

    // 开始播放
    public final void restartPlayback() {
        // Only the first slot is played; initData has already ensured it exists.
        FunLearnSource step = course.slots.get(0);

        showLoadingView();

        seekBar.setProgress(0);

        // The ready flag is cleared and the old player stopped before the new URL loads, so a
        // stale prepared state cannot trigger a resume.
        videoPrepared = false;
        stopVideo();
        videoView.setCacheEnable(true);
        videoView.playUrl(step.video);
    }

    // 停止播放
    public final void stopVideo() {
        try {
            videoView.stopPlayer();
        } catch (Exception e) {
        }
    }

    // 上报学习时长
    public final void saveStudyProgress() {
        try {
            // Only a running timer is reported. For example, 90500 ms becomes 90.5 s, posted with
            // the course label. The timer is reset afterward unless an exception was swallowed
            // first.
            if (playTimer.isRunning()) {
                playTimer.pause();
                long elapsedMs = playTimer.getElapsedTime();
                if (elapsedMs > 0) {
                    float timeInSec = elapsedMs / 1000f;
                    if (timeInSec < 0) {
                        timeInSec = 0;
                    }
                    EventBus.getDefault().post(new LabelSpeedEvent(course.label, timeInSec));
                }
            }

            playTimer.reset();
        } catch (Exception ignored) {
        }
    }
}
