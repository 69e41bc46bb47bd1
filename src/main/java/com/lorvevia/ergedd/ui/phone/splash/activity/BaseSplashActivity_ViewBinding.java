/*
 * ButterKnife view binding for BaseSplashActivity. The constructor looks up the splash image and
 * the skip button in source, assigns the image to splashImg, and routes debounced clicks on the
 * button to clickSkipBtn. unbind clears both references and the listener.
 */
package com.lorvevia.ergedd.ui.phone.splash.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class BaseSplashActivity_ViewBinding implements Unbinder {
  public BaseSplashActivity target;

  public View viewSplashSkip;

  @UiThread
  public BaseSplashActivity_ViewBinding(final BaseSplashActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error that is raised when the id is missing from the
    // layout.
    target.splashImg = Utils.findRequiredViewAsType(source, R.id.img_phone_splash_bg, "field 'splashImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.splash_skip, "method 'clickSkipBtn'");
    viewSplashSkip = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not call
    // clickSkipBtn twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSkipBtn();
      }
    });
  }

  @Override
  public void unbind() {
    BaseSplashActivity target = this.target;
    // A second unbind throws, because target is set to null on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashImg = null;

    viewSplashSkip.setOnClickListener(null);
    viewSplashSkip = null;
  }
}
