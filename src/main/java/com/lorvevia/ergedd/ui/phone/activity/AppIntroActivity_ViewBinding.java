/*
 * Connects AppIntroActivity to its layout. The constructor looks up the top bar and the two button
 * layouts in the given root view, stores them in the activity's fields, and routes clicks on the
 * layouts to clickLoginBtn and clickEnterBtn. unbind reverses this and may only be called once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class AppIntroActivity_ViewBinding implements Unbinder {
  public AppIntroActivity target;

  public View loginLayoutView;

  public View enterLayoutView;

  @UiThread
  public AppIntroActivity_ViewBinding(final AppIntroActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    // findRequiredView fails when the id is absent, so the top bar and both button layouts must
    // exist in whichever layout the activity set.
    view = Utils.findRequiredView(source, R.id.app_intro_account_layout, "field 'loginLayout' and method 'clickLoginBtn'");
    target.loginLayout = Utils.castView(view, R.id.app_intro_account_layout, "field 'loginLayout'", LinearLayout.class);
    loginLayoutView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a fast double tap reaches clickLoginBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickLoginBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_intro_enter_layout, "field 'enterLayout' and method 'clickEnterBtn'");
    target.enterLayout = Utils.castView(view, R.id.app_intro_enter_layout, "field 'enterLayout'", LinearLayout.class);
    enterLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEnterBtn();
      }
    });
  }

  @Override
  public void unbind() {
    AppIntroActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of clearing the views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.loginLayout = null;
    target.enterLayout = null;

    loginLayoutView.setOnClickListener(null);
    loginLayoutView = null;
    enterLayoutView.setOnClickListener(null);
    enterLayoutView = null;
  }
}
