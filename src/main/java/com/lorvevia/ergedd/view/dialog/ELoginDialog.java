/*
 * Shows a title-less confirmation dialog whose description names the user agreement and privacy
 * policy and is built by SpannableUtils.buildPrivacyLinks from those names and their AppConfig
 * URLs. The user's choice is reported through ConfirmCallback. The constructor inflates a layout
 * chosen by screen size, applies the persistence flag and calls setupViews, which wires both
 * buttons to onClick and fills the description. onClick calls the registered callback first and
 * then dismisses the dialog, so without a callback a tap only closes it. show casts the context to
 * Activity, so callers must pass an Activity.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.PrivacyContentBean;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.SpannableUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录确认对话框
 */
public class ELoginDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public String tag = "elogin.dialog";

    public Context context;
    public ConfirmCallback listener;

    public interface ConfirmCallback {
        void onConfirm();

        void cancel();
    }

    public ELoginDialog(Context context, boolean isPersistent) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view;
        // Large screens get the horizontal layout. Both layouts need btn_cancel, btn_confirm and
        // tv_privacy_desc, because setupViews looks them up and uses them without null checks.
        if (DeviceUtils.isLargeScreen(context)){
            view = LayoutInflater.from(context).inflate(R.layout.dialog_elogin_layout_horizontal, null);
        }else {
             view = LayoutInflater.from(context).inflate(R.layout.dialog_elogin_layout, null);
        }

        setContentView(view);

        // With isPersistent true, neither an outside touch nor the back key can close the dialog,
        // so only the two buttons end it.
        this.setCanceledOnTouchOutside(!isPersistent);
        this.setCancelable(!isPersistent); // 点击返回键，禁止关闭对话框
        if (this.getWindow() != null) {
            // An empty BitmapDrawable replaces the default window background, so only the inflated
            // layout's own drawing is visible.
            this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        setupViews(view);
    }

    public final void setupViews(View view) {
        CommonTextView cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);

        CommonTextView confirm = view.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);


        CommonTextView tvDesc = view.findViewById(R.id.tv_privacy_desc);

        String userProtocol = AppContext.getApplication().getString(R.string.user_agreement);
        String userProtocolUrl = AppConfig.userAgreementUrl;
        String privacyProtocol = AppContext.getApplication().getString(R.string.privacy_agreement);
        String privacyProtocolUrl = AppConfig.privacyPolicyUrl;
        // The two agreement names are formatted into login_privacy_desc, and the same strings
        // become each bean's content below. This means the text passed to buildPrivacyLinks
        // contains the content of every bean in the list.
        String desc =AppContext.getApplication().getString(R.string.login_privacy_desc,
                userProtocol, privacyProtocol);

        List<PrivacyContentBean> urls = new ArrayList<>();

        PrivacyContentBean protocolBean = new PrivacyContentBean();
        protocolBean.setContent(userProtocol);
        protocolBean.setLink(userProtocolUrl);
        protocolBean.setWeb_title(userProtocol);
        urls.add(protocolBean);

        PrivacyContentBean privacyBean = new PrivacyContentBean();
        privacyBean.setContent(privacyProtocol);
        privacyBean.setLink(privacyProtocolUrl);
        privacyBean.setWeb_title(privacyProtocol);
        urls.add(privacyBean);

        CharSequence descString = SpannableUtils.buildPrivacyLinks(
                AppContext.getApplication(),
                desc,
                10,
                urls,
                false
        );

        tvDesc.setText(descString);
        // LinkMovementMethod lets clickable spans in the text react to taps; without it the spans
        // are drawn but ignore touches.
        tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setConfirmCallback(ConfirmCallback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The isShowing guard makes repeated dismiss calls harmless, as when onClick dismisses a
        // dialog that was already closed elsewhere.
        if (this.isShowing()) {
            super.dismiss();
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
                break;
            case R.id.btn_confirm:
                // When Utility.isFastClick() returns true, the confirm tap is ignored and the dialog stays
                // open.
                if (Utility.isFastClick()) {
                    return;
                }

                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        // Skips showing when there is no context, the Activity is finishing or the dialog is
        // already visible. This avoids adding a window to a dying Activity and avoids a second
        // show call.
        if (context == null || ((Activity) context).isFinishing() || isShowing()) {
            return;
        }
        super.show();
    }
}
