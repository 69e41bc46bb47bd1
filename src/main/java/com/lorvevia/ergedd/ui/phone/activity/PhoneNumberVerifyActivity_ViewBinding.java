/*
 * Connects PhoneNumberVerifyActivity's annotated fields to views found by id in the source view,
 * and wires three click listeners that forward to the activity's click methods. The constructor
 * does all the lookups, and unbind reverses them by nulling the fields and removing the listeners.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;

/**
 * Keeps the target and the three clicked views so that unbind can detach exactly the listeners it
 * added.
 */
public class PhoneNumberVerifyActivity_ViewBinding implements Unbinder {
  private PhoneNumberVerifyActivity target;

  private View verifyCodeButtonView;

  private View wechatLoginView;

  private View clearLayoutView;

  /**
   * Must run on the UI thread. Each lookup fails with an IllegalStateException naming the field if
   * the id is missing from the layout, so layout and field ids must stay in step.
   */
  @UiThread
  public PhoneNumberVerifyActivity_ViewBinding(final PhoneNumberVerifyActivity target, View source) {
    this.target = target;

    View view;
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", CommonEditText.class);
    // The description names both the field and the click method, so a missing view reports both.
    view = Utils.findRequiredView(source, R.id.elogin_verify_code_button, "field 'verifyCodeButton' and method 'clickVerifyBtn'");
    target.verifyCodeButton = Utils.castView(view, R.id.elogin_verify_code_button, "field 'verifyCodeButton'", CommonTextView.class);
    verifyCodeButtonView = view;
    // DebouncingOnClickListener drops rapid repeat taps before clickVerifyBtn runs, and the
    // activity adds its own isFastDoubleClick check on top.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickVerifyBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.wecaht_login, "field 'wechatLogin' and method 'clickWechatLogin'");
    target.wechatLogin = Utils.castView(view, R.id.wecaht_login, "field 'wechatLogin'", ImageView.class);
    wechatLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickWechatLogin();
      }
    });
    target.appCompatToggleButton = Utils.findRequiredViewAsType(source, R.id.phone_number_agreement_toggle, "field 'appCompatToggleButton'", CheckBox.class);
    target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.phone_number_agreement, "field 'tvAgreement'", CommonTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_edittext_close_layout, "field 'clearLayout' and method 'clickClearPhoneNumber'");
    target.clearLayout = Utils.castView(view, R.id.iv_edittext_close_layout, "field 'clearLayout'", LinearLayout.class);
    clearLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClearPhoneNumber();
      }
    });
    target.loginWarn = Utils.findRequiredViewAsType(source, R.id.tv_login_warn, "field 'loginWarn'", CommonTextView.class);
    target.thirtypartWarn = Utils.findRequiredViewAsType(source, R.id.thirtypart_warn, "field 'thirtypartWarn'", CommonTextView.class);
    target.otherModeLayout = Utils.findRequiredViewAsType(source, R.id.login_wexing_layout, "field 'otherModeLayout'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.lv_content_layout, "field 'contentLayout'", LinearLayout.class);
  }

  /**
   * Clears the fields first, then the listeners. A second call throws because target is already
   * null.
   */
  @Override
  public void unbind() {
    PhoneNumberVerifyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNumber = null;
    target.verifyCodeButton = null;
    target.wechatLogin = null;
    target.appCompatToggleButton = null;
    target.tvAgreement = null;
    target.progressBar = null;
    target.clearLayout = null;
    target.loginWarn = null;
    target.thirtypartWarn = null;
    target.otherModeLayout = null;
    target.contentLayout = null;

    // Removing the listeners drops the references that the anonymous listeners hold to the
    // activity.
    verifyCodeButtonView.setOnClickListener(null);
    verifyCodeButtonView = null;
    wechatLoginView.setOnClickListener(null);
    wechatLoginView = null;
    clearLayoutView.setOnClickListener(null);
    clearLayoutView = null;
  }
}
