/*
 * Connects CourseMapView's bound fields and click methods to the views of its inflated layout. The
 * constructor looks up each id with Utils, which throws if a view is missing or of the wrong type.
 * It then assigns the fields and installs debounced click listeners that call the step methods.
 * The five clicked views are kept so unbind can detach their listeners after clearing the target's
 * fields. unbind works once and throws on a second call.
 */
package com.lorvevia.ergedd.view.course;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class CourseMapView_ViewBinding implements Unbinder {
  public CourseMapView target;

  /**
   * Keeps the view that got a click listener so unbind can remove it. step5ClickView is the only
   * reference to the fifth image, which has no field in the target.
   */
  public View step1ClickView;

  public View step2ClickView;

  public View step3ClickView;

  public View step4ClickView;

  public View step5ClickView;

  @UiThread
  public CourseMapView_ViewBinding(CourseMapView target, View source) {
    this.target = target;

    View view;
    target.step1Lay = Utils.findRequiredView(source, R.id.courseloading_step1_lay, "field 'step1Lay'");
    // The image is looked up once and used both for the field and for the listener, so the
    // description string, shown in the exception if the id is missing, names both.
    view = Utils.findRequiredView(source, R.id.courseloading_step1_img, "field 'step1ImgVeiw' and method 'onStep1Clicked'");
    target.step1ImgVeiw = Utils.castView(view, R.id.courseloading_step1_img, "field 'step1ImgVeiw'", ImageView.class);
    step1ClickView = view;
    // The debouncing listener ignores further clicks until its re-enable post runs on the main
    // thread, so a rapid double tap calls onStep1Clicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStep1Clicked();
      }
    });
    target.step1Indicator = Utils.findRequiredViewAsType(source, R.id.courseloading_step1_indicator, "field 'step1Indicator'", ImageView.class);
    target.step2Lay = Utils.findRequiredView(source, R.id.courseloading_step2_lay, "field 'step2Lay'");
    view = Utils.findRequiredView(source, R.id.courseloading_step2_img, "field 'step2ImgVeiw' and method 'onStep2Clicked'");
    target.step2ImgVeiw = Utils.castView(view, R.id.courseloading_step2_img, "field 'step2ImgVeiw'", ImageView.class);
    step2ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStep2Clicked();
      }
    });
    target.step2Indicator = Utils.findRequiredViewAsType(source, R.id.courseloading_step2_indicator, "field 'step2Indicator'", ImageView.class);
    target.step3Lay = Utils.findRequiredView(source, R.id.courseloading_step3_lay, "field 'step3Lay'");
    view = Utils.findRequiredView(source, R.id.courseloading_step3_img, "field 'step3ImgVeiw' and method 'onStep3Clicked'");
    target.step3ImgVeiw = Utils.castView(view, R.id.courseloading_step3_img, "field 'step3ImgVeiw'", ImageView.class);
    step3ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStep3Clicked();
      }
    });
    target.step3Indicator = Utils.findRequiredViewAsType(source, R.id.courseloading_step3_indicator, "field 'step3Indicator'", ImageView.class);
    target.step4Lay = Utils.findRequiredView(source, R.id.courseloading_step4_lay, "field 'step4Lay'");
    view = Utils.findRequiredView(source, R.id.courseloading_step4_img, "field 'step4ImgVeiw' and method 'onStep4Clicked'");
    target.step4ImgVeiw = Utils.castView(view, R.id.courseloading_step4_img, "field 'step4ImgVeiw'", ImageView.class);
    step4ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStep4Clicked();
      }
    });
    target.step4Indicator = Utils.findRequiredViewAsType(source, R.id.courseloading_step4_indicator, "field 'step4Indicator'", ImageView.class);
    target.step5Lay = Utils.findRequiredView(source, R.id.courseloading_step5_lay, "field 'step5Lay'");
    target.stepIndicator = Utils.findRequiredViewAsType(source, R.id.courseloading_step_indicator, "field 'stepIndicator'", ImageView.class);
    // The fifth image is looked up only for its click method.
    view = Utils.findRequiredView(source, R.id.courseloading_step5_img, "method 'onStep5Clicked'");
    step5ClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStep5Clicked();
      }
    });
  }

  @Override
  public void unbind() {
    CourseMapView target = this.target;
    // target is nulled right after this check, so a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.step1Lay = null;
    target.step1ImgVeiw = null;
    target.step1Indicator = null;
    target.step2Lay = null;
    target.step2ImgVeiw = null;
    target.step2Indicator = null;
    target.step3Lay = null;
    target.step3ImgVeiw = null;
    target.step3Indicator = null;
    target.step4Lay = null;
    target.step4ImgVeiw = null;
    target.step4Indicator = null;
    target.step5Lay = null;
    target.stepIndicator = null;

    // Removing the listeners detaches the anonymous listeners, which hold target, from the views.
    step1ClickView.setOnClickListener(null);
    step1ClickView = null;
    step2ClickView.setOnClickListener(null);
    step2ClickView = null;
    step3ClickView.setOnClickListener(null);
    step3ClickView = null;
    step4ClickView.setOnClickListener(null);
    step4ClickView = null;
    step5ClickView.setOnClickListener(null);
    step5ClickView = null;
  }
}
