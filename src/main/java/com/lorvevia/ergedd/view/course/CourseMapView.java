/*
 * Builds a course map with five step areas, an icon for each of the first four steps chosen from a
 * course model's label, and one indicator image that is moved next to a chosen step and bounced.
 * The constructors call initView, which inflates the layout, binds the views and builds the bounce
 * animation. setSteps then fills the icons, hides the indicator and stores the tap listener.
 * startStepAnimation waits 500 ms, places the indicator through setIndicatorStep and starts the
 * shared animation, which stopAnimation cancels and drops. Steps count from 0: taps report 0 to 4
 * and setIndicatorStep places 0 to 4.
 */
package com.lorvevia.ergedd.view.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.course.CourseModel;
import com.lorvevia.ergedd.util.DisplayUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 课程总地图UI
 */
public class CourseMapView extends FrameLayout {

    /**
     * Created in initView and shared by the indicator. stopAnimation cancels it and sets it
     * to null, and startStepAnimation creates it again when it is null.
     */
    public Animation stepAnimation;

    /**
     * CourseMapView_ViewBinding assigns the views below from view_course_map_layout during
     * initView, and its unbind sets them back to null.
     */
    @BindView(R.id.courseloading_step1_indicator)
    ImageView step1Indicator;

    @BindView(R.id.courseloading_step1_lay)
    View step1Lay;

    @BindView(R.id.courseloading_step1_img)
    ImageView step1ImgVeiw;

    @BindView(R.id.courseloading_step2_indicator)
    ImageView step2Indicator;

    @BindView(R.id.courseloading_step2_lay)
    View step2Lay;

    @BindView(R.id.courseloading_step2_img)
    ImageView step2ImgVeiw;

    @BindView(R.id.courseloading_step3_indicator)
    ImageView step3Indicator;

    @BindView(R.id.courseloading_step3_lay)
    View step3Lay;

    @BindView(R.id.courseloading_step3_img)
    ImageView step3ImgVeiw;

    @BindView(R.id.courseloading_step4_indicator)
    ImageView step4Indicator;

    @BindView(R.id.courseloading_step4_lay)
    View step4Lay;

    @BindView(R.id.courseloading_step4_img)
    ImageView step4ImgVeiw;

    @BindView(R.id.courseloading_step5_lay)
    View step5Lay;

    @BindView(R.id.courseloading_step_indicator)
    ImageView stepIndicator;

    /**
     * Set by setSteps. Each click handler checks it for null, so taps are ignored before setSteps
     * or after a null listener is passed.
     */
    public OnStepClickListener stepListener;

    public CourseMapView(@NonNull @NotNull Context context) {
        this(context, null);
    }

    public CourseMapView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseMapView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Maps a model's label to one of four step icons by exact, case-sensitive match. The literal
     * is the receiver of equals, so a null label falls through without throwing, but model itself
     * must not be null. For example, "game" gives ic_course_step_game, while "Game" gives -1.
     */
    public final int getStepIconRes(CourseModel model) {
        if ("animation".equals(model.label)) {
            //动画识单词阶段
            return R.drawable.ic_course_step_animationtime;
        } else if ("explain".equals(model.label)) {
            //单词讲解阶段
            return R.drawable.ic_course_step_spellexplain;

        } else if ("follow".equals(model.label)) {
            //句子跟读阶段
            return R.drawable.ic_course_step_sentenceread;
        } else if ("game".equals(model.label)) {
            //游戏做练习阶段
            return R.drawable.ic_course_step_game;
        }
        return -1;
    }

    /**
     * Inflating with this as the root attaches the layout as children. ButterKnife.bind must come
     * after it because the binding looks the ids up in the inflated tree.
     */
    public final void initView() {
        View view = View.inflate(getContext(), R.layout.view_course_map_layout, this);
        ButterKnife.bind(this, view);

        // Moves the view from 0 to 10 pixels down. With 100 ms, a repeat count of -1 (endless) and
        // REVERSE mode, it bounces down and up in 200 ms cycles.
        stepAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 10.0F);
        stepAnimation.setDuration(100);
        stepAnimation.setRepeatCount(-1);
        stepAnimation.setRepeatMode(Animation.REVERSE);

    }

    public final void setIndicatorStep(int step) {
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams)stepIndicator.getLayoutParams();
        // Old anchors are cleared first so only the new step's alignment applies. For a step
        // outside 0 to 4 no rule is added, and the indicator falls back to the parent's top-left
        // corner with its previous margins.
        relativeLayoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
        relativeLayoutParams.removeRule(RelativeLayout.ALIGN_TOP);

        switch (step) {
            case 0:
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.courseloading_step1_lay);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.courseloading_step1_lay);
                // Steps 0, 2 and 4 use a -28 dp top margin that lifts the indicator above the
                // area's top edge, while steps 1 and 3 use 98 dp to set it lower. Steps 0 to 3 sit
                // 93 dp right of the area's left edge with the left-pointing image.
                relativeLayoutParams.leftMargin = DisplayUtils.dpToPx(93.0F);
                relativeLayoutParams.topMargin = DisplayUtils.dpToPx(-28.0F);
                stepIndicator.setImageResource(R.drawable.ic_course_step_indicator_left);
                break;
            case 1:
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.courseloading_step2_lay);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.courseloading_step2_lay);
                relativeLayoutParams.leftMargin = DisplayUtils.dpToPx(93.0F);
                relativeLayoutParams.topMargin = DisplayUtils.dpToPx(98.0F);
                stepIndicator.setImageResource(R.drawable.ic_course_step_indicator_left);
                break;
            case 2:
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.courseloading_step3_lay);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.courseloading_step3_lay);
                relativeLayoutParams.leftMargin = DisplayUtils.dpToPx(93.0F);
                relativeLayoutParams.topMargin = DisplayUtils.dpToPx(-28.0F);
                stepIndicator.setImageResource(R.drawable.ic_course_step_indicator_left);
                break;
            case 3:
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.courseloading_step4_lay);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.courseloading_step4_lay);
                relativeLayoutParams.leftMargin = DisplayUtils.dpToPx(93.0F);
                relativeLayoutParams.topMargin = DisplayUtils.dpToPx(98.0F);
                stepIndicator.setImageResource(R.drawable.ic_course_step_indicator_left);
                break;
            case 4:
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.courseloading_step5_lay);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.courseloading_step5_lay);
                // The last step shifts the indicator 67 dp left of its area and uses the
                // right-pointing image.
                relativeLayoutParams.leftMargin = DisplayUtils.dpToPx(-67.0F);
                relativeLayoutParams.topMargin = DisplayUtils.dpToPx(-28.0F);
                stepIndicator.setImageResource(R.drawable.ic_course_step_indicator_right);
                break;
            default:
                break;
        }

        stepIndicator.setLayoutParams(relativeLayoutParams);
    }

    /**
     * Nulling the field after cancel makes startStepAnimation build a fresh animation. A second
     * call does nothing.
     */
    public void stopAnimation() {
        if (stepAnimation != null) {
            stepAnimation.cancel();
            stepAnimation = null;
        }

    }

    /**
     * Only a list of exactly four models updates the icons and hides the indicator; null or any
     * other size leaves them unchanged. The listener is replaced in every case, so passing null
     * turns off taps.
     */
    public void setSteps(List<CourseModel> models, OnStepClickListener listener) {
        if (models != null && models.size() == 4) {
            step1ImgVeiw.setImageResource(getStepIconRes(models.get(0)));
            step2ImgVeiw.setImageResource(getStepIconRes(models.get(1)));
            step3ImgVeiw.setImageResource(getStepIconRes(models.get(2)));
            step4ImgVeiw.setImageResource(getStepIconRes(models.get(3)));
            stepIndicator.setVisibility(View.INVISIBLE);
        }


        stepListener = listener;
    }

    /**
     * Each call posts its own delayed run on this view's queue, so after several quick calls the
     * last step queued decides where the indicator ends up.
     */
    public void startStepAnimation(int step) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setIndicatorStep(step);

                // Rebuilds the animation with the same settings as initView once stopAnimation has
                // cleared it.
                if (stepAnimation == null) {
                    stepAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 10.0F);
                    stepAnimation.setDuration(100);
                    stepAnimation.setRepeatCount(-1);
                    stepAnimation.setRepeatMode(Animation.REVERSE);
                }
                stepIndicator.startAnimation(stepAnimation);
            }
        }, 500);
    }

    /**
     * The five step images report indexes 0 to 4 through the debounced listeners installed by
     * CourseMapView_ViewBinding.
     */
    @OnClick({R.id.courseloading_step1_img})
    public void onStep1Clicked() {
        if (stepListener != null) {
            stepListener.onStepClick(0);
        }
    }

    @OnClick({R.id.courseloading_step2_img})
    public void onStep2Clicked() {
        if (stepListener != null) {
            stepListener.onStepClick(1);
        }
    }

    @OnClick({R.id.courseloading_step3_img})
    public void onStep3Clicked() {
        if (stepListener != null) {
            stepListener.onStepClick(2);
        }
    }

    @OnClick({R.id.courseloading_step4_img})
    public void onStep4Clicked() {
        if (stepListener != null) {
            stepListener.onStepClick(3);
        }
    }

    @OnClick({R.id.courseloading_step5_img})
    public void onStep5Clicked() {
        if (stepListener != null) {
            stepListener.onStepClick(4);
        }
    }
}
