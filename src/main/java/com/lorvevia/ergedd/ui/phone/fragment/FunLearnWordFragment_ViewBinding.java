/*
 * Wires FunLearnWordFragment's annotated fields to views found under the given root. It also
 * routes clicks on the next and back bar buttons to onNextCourseClicked and onBackClicked through
 * debouncing listeners. Every lookup is required, so a layout missing any of these ids fails as
 * soon as binding runs. unbind clears the fragment's view fields and both click listeners.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;

public class FunLearnWordFragment_ViewBinding implements Unbinder {
  private FunLearnWordFragment target;

  /**
   * The clicked views are kept so unbind can remove their listeners.
   */
  private View nextView;

  private View backView;

  @UiThread
  public FunLearnWordFragment_ViewBinding(final FunLearnWordFragment target, View source) {
    this.target = target;

    View view;
    target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.funlearnword_bg, "field 'simpleDraweeView'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.funlearnword_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.introduceView = Utils.findRequiredViewAsType(source, R.id.funlearnword_introduce, "field 'introduceView'", FunLearnLoadingView.class);
    target.recordAnimationView = Utils.findRequiredViewAsType(source, R.id.funlearnword_record_animation, "field 'recordAnimationView'", ImageView.class);
    target.maskView = Utils.findRequiredView(source, R.id.funlearnword_mask, "field 'maskView'");
    // The description string is used in the error raised when the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.funlearn_bar_next, "method 'onNextCourseClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextCourseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.funlearn_bar_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FunLearnWordFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleDraweeView = null;
    target.mRecyclerView = null;
    target.introduceView = null;
    target.recordAnimationView = null;
    target.maskView = null;

    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
