/*
 * Runs a read-along course step. After a timed intro, it plays each source clip in order, shows
 * its sentence, and when a clip ends shows a record button whose countdown moves on to the next
 * sentence. Control cycles startSentence → loadSource → player onPrepared → resumeVideoIfReady →
 * onCompletion → showRecorder → record click → startRecordCountdown → nextSentence until the
 * sources run out, then a completion dialog offers moving on or starting over. The flags
 * readingActive, videoReady, recording, exiting and paused are shared by click handlers, lifecycle
 * callbacks and player callbacks to decide whether playback may start. Study time runs with the
 * fragment lifecycle and is posted as a SpeedEvent when the step is left.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.blankj.utilcode.util.PermissionUtils;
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
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.permission.utils.PermissionUtil;
import com.lorvevia.ergedd.view.CircleProgressBar;
import com.lorvevia.ergedd.view.course.CourseTransitionView;
import com.lorvevia.ergedd.view.course.OnTransitionEndListener;
import com.lorvevia.ergedd.view.dialog.CourseBackDialog;
import com.lorvevia.ergedd.view.dialog.CourseCompleteDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class CourseReadFragment extends UIBaseFragment {

    /**
     * Both are read from the fragment arguments in initData under the keys newInstance writes.
     */
    public String courseName;
    public CourseModel course;

    /**
     * Checked on every record click; any entry still denied is requested before the countdown
     * starts.
     */
    public static String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO
    };

    @BindView(R.id.videoView)
    AliVideoView videoView;

    @BindView(R.id.courseread_controller_bar)
    View controllerBarView;

    @BindView(R.id.courseread_sentence_anim)
    ImageView sentenceAnimView;

    @BindView(R.id.courseread_sentence_lay)
    View sentenceLay;

    @BindView(R.id.courseread_sentence)
    TextView sentenceView;

    @BindView(R.id.courseread_audio_recorder)
    ImageView audioRecorderBtn;

    @BindView(R.id.courseread_audio_recorder_progress)
    CircleProgressBar audioRecorderProgressBar;

    @BindView(R.id.courseread_audio_recorder_tip)
    View audioRecorderTip;

    @BindView(R.id.courseread_loading)
    View loadingView;

    @BindView(R.id.courseread_loading_animation)
    ImageView loadingAnimationView;

    @BindView(R.id.courseread_introduce)
    CourseTransitionView introduceView;

    /**
     * Non-null only while a recording countdown runs; onFinish clears it and onDestroyView cancels
     * it.
     */
    public CountDownTimer recordTimer;

    /**
     * Index into course.sources; reset to 0 by restartCourse and onRelearn, and a value equal to
     * the list size triggers the completion dialog.
     */
    public int currentIndex = 0;
    /**
     * True from startSentence until showRecorder, so resumeVideoIfReady will not restart a clip
     * that has already ended when the fragment resumes or a dialog closes.
     */
    public boolean readingActive;
    /**
     * False from loadSource until the player reports onPrepared; pause and resume leave the player
     * alone while it is false.
     */
    public boolean videoReady;
    /**
     * Set on record click and cleared when the countdown finishes; back and the tap toggle are
     * ignored in between.
     */
    public boolean recording;
    /**
     * True while a back, skip or completion dialog is open, which keeps resumeVideoIfReady from
     * starting the clip under it.
     */
    public boolean exiting;
    public boolean paused;
    /**
     * Recording window for the current sentence in milliseconds, from the source text first and
     * the player duration as a fallback.
     */
    public long durationMs;

    public StudyTimer studyTimer = new StudyTimer();

    /**
     * The course is stored as a Serializable, so CourseModel must stay serializable for this
     * bundle to work.
     */
    public static CourseReadFragment newInstance(CourseModel course, String courseName) {
        Bundle args = new Bundle();
        args.putSerializable("intent_course", course);
        args.putString("intent_course_name", courseName);
        CourseReadFragment fragment = new CourseReadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The study time is posted before the host removes the fragment; if the host is not a
     * CourseActivity, only the time is saved.
     */
    public final void finishCourse() {
        saveStudyTime();
        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity) hostActivity).removeFragment();
        }
    }

    /**
     * The circular bar counts down from 100 to 0 over the sentence's duration, ticking every 100
     * ms, and then advances to the next sentence.
     */
    public final void startRecordCountdown() {
        audioRecorderTip.setVisibility(View.GONE);
        audioRecorderProgressBar.setVisibility(View.VISIBLE);

        long time = durationMs;
        // Zero or negative means neither the source text nor the player gave a duration, so a 5000
        // ms window is used.
        if (time <= 0) {
            time = 5 * 1000;
        }

        final long totalMs = time;
        recordTimer = new CountDownTimer(totalMs, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining fraction as a percent: with totalMs 4000 and 1000 ms left, the bar
                // is set to 1000*100/4000 = 25.
                audioRecorderProgressBar.setProgress((int) (millisUntilFinished * 100 / totalMs));
            }

            @Override
            public void onFinish() {
                audioRecorderProgressBar.setProgress(0);
                // Clearing the timer and the recording flag before nextSentence lets back and tap
                // work again for the next sentence.
                recordTimer = null;
                recording = false;
                nextSentence();
            }
        }.start();

    }

    /**
     * Stops the player and posts study time before the host moves to its next step, so nothing
     * keeps playing behind it.
     */
    public final void completeCourse() {
        pausePlayback();
        stopPlayback();
        saveStudyTime();
        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity) hostActivity).showNextStep();
        }
    }

    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);

        // The cast assumes the image holds an AnimationDrawable or nothing; a null drawable is
        // skipped.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnimationView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    public final void pausePlayback() {
        try {
            // Skipped until onPrepared, and any exception from the player is swallowed, so it is
            // harmless during loading or after release.
            if (videoReady && videoView != null) {
                videoView.pausePlayback();
            }
        } catch (Exception e) {
            //NOP
        }

    }

    /**
     * Resets the recorder widgets left over from the previous sentence. The sentence box stays
     * hidden until the delayed start in resumeVideoIfReady shows it along with playback.
     */
    public final void startSentence() {
        showLoading();

        sentenceLay.setVisibility(View.GONE);
        audioRecorderBtn.setVisibility(View.GONE);
        // Re-enables the button that the previous record click disabled.
        audioRecorderBtn.setClickable(true);
        audioRecorderTip.setVisibility(View.GONE);
        audioRecorderProgressBar.setVisibility(View.GONE);

        readingActive = true;

        CourseSource source = course.sources.get(currentIndex);
        // txt_duration is in seconds: "3" gives 3000 ms. A value parsed as 0 leaves durationMs at
        // 0, so onPrepared fills it from the player.
        durationMs = FormatUtils.parseIntSafe(source.txt_duration) * 1000;

        loadSource(source);

        sentenceView.setText(source.txt);
    }

    public final void loadSource(CourseSource source) {
        // A detached fragment must not touch the player; the sentence text is still set by the
        // caller.
        if (isDetached()) {
            return;
        }

        // Cleared before the new URL loads so pause and resume calls do nothing to the old or new
        // clip until onPrepared.
        videoReady = false;

        stopPlayback();

        if (videoView != null) {
            // Autoplay is off (bindViews), so this only loads; playback begins in
            // resumeVideoIfReady once prepared.
            videoView.setCacheEnable(true);
            videoView.playUrl(source.content);
        }
    }

    public final void restartCourse() {
        currentIndex = 0;

        // The intro transition leads into startSentence for index 0.
        showIntro();
    }

    /**
     * Posts the time counted so far, in seconds, under the course label: 12345 ms becomes 12.345.
     * The timer is paused first so the value read is fixed.
     */
    public final void saveStudyTime() {
        try {
            if (studyTimer.isRunning()) {
                studyTimer.pause();

                long duration = studyTimer.getElapsedTime();
                if (duration > 0) {
                    float duration_float = duration / 1000F;
                    if (duration_float < 0) {
                        duration_float = 0F;
                    }
                    EventBus.getDefault().post(new SpeedEvent(course.label, duration_float));
                }
            }

            studyTimer.reset();
        } catch (Exception e) {
            //NOP
        }

    }

    public final void releaseVideo() {
        if (videoView == null) {
            return;
        }
        stopPlayback();

        // The field is nulled after release, so later pause, stop and resume calls skip the player
        // instead of using a released one.
        videoView.releasePlayer();
        videoView = null;
    }

    public final void stopPlayback() {
        try {
            if (videoView != null) {
                videoView.stopPlayer();
            }
        } catch (Exception e) {
            //NOP
        }

    }

    /**
     * Stops any prompt sound, hides the controller bar and disables the button so a second tap
     * cannot start a second countdown.
     */
    @OnClick(R.id.courseread_audio_recorder)
    public void onAudioRecorderClicked() {
        SoundPlayer.stop();

        audioRecorderBtn.setClickable(false);
        controllerBarView.setVisibility(View.GONE);

        recording = true;

        // 动态申请录音权限
        String[] un_authorized_permissions = PermissionUtil.getDeniedPermissions(hostActivity, PERMISSIONS);
        if (un_authorized_permissions != null && un_authorized_permissions.length > 0) {
            // The callback starts the countdown whatever the grant result, so the step always
            // advances.
            PermissionUtils.permission(un_authorized_permissions).callback(new PermissionUtils.SingleCallback() {
                @Override
                public void callback(boolean isAllGranted, List<String> permissionsGranted, List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    startRecordCountdown();
                }

            }).request();
        } else {
            startRecordCountdown();
        }
    }

    @OnClick(R.id.courseread_back)
    public void onBackClicked() {
        // Back is ignored during the intro and during a recording countdown.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (recording) {
            return;
        }

        // exiting and the pause keep the clip still while the dialog is up; every dialog outcome
        // clears exiting before acting.
        exiting = true;
        pausePlayback();

        CourseBackDialog dialog = new CourseBackDialog(hostActivity, "你真的要退出吗？", "狠心退出", "继续学习",
                new CourseBackDialog.CourseBackListener() {
                    @Override
                    public void onLeftClick() {
                        exiting = false;
                        finishCourse();
                    }

                    @Override
                    public void onRightClick() {
                        exiting = false;
                        resumeVideoIfReady();
                    }

                    @Override
                    public void onDismiss() {
                        exiting = false;
                        resumeVideoIfReady();
                    }
                });
        dialog.show();
    }

    @OnClick(R.id.courseread_next_course)
    public void onNextCourseClicked() {
        // Skipping posts a TrackEvent before leaving the step: code 10 once currentIndex is 2 or
        // more (for example, skipping on the third sentence), otherwise code 1.
        exiting = true;
        pausePlayback();

        CourseBackDialog dialog = new CourseBackDialog(hostActivity, "课程还没学完哦，真的要跳过么？", "下一个环节", "继续学习",
                new CourseBackDialog.CourseBackListener() {
                    @Override
                    public void onLeftClick() {
                        exiting = false;
                        if (currentIndex >= 2) {
                            EventBus.getDefault().post(new TrackEvent(course.label, 10));
                        } else {
                            EventBus.getDefault().post(new TrackEvent(course.label, 1));
                        }
                        completeCourse();
                    }

                    @Override
                    public void onRightClick() {
                        exiting = false;
                        resumeVideoIfReady();
                    }

                    @Override
                    public void onDismiss() {
                        exiting = false;
                        resumeVideoIfReady();
                    }
                });
        dialog.show();
    }

    @OnClick(R.id.videoView)
    public void onContainerClicked() {
        // Tapping the video shows or hides the controller bar, except during a recording
        // countdown.
        if (recording) {
            return;
        }

        if (controllerBarView.getVisibility() == View.VISIBLE) {
            controllerBarView.setVisibility(View.GONE);
        } else {
            controllerBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // The countdown is cancelled first so its onFinish cannot call nextSentence after the
        // views are gone; then the player is released and the study time is posted.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        pausePlayback();
        releaseVideo();
        saveStudyTime();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set before pausing so a start already queued by resumeVideoIfReady sees it and pauses
        // instead of playing.
        paused = true;

        pausePlayback();
        studyTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // Restarts the clip only if readingActive, videoReady and not exiting all allow it.
        resumeVideoIfReady();
        studyTimer.start();
    }

    /**
     * Called from the player's onCompletion; clearing readingActive keeps resume paths from
     * replaying the finished clip.
     */
    public final void showRecorder() {
        readingActive = false;

        audioRecorderBtn.setVisibility(View.VISIBLE);
        audioRecorderTip.setVisibility(View.VISIBLE);

        SoundPlayer.play(R.raw.course_recorder);
    }

    /**
     * With 3 sources, finishing index 2 makes currentIndex 3, which is not below the size, so the
     * completion dialog opens instead of a fourth sentence.
     */
    public final void nextSentence() {
        currentIndex++;

        if (currentIndex < course.sources.size()) {
            startSentence();
        } else {

            SoundPlayer.play(SoundPlayer.randomCourseReadSound());

            // exiting stays true while the completion dialog is shown, so no resume path restarts
            // playback under it.
            exiting = true;
            CourseCompleteDialog dialog = new CourseCompleteDialog(hostActivity, new CourseCompleteDialog.CourseCompleteListener() {
                @Override
                public void onNext() {
                    exiting = false;
                    // A full run posts TrackEvent code 20 before leaving the step.
                    EventBus.getDefault().post(new TrackEvent(course.label, 20));
                    completeCourse();
                }

                @Override
                public void onRelearn() {
                    exiting = false;
                    // Relearning goes straight to the first sentence without replaying the intro.
                    currentIndex = 0;
                    startSentence();
                }
            });
            dialog.show();
        }
    }

    public final void showIntro() {
        SoundPlayer.play(R.raw.course_read);

        // The intro runs for 5000 ms, and its end listener starts the first sentence.
        introduceView.showWithDuration(courseName, null, 5000, new OnTransitionEndListener() {
            @Override
            public void onFinish() {
                startSentence();
            }
        });
    }

    public final void showLoading() {
        loadingView.setVisibility(View.VISIBLE);

        AnimationDrawable animationDrawable = (AnimationDrawable) loadingAnimationView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

    }

    /**
     * Starts playback only while a sentence is active, the clip is prepared, nothing is playing
     * and no dialog is open. The start is delayed 100 ms and checks paused again, in case onPause
     * arrived in between.
     */
    public final void resumeVideoIfReady() {
        if (!readingActive) {
            return;
        }

        if (videoReady && videoView != null && !videoView.isPlaying() && !exiting) {
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        pausePlayback();
                    } else {
                        videoView.startPlayback();
                        sentenceLay.setVisibility(View.VISIBLE);
                    }
                }
            }, 100);

        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_read;
    }

    @Override
    public void initData() {
        // A missing course, empty sources or empty label shows an error toast and ends the step
        // before any playback.
        courseName = getArguments().getString("intent_course_name");
        course = (CourseModel) getArguments().getSerializable("intent_course");

        if (course == null || course.sources == null || course.sources.size() == 0 || TextUtils.isEmpty(course.label)) {
            ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
            finishCourse();
            return;
        }

        restartCourse();
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);

        // Unlike the loading image, this cast and start assume a drawable is present.
        AnimationDrawable animationDrawable = (AnimationDrawable) sentenceAnimView.getDrawable();
        animationDrawable.start();

        // Playback is started by hand through resumeVideoIfReady so the flags above can hold it
        // back.
        videoView.setAutoPlay(false);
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
            public void onPositionUpdate(long position) {

            }

            @Override
            public void onCacheProgress(File file, String url, int process) {

            }

            @Override
            public void onCacheComplete(File file, String url) {
            }

            @Override
            public void onInfo(InfoBean infoBean) {

            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // Any player error ends the whole step with a toast.
                ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
                finishCourse();
            }

            @Override
            public void onPrepared() {
                // Fills durationMs only when the source text gave none: a 4200 ms clip gives a
                // 4200 ms recording window.
                if (durationMs == 0 && videoView != null) {
                    durationMs = videoView.getDuration();
                }

                videoReady = true;

                hideLoading();

                resumeVideoIfReady();
            }

            @Override
            public void onRenderingStart() {

            }

            // A clip that has played to its end hands over to the recording prompt.
            @Override
            public void onCompletion() {
                showRecorder();
            }
        });
    }
}
