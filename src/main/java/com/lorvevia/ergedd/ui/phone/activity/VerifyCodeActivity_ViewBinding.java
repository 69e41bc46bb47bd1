/*
 * Binds six views of VerifyCodeActivity's layout into its fields and forwards clicks on the
 * countdown view to clickRetryBtn. The constructor requires each id to exist and to have the
 * stated type. unbind clears the fields and the single listener.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.PhoneCodeView;

public class VerifyCodeActivity_ViewBinding implements Unbinder {
    public VerifyCodeActivity target;

    /**
     * The only view given a listener, kept so unbind can remove it after the target field is
     * nulled.
     */
    public View phoneTimeView;

    @UiThread
    public VerifyCodeActivity_ViewBinding(final VerifyCodeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class, and names the field in the message.
        target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", CommonTextView.class);
        target.phoneCodeView = Utils.findRequiredViewAsType(source, R.id.loginPhoneCodeView, "field 'phoneCodeView'", PhoneCodeView.class);
        // The view is fetched untyped first so the same instance can get the click listener.
        // castView then checks its type for the field.
        view = Utils.findRequiredView(source, R.id.loginPhoneTimeView, "field 'tvPhoneTime' and method 'clickRetryBtn'");
        target.tvPhoneTime = Utils.castView(view, R.id.loginPhoneTimeView, "field 'tvPhoneTime'", CommonTextView.class);
        phoneTimeView = view;
        // Debounced clicks reach clickRetryBtn, which applies its own fast-click guard as well.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickRetryBtn();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
        target.loginErrorView = Utils.findRequiredViewAsType(source, R.id.loginErrorView, "field 'loginErrorView'", TextView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.lv_content_layout, "field 'contentLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        VerifyCodeActivity target = this.target;
        // A second unbind throws here before any field is changed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPhoneNumber = null;
        target.phoneCodeView = null;
        target.tvPhoneTime = null;
        target.progressBar = null;
        target.loginErrorView = null;
        target.contentLayout = null;

        // Removing the listener drops the view's reference to the activity through the anonymous
        // listener.
        phoneTimeView.setOnClickListener(null);
        phoneTimeView = null;
    }
}
