/*
 * Shows the course's final score report. It plays a completion sound with a 5-second intro
 * transition, then fills four ScoreView rows with titles and scores from the CourseScoreModel
 * passed in the arguments. The complete button is ignored while the intro is visible; otherwise it
 * posts the study time and asks the host CourseActivity to remove the fragment. Study time starts
 * in onResume, pauses in onPause, and is posted under the label "report" on finishing or when the
 * view is destroyed.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CourseScoreModel;
import com.lorvevia.ergedd.event.SpeedEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.CourseActivity;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.view.course.CourseTransitionView;
import com.lorvevia.ergedd.view.course.OnTransitionEndListener;
import com.lorvevia.ergedd.view.course.ScoreView;

import de.greenrobot.event.EventBus;

public class CourseReportFragment extends UIBaseFragment {

    /**
     * Argument key shared by newInstance and initData for the score model.
     */
    public static String RESULT_EXTRA = "intent_score_result";
    public String courseName;

    @BindView(R.id.coursereport_cartoontime)
    ScoreView cartoontimeScoreView;

    @BindView(R.id.coursereport_spellexplain)
    ScoreView spellexplainScoreView;

    @BindView(R.id.coursereport_sentence)
    ScoreView sentenceScoreView;

    @BindView(R.id.coursereport_gamelearn)
    ScoreView gamelearnScoreView;

    @BindView(R.id.coursereport_introduce)
    CourseTransitionView introduceView;

    public StudyTimer studyTimer = new StudyTimer();

    /**
     * The score model is stored as a Serializable; a null model is allowed and leaves the rows
     * with titles only.
     */
    public static CourseReportFragment newInstance(CourseScoreModel scoreModel, String courseName) {
        Bundle args = new Bundle();
        args.putSerializable(RESULT_EXTRA, scoreModel);
        args.putString("intent_course_name", courseName);

        CourseReportFragment fragment = new CourseReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saving comes first so the time is posted before the host removes the fragment; with any
     * other host, only the time is saved.
     */
    public final void finishReport() {
        saveStudyTime();
        if (hostActivity instanceof CourseActivity) {
            ((CourseActivity) hostActivity).removeFragment();
        }
    }

    /**
     * Converts the counted milliseconds to seconds, e.g. 8000 ms becomes 8.0, posts them under the
     * fixed label "report" rather than a course label, and then resets the timer.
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
                    EventBus.getDefault().post(new SpeedEvent("report", duration_float));
                }
            }

            studyTimer.reset();
        } catch (Exception e) {
            //NOP
        }

    }

    public final void showIntro() {
        SoundPlayer.play(SoundPlayer.randomCourseAllCompleteSound());

        // The end listener is empty, so nothing is chained after the intro; the score rows are
        // already filled behind it.
        introduceView.showWithDuration(courseName, null, 5000, new OnTransitionEndListener() {
            @Override
            public void onFinish() {
            }
        });
    }

    @OnClick(R.id.coursereport_complete)
    public void onCompleteClicked() {
        // Completing is blocked while the intro transition is still showing.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }

        finishReport();
    }

    @Override
    public void onDestroyView() {
        // Posts any time counted since the last save before the view goes away.
        saveStudyTime();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        studyTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        studyTimer.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_report;
    }

    @Override
    public void initData() {
        courseName = getArguments().getString("intent_course_name");
        CourseScoreModel scoreModel = (CourseScoreModel) getArguments().getSerializable(RESULT_EXTRA);

        // The intro starts before the rows are filled, so the scores are set while it covers them.
        showIntro();

        cartoontimeScoreView.setTitle(getString(R.string.course_page_course_name_animationtime));
        spellexplainScoreView.setTitle(getString(R.string.course_page_course_name_spellexplain));
        sentenceScoreView.setTitle(getString(R.string.course_page_course_name_sentenceread));
        gamelearnScoreView.setTitle(getString(R.string.course_page_course_name_game));

        // Each row receives the model's field for that row and 20 as the second setScore argument;
        // without a model, only titles are set.
        if (scoreModel != null) {
            cartoontimeScoreView.setScore(scoreModel.cartoontime, 20);
            spellexplainScoreView.setScore(scoreModel.spellexplain, 20);
            sentenceScoreView.setScore(scoreModel.sentence, 20);
            gamelearnScoreView.setScore(scoreModel.gamelearn, 20);
        }
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
    }


}
