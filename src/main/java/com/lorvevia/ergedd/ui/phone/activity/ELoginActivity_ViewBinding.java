/*
 * Binds ELoginActivity's annotated fields to views found in the given source view and routes
 * clicks on the other-mode button to clickOtherModeBtn. unbind reverses every assignment and
 * removes that click listener.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class ELoginActivity_ViewBinding implements Unbinder {
    public ELoginActivity target;
    public View otherLoginModeView;

    @UiThread
    public ELoginActivity_ViewBinding(final ELoginActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent or the view has a different type, so
        // both layouts need each of these views.
        target.tvSLogan = Utils.findRequiredViewAsType(source, R.id.login_slogan, "field 'tvSLogan'", CommonTextView.class);
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.login_phone_number, "field 'tvPhoneNumber'", CommonTextView.class);
        target.loginLayout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'loginLayout'", RelativeLayout.class);
        target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login_button, "field 'loginBtn'", CommonTextView.class);
        target.loginLoading = Utils.findRequiredViewAsType(source, R.id.login_loading, "field 'loginLoading'", ProgressBar.class);
        target.agreementToggle = Utils.findRequiredViewAsType(source, R.id.login_agreement_toggle, "field 'agreementToggle'", CheckBox.class);
        target.tvAgreement = Utils.findRequiredViewAsType(source, R.id.login_agreement, "field 'tvAgreement'", CommonTextView.class);
        // The view is found once, cast for the field and kept in otherLoginModeView so unbind can
        // detach its listener.
        View view = Utils.findRequiredView(source, R.id.login_other_mode_button, "field 'otherLoginMode' and method 'clickOtherModeBtn'");
        target.otherLoginMode = Utils.castView(view, R.id.login_other_mode_button, "field 'otherLoginMode'", CommonTextView.class);
        otherLoginModeView = view;
        // ButterKnife's debouncing listener ignores rapid repeat clicks, which adds to the
        // isFastClick check inside clickOtherModeBtn.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickOtherModeBtn();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ELoginActivity target = this.target;
        // A second unbind throws, because target is nulled on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSLogan = null;
        target.tvPhoneNumber = null;
        target.loginLayout = null;
        target.loginBtn = null;
        target.loginLoading = null;
        target.agreementToggle = null;
        target.tvAgreement = null;
        target.otherLoginMode = null;
        target.progressBar = null;

        // Clearing the listener drops the anonymous listener's hold on the activity.
        otherLoginModeView.setOnClickListener(null);
        otherLoginModeView = null;
    }
}
