/*
 * Connects the fragment's annotated fields and its two click handlers to views in the inflated
 * layout, and undoes this in unbind. Each lookup is required, so a missing ID fails binding at
 * once rather than leaving a null field. The click listeners are debouncing ones, which ignore
 * rapid repeated clicks.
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
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;

public class FunLearnVideoFragment_ViewBinding implements Unbinder {
  public FunLearnVideoFragment target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  public View nextView;

  public View backView;

  @UiThread
  public FunLearnVideoFragment_ViewBinding(final FunLearnVideoFragment target, View source) {
    this.target = target;

    View view;
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", AliVideoView.class);
    target.controllerBarView = Utils.findRequiredView(source, R.id.funlearnvideo_controller_bar, "field 'controllerBarView'");
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.funlearnvideo_progress, "field 'seekBar'", SeekBar.class);
    target.loadingView = Utils.findRequiredView(source, R.id.funlearnvideo_loading, "field 'loadingView'");
    target.loadingAnimationView = Utils.findRequiredViewAsType(source, R.id.funlearnvideo_loading_animation, "field 'loadingAnimationView'", ImageView.class);
    target.introduceView = Utils.findRequiredViewAsType(source, R.id.funlearnvideo_introduce, "field 'introduceView'", FunLearnLoadingView.class);
    // The next and back buttons call the fragment's handler methods; those handlers pause the
    // video and show confirmation dialogs.
    view = Utils.findRequiredView(source, R.id.funlearn_bar_next, "method 'onNextCourseClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextCourseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.funlearn_bar_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FunLearnVideoFragment target = this.target;
    // Unbinding is single-use: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.controllerBarView = null;
    target.seekBar = null;
    target.loadingView = null;
    target.loadingAnimationView = null;
    target.introduceView = null;

    // Removing the listeners drops the listeners' reference to the fragment after unbinding.
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
