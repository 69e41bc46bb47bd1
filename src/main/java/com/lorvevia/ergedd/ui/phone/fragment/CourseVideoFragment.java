/*
 * Plays a course's video sources one after another in an AliVideoView, starting only after an
 * introduction transition, and reports study time over EventBus. Control runs initData,
 * restartCourse, showIntroduce, playCurrentSource, then the player's onPrepared, which calls
 * resumeVideo, and onCompletion, which calls playNextSource; the last source opens a completion
 * dialog. The flags prepared, paused and leaving are shared by every playback path, and
 * resumeVideo starts the player only when the source is prepared, the fragment is resumed and no
 * dialog is open. learnTimer runs from onResume to onPause, and reportLearnTime posts its elapsed
 * seconds and resets it on exit, on completion and when the view is destroyed.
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
import com.lorvevia.ergedd.data.course.CourseModel;
import com.lorvevia.ergedd.data.course.CourseSource;
import com.lorvevia.ergedd.event.SpeedEvent;
import com.lorvevia.ergedd.event.TrackEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.CourseActivity;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.ui.phone.player.VideoViewListener;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.course.CourseTransitionView;
import com.lorvevia.ergedd.view.course.OnTransitionEndListener;
import com.lorvevia.ergedd.view.dialog.CourseBackDialog;
import com.lorvevia.ergedd.view.dialog.CourseCompleteDialog;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 课程类型包括animation 、explain两种，追踪学习时间和学习课程，分别使用时将learnType的值替换为learn.time 和 learn.lesson即可
 */
public class CourseVideoFragment extends UIBaseFragment {

    /**
     * View fields are bound in bindViews and set back to null by the binding's unbind;
     * releaseVideo also nulls videoView, so the methods that use it check for null first.
     */
    @BindView(R.id.videoView)
    AliVideoView videoView;

    @BindView(R.id.coursevideo_controller_bar)
    View controllerBarView;

    @BindView(R.id.coursevideo_progress)
    SeekBar seekBar;

    @BindView(R.id.coursevideo_loading)
    View loadingView;

    @BindView(R.id.coursevideo_loading_animation)
    ImageView loadingAnimationView;

    @BindView(R.id.coursevideo_introduce)
    CourseTransitionView introduceView;

    /**
     * Read from the arguments in bindViews; it must have a non-empty sources list and a non-empty
     * label, or the fragment shows an error and exits.
     */
    public CourseModel course;

    public String courseName;

    /**
     * Started in onResume, paused in onPause, and paused, read and reset by reportLearnTime.
     */
    public StudyTimer learnTimer = new StudyTimer();

    /**
     * Position in course.sources of the source now playing; playNextSource moves it forward, and
     * restartCourse and the relearn choice set it back to 0.
     */
    public int sourceIndex = 0;

    /**
     * Set true only in onPrepared and cleared in playCurrentSource before a new URL loads, so
     * pausePlayback and resumeVideo do nothing while a source is still loading.
     */
    public boolean prepared;

    /**
     * This field is static, so its value is shared by every instance; a label other than the two
     * handled in bindViews leaves the previous value in place.
     */
    public static String learnType = "learn.time";



    /**
     * The two keys used here must match the ones read in bindViews.
     */
    public static CourseVideoFragment newInstance(CourseModel course,
            String courseName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_course", course);
        bundle.putString("intent_course_name", courseName);
        CourseVideoFragment courseVideoFragment = new CourseVideoFragment();
        courseVideoFragment.setArguments(bundle);
        return courseVideoFragment;
    }

    /**
     * Time is reported before the host removes the fragment, so the timer is paused and reset
     * first; a host that is not a CourseActivity is left as it is.
     */
    public final void exitCourse() {
        reportLearnTime();

        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity)hostActivity).removeFragment();
        }
    }

    /**
     * Playback is paused and stopped before time is reported, so no playing time is counted after
     * the course is done.
     */
    public final void completeCourse() {
        pausePlayback();
        stopVideo();
        reportLearnTime();

        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity)hostActivity).showNextStep();
        }
    }

    /**
     * paused is true between onPause and onResume; leaving is true while a confirm or completion
     * dialog is open. resumeVideo checks both.
     */
    public boolean paused;
    public boolean leaving;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_video;
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);

        courseName = getArguments().getString("intent_course_name");
        course = (CourseModel)getArguments().getSerializable("intent_course");
        // Any missing piece ends the fragment at once, so the rest of setup, including the player
        // listener, is skipped.
        if (course == null || course.sources == null || course.sources.size() == 0 || TextUtils.isEmpty(course.label)) {
            ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
            exitCourse();
            return;
        }

        // The seek bar only shows progress; the user cannot seek.
        seekBar.setEnabled(false);
        seekBar.setClickable(false);

        if ("explain".equals(course.label)) {
            learnType = "learn.lesson";
        } else if ("animation".equals(course.label)) {
            learnType = "learn.time";
        }

        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onStateChanged(int newState) {

            }

            @Override
            public void onLoadingBegin() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onCacheProgress(File file, String url, int percent) {

            }

            @Override
            public void onRenderingStart() {

            }

            @Override
            public void onCacheComplete(File file, String url) {

            }

            @Override
            public void onPrepared() {
                // resumeVideo decides whether playback really starts, so a source that finishes
                // loading behind a dialog or while paused does not play.
                prepared = true;
                hideLoading();
                resumeVideo();
            }

            @Override
            public void onCompletion() {
                // Completion moves to the next source or, after the last one, to the completion
                // dialog.
                playNextSource();
            }

            @Override
            public void onInfo(InfoBean info) {

            }

            @Override
            public void onError(ErrorInfo error) {
                ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
                exitCourse();
            }

            @Override
            public void onPositionUpdate(long position) {
                // The player's position feeds the seek bar as a percentage through updateProgress.
                updateProgress(position);
            }
        });
    }

    @Override
    public void initData() {
        restartCourse();
    }

    @OnClick(R.id.coursevideo_back)
    public void onBackClicked() {
        // Back is ignored while the introduction is showing, because no source has started yet.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }

        // leaving is set before pausing, so a player callback that runs while the dialog is open
        // cannot start playback again.
        leaving = true;
        pausePlayback();

        CourseBackDialog dialog = new CourseBackDialog(hostActivity, "你真的要退出吗？", "狠心退出", "继续学习", new CourseBackDialog.CourseBackListener() {

            @Override
            public void onRightClick() {
                // Continue and dismiss both clear leaving and resume, so playback goes on where it
                // stopped.
                leaving = false;
                resumeVideo();
            }

            @Override
            public void onLeftClick() {
                // Quitting stops the player and then exits, and exitCourse reports the study time.
                leaving = false;
                pausePlayback();
                stopVideo();
                exitCourse();
            }

            @Override
            public void onDismiss() {
                leaving = false;
                resumeVideo();
            }
        });
        dialog.show();

    }

    @OnClick(R.id.coursevideo_next_course)
    public void onNextCourseClicked() {
        leaving = true;
        pausePlayback();

        CourseBackDialog dialog = new CourseBackDialog(hostActivity, "课程还没学完哦，真的要跳过吗？", "下一个环节", "继续学习", new CourseBackDialog.CourseBackListener() {
            @Override
            public void onRightClick() {
                leaving = false;
                // The dialog can outlive the fragment, so resuming is skipped once it is detached
                // or its activity is finishing.
                if (isDetached() || !isAdded() || requireActivity().isFinishing()) {
                    return;
                }

                resumeVideo();
            }

            @Override
            public void onLeftClick() {
                leaving = false;
                // The track event is posted before the lifecycle check, so it is sent even if the
                // fragment is already gone; this path sends 1 and the completion dialog sends 20.
                EventBus.getDefault().post(new TrackEvent(course.label, 1));
                if (isDetached() || !isAdded() || requireActivity().isFinishing()) {
                    return;
                }

                completeCourse();
            }

            @Override
            public void onDismiss() {
                leaving = false;
                if (isDetached() || !isAdded() || requireActivity().isFinishing()) {
                    return;
                }
                resumeVideo();
            }
        });
        dialog.show();


    }

    @OnClick(R.id.videoView)
    public void onContainerClicked() {
        // Tapping the video toggles the controller bar.
        if (controllerBarView.getVisibility() == View.VISIBLE) {
            controllerBarView.setVisibility(View.GONE);
        } else {
            controllerBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Setting paused makes a resumeVideo call keep the player paused until onResume clears it.
        paused = true;
        pausePlayback();
        learnTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // resumeVideo has no effect before the first source is prepared; onPrepared starts
        // playback later.
        resumeVideo();
        learnTimer.start();
    }

    @Override
    public void onDestroyView() {
        // releaseVideo nulls videoView, so later calls to pausePlayback or stopVideo do nothing;
        // study time is reported before the base class runs.
        pausePlayback();
        releaseVideo();
        reportLearnTime();
        super.onDestroyView();
    }


    public final void playCurrentSource() {
        // This can be reached from a dialog or from the intro callback after the view is released.
        if (isDetached() || videoView == null) {
            return;
        }

        // Callers keep sourceIndex below the list size: playNextSource checks it, and
        // restartCourse and relearn reset it to 0.
        CourseSource source = course.sources.get(sourceIndex);

        showLoading();
        seekBar.setProgress(0);
        // prepared is cleared before the old source stops, so resumeVideo and pausePlayback ignore
        // the player until onPrepared fires for the new URL.
        prepared = false;
        stopVideo();

        videoView.setCacheEnable(true);
        videoView.playUrl(source.content);
    }

    public final void playNextSource() {
        // Example with two sources: when the first finishes the index becomes 1, which is below 2,
        // so the second plays; when that finishes it becomes 2 and the dialog opens.
        sourceIndex ++;
        if (sourceIndex < course.sources.size()) {
            playCurrentSource();
        } else {
            // leaving stays true while the completion dialog is open, so resumeVideo does nothing
            // even though no source is loaded.
            leaving = true;
            CourseCompleteDialog dialog = new CourseCompleteDialog(hostActivity, new CourseCompleteDialog.CourseCompleteListener() {
                @Override
                public void onNext() {
                    leaving = false;
                    EventBus.getDefault().post(new TrackEvent(course.label, 20));
                    if (isDetached() || !isAdded() || requireActivity().isFinishing()) {
                        return;
                    }

                    completeCourse();
                }

                @Override
                public void onRelearn() {
                    leaving = false;
                    // The index is reset before the lifecycle check, so a later restart still
                    // begins from the first source.
                    sourceIndex = 0;
                    if (isDetached() || !isAdded() || requireActivity().isFinishing()) {
                        return;
                    }

                    playCurrentSource();
                }
            });
            dialog.show();
        }
    }

    public final void restartCourse() {
        sourceIndex = 0;
        showIntroduce();
    }

    public final void reportLearnTime() {
        try {
            // The time is sent only while the timer runs; the timer is reset in every case, so the
            // next report starts from zero.
            if (learnTimer.isRunning()) {
                learnTimer.pause();
                long elapsed = learnTimer.getElapsedTime();
                if (elapsed > 0) {
                    // Elapsed milliseconds become seconds with a fraction; for example 90500 ms
                    // gives 90.5.
                    float time = (float)elapsed/1000f;
                    if (time < 0) {
                        time = 0f;
                    }
                    EventBus.getDefault().post(new SpeedEvent(course.label, time));
                }
            }
            learnTimer.reset();
        } catch (Exception e) {

        }
    }

    public final void releaseVideo() {
        // A second call returns at once, because the first call sets videoView to null.
        if (videoView == null) {
            return;
        }


        stopVideo();
        videoView.releasePlayer();
        videoView = null;
    }

    public final void pausePlayback() {
        try {
            // The player is paused only after a source is prepared; before that there is nothing
            // to pause.
            if (prepared && videoView != null) {
                videoView.pausePlayback();
            }
        } catch (Exception e) {

        }
    }

    public final void stopVideo() {
        try {
            if (videoView != null) {
                videoView.stopPlayer();
            }
        } catch (Exception e) {

        }
    }

    public final void showIntroduce() {
        introduceView.showWithDefaultDuration(courseName, null, new OnTransitionEndListener() {

            @Override
            public void onFinish() {
                playCurrentSource();
            }
        });
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // The loading image's drawable is expected to be an AnimationDrawable; a null drawable
        // skips the animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnimationView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnimationView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public final void resumeVideo() {
        // The player starts only if it is prepared, still exists and is not already playing;
        // leaving blocks the start while a dialog is open.
        if (prepared && videoView != null && !videoView.isPlaying()){
            if (!leaving) {
                // While the fragment is paused the player is kept paused instead of started
                if (paused) {
                    videoView.pausePlayback();
                } else {
                    videoView.startPlayback();
                }
            }
        }
    }

    public final void updateProgress(long elapsed) {
        if (videoView == null || !videoView.isPlaying() || elapsed < 0) {
            return;
        }

        // Progress is a whole-second percentage. Example: 45 s of 180 s gives 25. A duration under
        // one second gives totalSeconds = 0, so progress stays 0.
        int currentSeconds = (int)(elapsed/1000);
        int totalSeconds = (int)(videoView.getDuration()/1000);
        int progress = 0;
        if (totalSeconds > 0) {
            progress = currentSeconds*100/totalSeconds;
        }
        seekBar.setProgress(progress);
    }
}
