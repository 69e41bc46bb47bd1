/*
 * Wraps a non-cancelable AlertDialog that asks the user to accept the user and privacy agreements.
 * The tips text is built with link spans for both agreement URLs, and LinkMovementMethod makes
 * those links tappable. The right button dismisses the dialog, stores acceptance under
 * "key_user_agreement" and calls onAgree. The left button only calls onDisagree and leaves the
 * dialog open; the listener decides what to do next.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.SpannableUtils;

public class UserAgreementDialog implements View.OnClickListener {

    public AlertDialog dialog;
    /**
     * This comes from the built dialog and may be null. It is final, so it always refers to the
     * window of the dialog created here.
     */
    public final Window window;
    public WindowManager.LayoutParams windowParams;
    public final TextView tipsView;
    public Context context;
    public AgreementListener listener;

    public UserAgreementDialog(Context context) {
        this.context = context;
        View dv = LayoutInflater.from(context).inflate(R.layout.dialog_user_agreement_layout, null);
        dialog = new AlertDialog.Builder(context, R.style.BDAlertDialog).setView(dv).create();
        window = dialog.getWindow();
        if (window != null) {
            windowParams = window.getAttributes();
        }
        tipsView = dv.findViewById(R.id.tv_tips);

        dv.findViewById(R.id.tv_left_btn).setOnClickListener(this);
        dv.findViewById(R.id.tv_right_btn).setOnClickListener(this);

        String app_name = DeviceUtils.getAppName(context);
        String user_protocol = AppContext.getApplication().getString(R.string.user_agreement);
        String private_protocol = AppContext.getApplication().getString(R.string.privacy_agreement);
        // The format fills in the app name and the two agreement titles. The same three strings
        // are passed to buildLinkSpans so it can find and link them within the content.
        String content = context.getString(R.string.user_agreement_des, app_name, user_protocol, private_protocol);
        // The transparent highlight hides the colored block that TextView otherwise draws over a
        // link while it is pressed.
        tipsView.setHighlightColor(context.getResources().getColor(R.color.transparent));
        tipsView.setText(SpannableUtils.buildLinkSpans(context, content, AppConfig.privacyPolicyUrl, AppConfig.userAgreementUrl,
                R.string.privacy_policy, R.string.privacy_protocol, app_name, user_protocol, private_protocol));
        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        // Back presses and outside taps cannot close it, so the user must press one of the two
        // buttons.
        dialog.setCancelable(false);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        // The context is cast to Activity, so it must be one. Calls made while the Activity is
        // finishing, or while the dialog is already showing, are ignored.
        if (this.context != null && !((Activity) this.context).isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            try {
                if (dialog != null) {
                    dialog.show();
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Disagree does not dismiss the dialog or store anything; closing it is left to the
            // listener.
            case R.id.tv_left_btn:
                if (listener != null) {
                    listener.onDisagree();
                }
                break;
            case R.id.tv_right_btn:
                // The dialog is dismissed and acceptance is saved before onAgree runs, so the
                // listener can rely on the preference already being true.
                dismissDialog();
                Preferences.getInstance(context).setBooleanPreference("key_user_agreement", true);
                if (listener != null) {
                    listener.onAgree();
                }
                break;
            default:
                break;
        }
    }


    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }


    public interface AgreementListener {

        void onAgree();

        void onDisagree();

    }

}
