/*
 * Runs one speaking step of a course. initData reads a CourseModel and a display name from the
 * arguments and checks them, then starts at the first source behind an intro transition. The play
 * and next buttons step sourceIndex through course.sources, playing each source's content through
 * a proxy cache into an auto-playing AliPlayer created in bindViews. A StudyTimer runs between
 * onResume and onPause, and saveStudyTime posts its total as seconds before resetting it. Leaving
 * goes through the host CourseActivity: finishCourse removes this page and goToNextCourse opens
 * the next step, both after saving the study time.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.course.CourseModel;
import com.lorvevia.ergedd.data.course.CourseSource;
import com.lorvevia.ergedd.event.SpeedEvent;
import com.lorvevia.ergedd.event.TrackEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.CourseActivity;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.course.CourseTransitionView;
import com.lorvevia.ergedd.view.course.OnTransitionEndListener;
import com.lorvevia.ergedd.view.dialog.CourseBackDialog;
import com.lorvevia.ergedd.view.dialog.CourseCompleteDialog;

import de.greenrobot.event.EventBus;

public class CourseSpeakFragment extends UIBaseFragment {
    /**
     * Set in initData; it must have a non-empty sources list and a non-empty label, or the page
     * closes at once.
     */
    public CourseModel course;
    public String courseName;
    /**
     * Started in onResume, paused in onPause, and read and reset only by saveStudyTime.
     */
    public StudyTimer studyTimer = new StudyTimer();

    @BindView(R.id.coursespeak_play)
    View playView;
    @BindView(R.id.coursespeak_record)
    View recordView;
    @BindView(R.id.coursespeak_next_one)
    View nextOneView;
    @BindView(R.id.coursespeak_record_ing)
    ImageView recordIngImageView;
    @BindView(R.id.coursespeak_introduce)
    CourseTransitionView introduceView;

    /**
     * Index of the current entry in course.sources. advanceToNextSource can push it to size(),
     * where it stays until relearn or startCourse sets it back to 0.
     */
    public int sourceIndex = 0;
    public AliPlayer player;
    /**
     * True while a back, skip or completion dialog is open; each button or dismiss callback of
     * those dialogs sets it back to false.
     */
    public boolean exiting;

    /**
     * The keys written here are the ones initData reads back, so the two must stay in step.
     */
    public static CourseSpeakFragment newInstance(CourseModel course, String courseName) {
        Bundle args = new Bundle();
        args.putSerializable("intent_course", course);
        args.putString("intent_course_name", courseName);

        CourseSpeakFragment fragment = new CourseSpeakFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs sourceIndex inside course.sources and a player from bindViews. It stops current
     * playback first so the old clip does not go on under the new one. With auto-play on,
     * prepare() alone starts playback, and any failure while preparing leaves the player stopped.
     */
    public final void playSource() {
        CourseSource source = course.sources.get(sourceIndex);
        stopPlayback();
        try {
            String url = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(source.content);
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            player.setDataSource(urlSource);
            player.prepare();
        } catch (Exception ignored) {
            stopPlayback();
        }
    }

    public final void startCourse() {
        sourceIndex = 0;
        showIntro();
    }

    /**
     * Elapsed milliseconds become seconds, e.g. 12500 ms posts 12.5 s with the course label.
     * Nothing is posted when elapsed time is 0, but the timer is still reset, so a later call
     * never counts the same time twice.
     */
    public final void saveStudyTime() {
        try {
            if (studyTimer.isRunning()) {
                // 保存学习时长
                studyTimer.pause();
            }
            long time = studyTimer.getElapsedTime();
            if (time > 0) {
                float seconds = time / 1000.0f;
                seconds = seconds < 0.0f ? 0.0f : seconds;
                EventBus.getDefault().post(new SpeedEvent(course.label, seconds));
            }
            studyTimer.reset();
        } catch (Exception ignored) {}
    }

    /**
     * Setting player to null makes later stopPlayback calls do nothing.
     */
    public final void releasePlayer() {
        try {
            if (null != player) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception ignored) {}
    }

    public final void stopPlayback() {
        try {
            if (null != player) {
                player.stop();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Study time is saved even when the host is not a CourseActivity and nothing is removed.
     */
    public final void finishCourse() {
        saveStudyTime();
        FragmentActivity parent = hostActivity;
        if (parent instanceof CourseActivity) {
            ((CourseActivity) parent).removeFragment();
        }
    }

    /**
     * Playback is stopped and time saved before the activity changes steps, so this step's audio
     * and time do not carry into the next one.
     */
    public final void goToNextCourse() {
        stopPlayback();
        saveStudyTime();

        FragmentActivity parent = hostActivity;
        if (parent instanceof CourseActivity) {
            //下一步
            ((CourseActivity) parent).showNextStep();
        }
    }

    /**
     * The end listener is empty, so nothing plays after the intro until the user taps play.
     */
    public final void showIntro() {
        introduceView.showWithDefaultDuration(courseName, null, new OnTransitionEndListener() {
            @Override
            public void onFinish() {}
        });
    }

    @OnClick(R.id.coursespeak_back)
    public void onBackClicked() {
        // Back taps are ignored while the intro transition is showing.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }

        exiting = true;
        new CourseBackDialog(hostActivity, "你真的要退出吗？", "狠心退出", "继续学习", new CourseBackDialog.CourseBackListener() {
            @Override
            public void onLeftClick() {
                // Only the left button leaves; the right button and dismiss just clear the flag
                // and stay on the page.
                exiting = false;
                stopPlayback();
                finishCourse();
            }

            @Override
            public void onRightClick() {
                exiting = false;
            }

            @Override
            public void onDismiss() {
                exiting = false;
            }
        }).show();
    }

    /**
     * Skipping goes to the next step without posting the TrackEvent that the completion dialog
     * sends.
     */
    @OnClick(R.id.coursespeak_next_course)
    public void onNextCourseClicked() {
        exiting = true;

        new CourseBackDialog(hostActivity, "课程还没学完哦，真的要跳过吗？", "下一个环节", "继续学习", new CourseBackDialog.CourseBackListener() {
            @Override
            public void onLeftClick() {
                exiting = false;
                goToNextCourse();
            }

            @Override
            public void onRightClick() {
                exiting = false;
            }

            @Override
            public void onDismiss() {
                exiting = false;
            }
        }).show();
    }

    @OnClick(R.id.coursespeak_play)
    public void onPlayClicked() {
        playSource();
    }

    @OnClick(R.id.coursespeak_next_one)
    public void onNextOneClicked() {
        advanceToNextSource();
    }

    /**
     * With 3 sources and sourceIndex at 2, the index becomes 3, 3 < 3 fails, and the completion
     * dialog opens. onNext posts TrackEvent(label, 20) and moves on; onRelearn sets the index to 0
     * and plays the first source again.
     */
    public final void advanceToNextSource() {
        sourceIndex += 1;
        if (sourceIndex < course.sources.size()) {
            playSource();
        } else {
            exiting = true;
            new CourseCompleteDialog(hostActivity, new CourseCompleteDialog.CourseCompleteListener() {
                @Override
                public void onNext() {
                    exiting = false;
                    EventBus.getDefault().post(new TrackEvent(course.label, 20));
                    goToNextCourse();
                }

                @Override
                public void onRelearn() {
                    exiting = false;
                    sourceIndex = 0;
                    playSource();
                }
            }).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        studyTimer.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        studyTimer.pause();
    }

    /**
     * The player is released before the time is saved; onPause has already paused the timer by
     * this point.
     */
    @Override
    public void onDestroyView() {
        releasePlayer();
        saveStudyTime();
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_speak;
    }

    @Override
    public void initData() {
        courseName = getArguments().getString("intent_course_name");
        course = (CourseModel) getArguments().getSerializable("intent_course");

        // On bad arguments a toast is shown and the page closes without startCourse, so no source
        // is ever played.
        if (course == null || course.sources == null || course.sources.size() == 0 ||
                TextUtils.isEmpty(course.label)) {
            ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
            finishCourse();
            return;
        }

        startCourse();
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
        // The touch listener only shows the recording image while the finger is down and hides it
        // on release or cancel. Returning true consumes every event, so the view gets the whole
        // gesture.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordIngImageView.setVisibility(View.VISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    recordIngImageView.setVisibility(View.GONE);
                }
                return true;
            }
        });

        // The player is built from the application context with auto-play on, so playSource never
        // has to call start().
        player = AliPlayerFactory.createAliPlayer(requireContext().getApplicationContext());
        player.setAutoPlay(true);
    }
}
