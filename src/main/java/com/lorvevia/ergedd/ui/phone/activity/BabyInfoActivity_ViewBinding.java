/*
 * Connects BabyInfoActivity to its layout. The constructor finds the avatar, nickname, age row,
 * age label and progress bar in the given root view, stores them in the activity's fields, and
 * sends clicks on the age row to choiceAge. unbind clears those fields and the click listener, and
 * throws if called a second time.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class BabyInfoActivity_ViewBinding implements Unbinder {
  public BabyInfoActivity target;

  public View llAgeView;

  @UiThread
  public BabyInfoActivity_ViewBinding(final BabyInfoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type, so
    // activity_baby_info must hold all five of these views.
    target.iv_header = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'iv_header'", ImageView.class);
    target.ctv_nickname = Utils.findRequiredViewAsType(source, R.id.ctv_nickname, "field 'ctv_nickname'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_age, "field 'll_age' and method 'choiceAge'");
    target.ll_age = Utils.castView(view, R.id.ll_age, "field 'll_age'", LinearLayout.class);
    llAgeView = view;
    // Rapid repeat clicks are dropped here before choiceAge runs, and choiceAge also checks
    // Utility.isFastClick itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choiceAge();
      }
    });
    target.ctv_age = Utils.findRequiredViewAsType(source, R.id.ctv_age, "field 'ctv_age'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BabyInfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_header = null;
    target.ctv_nickname = null;
    target.ll_age = null;
    target.ctv_age = null;
    target.progressBar = null;

    llAgeView.setOnClickListener(null);
    llAgeView = null;
  }
}
