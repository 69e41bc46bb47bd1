/*
 * Upgrade prompt dialog with optional forced mode. In forced mode the dialog cannot be closed by
 * the back key or by an outside tap, and the cancel button gets a different label. The confirmed
 * flag, set by the button handlers, decides in dismiss whether the cancel listener is called. show
 * logs a tracking event each time the dialog actually opens.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.track.TrackSdk;

public class UpgradeDialog extends Dialog {

    @BindView(R.id.dialog_title)
    CommonTextView titleText;

    @BindView(R.id.dialog_message)
    CommonTextView message;

    @BindView(R.id.button_cancel)
    CommonTextView cancelBtn;

    @BindView(R.id.button_ok)
    CommonTextView confirmBtn;

    public final Context context;
    /**
     * When true, the back key and outside taps are blocked, and a confirmed dismissal skips the
     * cancel listener.
     */
    public boolean forced;

    public View.OnClickListener okClickListener;
    public View.OnClickListener cancelClickListener;

    /**
     * Set by onOkClick and onCancelClick just before they call dismiss, and read by dismiss.
     */
    public boolean confirmed = false;
    /**
     * Sent as text in the show tracking event, for example 2 becomes "2".
     */
    public int upgradeType = 0;

    public UpgradeDialog(Context context, boolean forcedUpgrade, int upgradeType) {
        super(context);

        this.context = context;
        this.forced = forcedUpgrade;
        this.upgradeType = upgradeType;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_upgrade);
        // Outside taps close only an unforced dialog.
        this.setCanceledOnTouchOutside(!forced);

        Window window = this.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new BitmapDrawable());
        }
        // Must come after setContentView, because binding looks the views up in the content that
        // was just set.
        ButterKnife.bind(this);

        if (forced) {
            this.cancelBtn.setText(R.string.update_app_force_cancel);
        } else {
            this.cancelBtn.setText(R.string.cancel);
        }
    }

    public void setMessage(String msg) {
        this.message.setText(msg);
    }

    /**
     * A null or empty title falls back to update_app_warn_title.
     */
    public void setTitleText(String titleText) {
        String showTitleText = titleText;
        if (TextUtils.isEmpty(titleText))
            showTitleText = context.getString(R.string.update_app_warn_title);

        this.titleText.setText(showTitleText);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The cancel listener runs on every dismissal except one that is both forced and
        // confirmed. Outside taps, dismiss calls from code and cancel taps all reach it, and
        // getCurrentFocus may hand it a null view.
        if (forced && confirmed) {
            return;
        }
        if (cancelClickListener != null) {
            cancelClickListener.onClick(getCurrentFocus());
        }
    }

    @OnClick(R.id.button_cancel)
    public void onCancelClick(View view) {
        Utility.onViewClick(view);
        confirmed = false;
        dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consuming the key press stops the back key from closing a forced dialog. Unforced
            // dialogs pass it on to Dialog's default handling.
            if (forced) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.button_ok)
    public void onOkClick(View view) {
        Utility.onViewClick(view);
        // confirmed must be set before dismiss, because dismiss reads it to decide whether to call
        // the cancel listener.
        confirmed = true;
        dismiss();
        if (okClickListener != null) {
            okClickListener.onClick(view);
        }
    }

    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setmCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void show() {
        // The context is cast to Activity, so it must be one. Nothing is tracked or shown while
        // the Activity is finishing or the dialog is already open.
        if (this.context != null && !((Activity) this.context).isFinishing()) {
            if (!this.isShowing()) {
                TrackSdk.onEvent("app", "upgrade", upgradeType + "", "show", null);
                super.show();
            }
        }
    }

}
