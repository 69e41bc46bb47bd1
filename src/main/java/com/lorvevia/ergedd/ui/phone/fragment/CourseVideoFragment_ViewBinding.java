/*
 * Connects CourseVideoFragment's view fields and click handlers to the inflated layout, and later
 * undoes that. The constructor finds each required view by id and assigns it to the fragment,
 * wiring the video, next-course and back views to onContainerClicked, onNextCourseClicked and
 * onBackClicked through debouncing listeners. It keeps those three clickable views so unbind can
 * remove their listeners after it sets the fragment's fields to null.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.view.course.CourseTransitionView;

public class CourseVideoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by the first unbind, which makes a second call throw.
   */
  public CourseVideoFragment target;

  /**
   * The three clickable views are kept only so unbind can clear their listeners.
   */
  public View viewVideo;

  public View viewNextCourse;

  public View viewBack;

  @UiThread
  public CourseVideoFragment_ViewBinding(final CourseVideoFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error ButterKnife raises when the
    // id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.videoView, "field 'videoView' and method 'onContainerClicked'");
    target.videoView = Utils.castView(view, R.id.videoView, "field 'videoView'", AliVideoView.class);
    viewVideo = view;
    // The debouncing listener drops a click that comes right after another, so a fast double tap
    // does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContainerClicked();
      }
    });
    target.controllerBarView = Utils.findRequiredView(source, R.id.coursevideo_controller_bar, "field 'controllerBarView'");
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.coursevideo_progress, "field 'seekBar'", SeekBar.class);
    target.loadingView = Utils.findRequiredView(source, R.id.coursevideo_loading, "field 'loadingView'");
    target.loadingAnimationView = Utils.findRequiredViewAsType(source, R.id.coursevideo_loading_animation, "field 'loadingAnimationView'", ImageView.class);
    target.introduceView = Utils.findRequiredViewAsType(source, R.id.coursevideo_introduce, "field 'introduceView'", CourseTransitionView.class);
    view = Utils.findRequiredView(source, R.id.coursevideo_next_course, "method 'onNextCourseClicked'");
    viewNextCourse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextCourseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.coursevideo_back, "method 'onBackClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CourseVideoFragment target = this.target;
    // Bindings can be cleared only once; a repeated call fails instead of writing nulls again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.controllerBarView = null;
    target.seekBar = null;
    target.loadingView = null;
    target.loadingAnimationView = null;
    target.introduceView = null;

    // Removing the listeners stops the views from calling into the fragment after unbinding.
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewNextCourse.setOnClickListener(null);
    viewNextCourse = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
