/*
 * Connects CourseReadFragment's view fields and click handlers to a layout root, and clears them
 * on unbind. The constructor finds each required view by id, casts it where the field has a
 * specific type, and assigns it to the fragment. It wraps the four clickable views in
 * DebouncingOnClickListener instances that call the fragment's handler methods. Those views are
 * also held in this object's own fields, so unbind can remove their listeners after nulling the
 * fragment's fields.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.view.CircleProgressBar;
import com.lorvevia.ergedd.view.course.CourseTransitionView;

public class CourseReadFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  public CourseReadFragment target;

  /**
   * Kept only so unbind can remove the click listener it set.
   */
  public View videoViewClickView;

  public View audioRecorderClickView;

  public View nextCourseView;

  public View backView;

  /**
   * Must run on the UI thread; findRequiredView throws if an id is missing from the layout, using
   * the quoted description in its message.
   */
  @UiThread
  public CourseReadFragment_ViewBinding(final CourseReadFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.videoView, "field 'videoView' and method 'onContainerClicked'");
    // The same view serves as the fragment's player field and as the tap target for
    // onContainerClicked.
    target.videoView = Utils.castView(view, R.id.videoView, "field 'videoView'", AliVideoView.class);
    videoViewClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContainerClicked();
      }
    });
    target.controllerBarView = Utils.findRequiredView(source, R.id.courseread_controller_bar, "field 'controllerBarView'");
    target.sentenceAnimView = Utils.findRequiredViewAsType(source, R.id.courseread_sentence_anim, "field 'sentenceAnimView'", ImageView.class);
    target.sentenceLay = Utils.findRequiredView(source, R.id.courseread_sentence_lay, "field 'sentenceLay'");
    target.sentenceView = Utils.findRequiredViewAsType(source, R.id.courseread_sentence, "field 'sentenceView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.courseread_audio_recorder, "field 'audioRecorderBtn' and method 'onAudioRecorderClicked'");
    target.audioRecorderBtn = Utils.castView(view, R.id.courseread_audio_recorder, "field 'audioRecorderBtn'", ImageView.class);
    audioRecorderClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAudioRecorderClicked();
      }
    });
    target.audioRecorderProgressBar = Utils.findRequiredViewAsType(source, R.id.courseread_audio_recorder_progress, "field 'audioRecorderProgressBar'", CircleProgressBar.class);
    target.audioRecorderTip = Utils.findRequiredView(source, R.id.courseread_audio_recorder_tip, "field 'audioRecorderTip'");
    target.loadingView = Utils.findRequiredView(source, R.id.courseread_loading, "field 'loadingView'");
    target.loadingAnimationView = Utils.findRequiredViewAsType(source, R.id.courseread_loading_animation, "field 'loadingAnimationView'", ImageView.class);
    target.introduceView = Utils.findRequiredViewAsType(source, R.id.courseread_introduce, "field 'introduceView'", CourseTransitionView.class);
    // The next-course and back buttons have no fragment field; only their click listeners are
    // bound.
    view = Utils.findRequiredView(source, R.id.courseread_next_course, "method 'onNextCourseClicked'");
    nextCourseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextCourseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.courseread_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  /**
   * A second call throws IllegalStateException because target was cleared by the first.
   */
  @Override
  public void unbind() {
    CourseReadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.controllerBarView = null;
    target.sentenceAnimView = null;
    target.sentenceLay = null;
    target.sentenceView = null;
    target.audioRecorderBtn = null;
    target.audioRecorderProgressBar = null;
    target.audioRecorderTip = null;
    target.loadingView = null;
    target.loadingAnimationView = null;
    target.introduceView = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    videoViewClickView.setOnClickListener(null);
    videoViewClickView = null;
    audioRecorderClickView.setOnClickListener(null);
    audioRecorderClickView = null;
    nextCourseView.setOnClickListener(null);
    nextCourseView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
