/*
 * Looks up the bind-info screen's two row layouts, their status texts and the loading bar, and
 * stores them in BindInfoActivity's fields. It fails with a message naming the field if any view
 * is absent or has the wrong type. A click on each row runs the matching activity method through a
 * debouncing listener. unbind nulls the fields, removes both listeners, and throws if it is called
 * a second time.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class BindInfoActivity_ViewBinding implements Unbinder {
  public BindInfoActivity target;

  /**
   * The row views are kept here so unbind can detach their listeners after the target's fields are
   * cleared.
   */
  public View bindPhoneView;

  public View bindWechatView;

  @UiThread
  public BindInfoActivity_ViewBinding(final BindInfoActivity target, View source) {
    this.target = target;

    View view;
    // Fetched as a plain View, so one lookup both fills the field and receives the click listener.
    view = Utils.findRequiredView(source, R.id.bind_phone_layout, "field 'bindPhone' and method 'bindPhone'");
    target.bindPhone = Utils.castView(view, R.id.bind_phone_layout, "field 'bindPhone'", RelativeLayout.class);
    bindPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindPhone();
      }
    });
    target.bindPhoneStatus = Utils.findRequiredViewAsType(source, R.id.bind_phone_status, "field 'bindPhoneStatus'", CommonTextView.class);
    view = Utils.findRequiredView(source, R.id.bind_wechat_layout, "field 'bindWechat' and method 'bindWechat'");
    target.bindWechat = Utils.castView(view, R.id.bind_wechat_layout, "field 'bindWechat'", RelativeLayout.class);
    bindWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindWechat();
      }
    });
    target.bindWechatStatus = Utils.findRequiredViewAsType(source, R.id.bind_wechat_status, "field 'bindWechatStatus'", CommonTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BindInfoActivity target = this.target;
    // Clearing this.target before the resets below makes a repeated unbind fail here rather than
    // run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bindPhone = null;
    target.bindPhoneStatus = null;
    target.bindWechat = null;
    target.bindWechatStatus = null;
    target.progressBar = null;

    // Removing both listeners drops the references to the activity held by the anonymous listener
    // classes.
    bindPhoneView.setOnClickListener(null);
    bindPhoneView = null;
    bindWechatView.setOnClickListener(null);
    bindWechatView = null;
  }
}
