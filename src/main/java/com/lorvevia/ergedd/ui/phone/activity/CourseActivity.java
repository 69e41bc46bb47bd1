/*
 * Runs one interactive course. onCreate reads the course id and name from the intent, fetches the
 * course's steps and lays them out on a CourseMapView; tapping a step starts from it. Each
 * showNextStep call puts the fragment for the current step into the course container, chosen by
 * the step's label, then advances currentIndex. Once the index passes the last step, a report
 * built from scoreModel is shown instead. Step scores arrive through TrackEvent callbacks, and
 * durationTimer runs only between onResume and onPause; onDestroy reports the timer's total. The
 * static trackBean should be filled through setTrackInfo before start, because onCreate reads it
 * for the album part of the tracking ids.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CourseScoreModel;
import com.lorvevia.ergedd.data.course.CourseModel;
import com.lorvevia.ergedd.data.course.CourseModelItem;
import com.lorvevia.ergedd.event.PaySuccessEvent;
import com.lorvevia.ergedd.event.TrackEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.track.bean.TrackFirst;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.CourseGameFragment;
import com.lorvevia.ergedd.ui.phone.fragment.CourseReadFragment;
import com.lorvevia.ergedd.ui.phone.fragment.CourseReportFragment;
import com.lorvevia.ergedd.ui.phone.fragment.CourseSpeakFragment;
import com.lorvevia.ergedd.ui.phone.fragment.CourseVideoFragment;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.Fruit2VipMaskView;
import com.lorvevia.ergedd.view.course.CourseMapView;
import com.lorvevia.ergedd.view.course.OnStepClickListener;
import com.lorvevia.track.TrackSdk;
import com.dalnotra.attribution.AttributionSdk;
import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.util.ImmersiveHelper;

import java.util.List;

/**
 * 互动课程页面：按顺序展示课程的各个环节，全部完成后展示报告。
 */
public class CourseActivity extends UIBaseActivity {
    /**
     * Static, so every instance shares one value. setTrackInfo overwrites it and onCreate reads
     * it, so a caller sets it before calling start.
     */
    public static TrackFirst trackBean = new TrackFirst();
    public FragmentManager fragmentManager = null;
    public String courseId;
    public String courseName;
    /**
     * Index of the step the next showNextStep call will display. It may equal courses.size(),
     * which selects the report.
     */
    public int currentIndex;
    /**
     * Raw list of CourseModel steps. It stays null until a successful response with exactly four
     * steps arrives.
     */
    public List courses;
    public StudyTimer durationTimer = new StudyTimer();
    /**
     * Per-step scores filled by the TrackEvent handler and handed to the report fragment.
     */
    public CourseScoreModel scoreModel = new CourseScoreModel();
    @BindView(R.id.close_layout)
    LinearLayout closeLayout;
    @BindView(R.id.course_map_view)
    CourseMapView mapView;

    @BindView(R.id.course_taotao_loading)
    View taotaoLoadingView;

    @BindView(R.id.course_taotao_loading_animation)
    ImageView taotaoLoadingAnimationView;

    @BindView(R.id.fruit_to_vip_container)
    Fruit2VipMaskView fruit2VipMaskView;

    public static void setTrackInfo(String course_id, String title) {
        trackBean.setFirst(course_id);
        trackBean.setSecond(title);
    }

    /**
     * Passes the id and name as extras. onCreate closes the page at once if the id is null or
     * empty.
     */
    public static void start(Context context, String courseId, String courseName) {
        Intent intent = new Intent(context, CourseActivity.class);
        intent.putExtra("intent_course_id", courseId);
        intent.putExtra("intent_course_name", courseName);
        context.startActivity(intent);
    }

    public void closePage() {
        finish();
    }

    public void hideLoading() {
        taotaoLoadingView.setVisibility(View.GONE);
        // Stops the frame animation so it does not keep running behind the hidden view; a missing
        // drawable is skipped.
        AnimationDrawable animationDrawable = (AnimationDrawable) taotaoLoadingAnimationView.getDrawable();
        if (null != animationDrawable) {
            animationDrawable.stop();
        }
    }

    /**
     * Shows the loading view, then fetches the course asynchronously. A valid payload wires up the
     * map, and every other outcome shows an error toast and closes the page.
     */
    public final void requestCourse() {
        this.showLoading();
        Api.getCourseService().getVipCourse(courseId).enqueue(new BaseApiListener<CourseModelItem>() {
            @Override
            public void onApiSuccess(CourseModelItem courseModelItem) {
                // onDestroy nulls mapView, so a response that arrives after the activity is torn
                // down is dropped here.
                if (null == mapView) {
                    return;
                }
                // Only a list of exactly four steps is accepted. A null list, an empty list or any
                // other size, such as three steps, falls to the error branch.
                if (null != courseModelItem && null != courseModelItem.data && courseModelItem.data.size() != 0 && courseModelItem.data.size() == 4) {
                    if (fruit2VipMaskView != null) {
                        fruit2VipMaskView.setVisible(courseModelItem.visible);
                    }

                    courses = courseModelItem.data;
                    // Tapping step i sets currentIndex to i and shows that step, so steps can be
                    // started or replayed anywhere. For example, tapping index 2 shows courses[2]
                    // and leaves currentIndex at 3.
                    mapView.setSteps(courses, new OnStepClickListener() {
                        @Override
                        public void onStepClick(int index) {
                            currentIndex = index;
                            showNextStep();
                        }
                    });
                    hideLoading();
                } else {
                    ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
                    closePage();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
                closePage();
            }
        });
    }

    public final void updateVipMask() {
        if (fruit2VipMaskView != null) {
            fruit2VipMaskView.refreshVipState();
        }
    }

    /**
     * The keep-screen-on flag is cleared first, so only a video step, which sets it again, holds
     * the screen awake.
     */
    public void showNextStep() {
        clearScreenOn();

        if (null != courses && courses.size() > 0) {
            if (currentIndex < courses.size()) {
                CourseModel courseModel = (CourseModel) courses.get(currentIndex);
                // Dispatch by label: animation, follow, game and speak each map to one fragment
                // type. explain uses type "1" for video and "2" for game, and any other label or
                // type shows a toast and closes the page.
                if ("animation".equals(courseModel.label)) {
                    showVideoFragment(courseModel, getString(R.string.course_page_course_name_animationtime));
                } else if ("explain".equals(courseModel.label)) {
                    if ("1".equals(courseModel.type)) {
                        showVideoFragment(courseModel, getString(R.string.course_page_course_name_spellexplain));
                    } else if ("2".equals(courseModel.type)) {
                        showGameFragment(courseModel, getString(R.string.course_page_course_name_spellexplain));
                    } else {
                        // error
                        ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
                        closePage();
                    }
                } else if ("follow".equals(courseModel.label)) {
                    showReadFragment(courseModel, getString(R.string.course_page_course_name_sentenceread));
                } else if ("game".equals(courseModel.label)) {
                    showGameFragment(courseModel, getString(R.string.course_page_course_name_game));
                } else if ("speak".equals(courseModel.label)) {
                    showSpeakFragment(courseModel, getString(R.string.course_page_course_name_speak));
                } else {
                    ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
                    closePage();
                }
                // Animates the step just shown and moves the index on. With four steps, index 3
                // shows the last step and becomes 4, so the next call reaches the report branch.
                mapView.startStepAnimation(currentIndex);
                ++currentIndex;
            } else {
                // With the index at courses.size(), the report is shown and the map animates that
                // index. currentIndex is not advanced, so further calls show the report again.
                showReportFragment(getString(R.string.course_page_course_name_report));
                mapView.startStepAnimation(currentIndex);
            }
        } else {
            // Reached when no step list has been loaded.
            ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
            closePage();
        }
    }

    /**
     * Each show*Fragment method replaces whatever fragment sits in the course container, so only
     * one step is live at a time; a null step does nothing.
     */
    public final void showGameFragment(CourseModel next, String title) {
        if (null != next) {
            Fragment courseFragment = CourseGameFragment.newInstance(next, title);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_container, courseFragment);
            // Commit the transaction
            fragmentTransaction.commit();
        }
    }

    public final void showReadFragment(CourseModel next, String title) {
        if (null != next) {
            Fragment courseFragment = CourseReadFragment.newInstance(next, title);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_container, courseFragment);
            // Commit the transaction
            fragmentTransaction.commit();
        }
    }

    /**
     * scoreModel is created with the field and not reassigned in this class, so the report
     * receives the scores gathered so far.
     */
    public final void showReportFragment(String title) {
        if (null != scoreModel) {
            Fragment courseFragment = CourseReportFragment.newInstance(scoreModel, title);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_container, courseFragment);
            // Commit the transaction
            fragmentTransaction.commit();
        }
    }

    public final void showSpeakFragment(CourseModel next, String title) {
        if (null != next) {
            Fragment courseFragment = CourseSpeakFragment.newInstance(next, title);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_container, courseFragment);
            // Commit the transaction
            fragmentTransaction.commit();
        }
    }

    public void showLoading() {
        // Skips the work when the loading view is already visible, so a running animation is not
        // started again.
        if (taotaoLoadingView.getVisibility() != View.VISIBLE) {
            taotaoLoadingView.setVisibility(View.VISIBLE);
            AnimationDrawable animationDrawable = (AnimationDrawable) taotaoLoadingAnimationView.getDrawable();
            if (null != animationDrawable) {
                animationDrawable.start();
            }
        }
    }

    public final void showVideoFragment(CourseModel next, String title) {
        if (null != next) {
            // Video steps keep the screen awake; showNextStep clears the flag before moving to the
            // next step.
            this.keepScreenOn();
            Fragment courseFragment = CourseVideoFragment.newInstance(next, title);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.course_container, courseFragment);
            // Commit the transaction
            fragmentTransaction.commit();
        }
    }

    @OnClick(R.id.course_back)
    public void onBackClicked() {
        closePage();
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the fragment in the container so it can handle its own exit.
        // super.onBackPressed is never called, so with no fragment or with an unlisted type such
        // as CourseSpeakFragment the page is closed directly.
        Fragment fragment = fragmentManager.findFragmentById(R.id.course_container);
        if (null == fragment) {
            closePage();
        } else if (fragment instanceof CourseVideoFragment) {
            ((CourseVideoFragment) fragment).onBackClicked();
        } else if (fragment instanceof CourseReadFragment) {
            ((CourseReadFragment) fragment).onBackClicked();
        } else if (fragment instanceof CourseGameFragment) {
            ((CourseGameFragment) fragment).onBackClick();
        } else if (fragment instanceof CourseReportFragment) {
            ((CourseReportFragment) fragment).onCompleteClicked();
        } else {
            closePage();
        }
    }


    @OnClick(R.id.close_layout)
    public void onCloseClicked() {
        closePage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("intent_course_id");
        courseName = getIntent().getStringExtra("intent_course_name");
        // Without an id, the method returns before setContentView and view binding, so nothing is
        // requested.
        if (TextUtils.isEmpty(courseId)) {
            ToastUtil.showCenterToastRes(R.string.course_page_common_error_msg);
            closePage();
            return;
        }

        setContentView(R.layout.activity_course);
        ButterKnife.bind(this);
        // Hides the status and navigation bars; on Android P and later
        // ImmersiveHelper.applyImmersiveMode is applied as well.
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImmersiveHelper.applyImmersiveMode(this);
        }
        // Set before requestCourse, whose response leads to the show*Fragment calls that use it.
        fragmentManager = getSupportFragmentManager();

        // Builds the VIP mask's tracking ids as interaction_<courseId>_<name> and
        // interactionalbum_<albumId>_<albumTitle>, with both names passed through
        // FormatUtils.truncate with a limit of 20.
        String track_course_id = String.format("%s_%s_%s", "interaction", courseId, FormatUtils.truncate(courseName, 20));
        String track_course_title = String.format("%s_%s_%s", "interactionalbum", trackBean.getFirst(), FormatUtils.truncate(trackBean.getSecond(), 20));
        fruit2VipMaskView.setTrackInfo(track_course_id, track_course_title, trackBean.getFirst());

        //获取课程信息
        this.requestCourse();
        // Sends the play_callback attribution event through trackOnce, then a player_show event
        // tagged with the source page's index and category.
        AttributionSdk.getAttributionManger().trackOnce("play_callback");
        TrackParams trackParams = TrackParams.INSTANCE;
        String track_id = trackParams.buildTrackKey();
        String channel = trackParams.buildPageName();
        TrackSdk.onEvent(
                "player_show",
                String.format("%s%s", "interaction", "player_show"),
                "album_" + trackParams.getPageIndex() + "_" + trackParams.truncate(trackParams.getCategory()),
                track_id,
                channel,
                "",
                null
        );

        //后台播放服务
        AudioService.PlaybackController.sendPause();
    }

    @Override
    public void onDestroy() {
        // Stops the map animation and nulls mapView, which also makes a pending course response do
        // nothing.
        if (null != mapView) {
            mapView.stopAnimation();
            mapView = null;
        }
        durationTimer.pause();
        // Elapsed time is divided by 1000 and cast to int, so 95400 becomes 95; the result is sent
        // as the event's value string.
        int timespan = (int) (durationTimer.getElapsedTime() / 1000);

        TrackParams trackParams = TrackParams.INSTANCE;
        String track_id = trackParams.buildTrackKey();
        String channel = trackParams.buildPageName();
        TrackSdk.onEvent(
                "duration",
                String.format("%s%s", "interaction", "playdur"),
                "album_" + trackParams.getPageIndex() + "_" + trackParams.truncate(trackParams.getCategory()),
                track_id,
                channel,
                "interaction" + "_" + courseId + "_" + trackParams.truncate(courseName),
                timespan + ""
        );

        super.onDestroy();
    }

    /**
     * 记录各环节得分
     */
    public void onEventMainThread(TrackEvent trackEvent) {
        // Stores the score for the step named by title. Game scores add up across events while the
        // other titles overwrite; speak and unknown titles are ignored.
        if ("animation".equals(trackEvent.title)) {
            scoreModel.cartoontime = trackEvent.trackId;
        } else if ("follow".equals(trackEvent.title)) {
            scoreModel.sentence = trackEvent.trackId;
        } else if ("explain".equals(trackEvent.title)) {
            scoreModel.spellexplain = trackEvent.trackId;
        } else if ("game".equals(trackEvent.title)) {
            scoreModel.gamelearn += trackEvent.trackId;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume limits the timer to the time the page is in
        // the foreground.
        durationTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationTimer.start();
    }

    /**
     * Any exception from the window call is caught and ignored.
     */
    public final void keepScreenOn() {
        try {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    /**
     * Removes the current step fragment and clears keep-screen-on. Any exception raised along the
     * way is caught and ignored.
     */
    public void removeFragment() {
        try {
            clearScreenOn();
            Fragment fragment = fragmentManager.findFragmentById(R.id.course_container);
            fragmentManager.beginTransaction().remove(fragment).commit();
        } catch (Exception e) {
        }
    }

    public final void clearScreenOn() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    /**
     * A completed payment refreshes the VIP mask state.
     */
    public void onEventMainThread(PaySuccessEvent event) {
        updateVipMask();
    }

    public void onEventMainThread(VisibilityEvent event) {
        // Only an event that reports visibility refreshes the mask; null events and hidden events
        // are ignored.
        if (event != null && event.visible) {
            updateVipMask();
        }
    }
}
