/*
 * Binds FunLearnMapHolder's indicator and icon views and routes icon clicks to onStepClicked
 * through a debouncing listener. unbind clears the fields and the click listener, and may be
 * called only once.
 */
package com.lorvevia.ergedd.view.funlearn.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class FunLearnMapHolder_ViewBinding implements Unbinder {
  public FunLearnMapHolder target;

  public View stepImgView;

  @UiThread
  public FunLearnMapHolder_ViewBinding(final FunLearnMapHolder target, View view) {
    this.target = target;

    target.stepIndicator = Utils.findRequiredViewAsType(view, R.id.funlearnmap_step_indicator, "field 'stepIndicator'", ImageView.class);
    // The icon is looked up once as a plain view, so it can both be cast into the field and
    // receive the click listener.
    View stepImgSource = Utils.findRequiredView(view, R.id.funlearnmap_step_img, "field 'stepImg' and method 'onStepClicked'");
    target.stepImg = Utils.castView(stepImgSource, R.id.funlearnmap_step_img, "field 'stepImg'", ImageView.class);
    // Kept here because target.stepImg is nulled on unbind before the listener is removed.
    stepImgView = stepImgSource;
    stepImgSource.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FunLearnMapHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepIndicator = null;
    target.stepImg = null;

    stepImgView.setOnClickListener(null);
    stepImgView = null;
  }
}
