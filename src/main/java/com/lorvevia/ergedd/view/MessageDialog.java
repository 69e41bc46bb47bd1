/*
 * Shows a message dialog with a title, a message, an OK button and a cancel button. It can be
 * built directly or through Builder, which collects options in a string-keyed map and passes them
 * to the full constructor. Views are bound in show(), not in the constructors: show requests the
 * no-title feature once, shows the dialog, sets the content layout, applies the width, fills the
 * texts and wires both buttons. Each button dismisses the dialog first and then calls its own
 * listener.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class MessageDialog extends ProgressDialog {

    public Context context;
    public Window window;
    public WindowManager.LayoutParams layoutParams;
    public int layoutId = -1;
    public String title = null;
    public String message = null;
    public String okText;
    public String cancelText;
    public boolean showCancelButton = true;
    public int width = 0;
    /**
     * A second show() after a dismiss finds content already set, and requesting a feature at that
     * point throws, so the request is made only once.
     */
    private boolean windowFeatureRequested = false;
    /**
     * Defaults to true; Builder.create overwrites it, and show() applies it again on each showing.
     */
    private boolean touchOutsideCancel = true;
    public View.OnClickListener okListener = null;
    public View.OnClickListener cancelListener = null;

    /**
     * This constructor leaves window and layoutParams unset, so show() applies no width. It uses
     * dialog_content, because show() needs a layout with the dialog's views.
     */
    public MessageDialog(Context context) {
        super(context, R.style.ZZDialogDimEnabled);
        this.context = context;
        this.layoutId = R.layout.dialog_content;
    }

    public MessageDialog(Context context, String title, String message,
                         String okText, String cancelText, Boolean showCancelButton,
                         int layoutId,
                         View.OnClickListener okListener, View.OnClickListener cancelListener) {


        super(context, R.style.ZZDialogDimEnabled);
        this.title = title;
        this.message = message;
        this.layoutId = layoutId;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
        this.okText = okText;
        this.cancelText = cancelText;
        // showCancelButton is auto-unboxed, so a null Boolean throws a NullPointerException here.
        this.showCancelButton = showCancelButton;
        this.context = context;
        // window and layoutParams are set only in this constructor; show() needs both to apply the
        // width.
        this.window = getWindow();
        if (window != null) {
            this.layoutParams = window.getAttributes();
        }

        int screenWidth = DisplayUtils.getDefaultScreenWidth();
        int screenHeight = DisplayUtils.getDefaultScreenHeight();

        // The shorter screen side keeps the width usable in either orientation; on a 1080 by 1920
        // screen the width becomes 1080.
        int realWidth = Math.min(screenHeight, screenWidth);

        width = realWidth;
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {

        // context must be an Activity or this cast throws; while that Activity is finishing, the
        // dialog is not shown.
        if (context == null || (((Activity) context).isFinishing())) {
            return;
        }

        // Returning early while already showing keeps texts and button listeners from being bound
        // a second time.
        if (isShowing()) {
            return;
        }
        if (!windowFeatureRequested) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            windowFeatureRequested = true;
        }
        // Content is set after super.show(); the layout must contain dialog_title, dialog_message,
        // button_cancel and button_ok, which are looked up and used below.
        super.show();

        if (layoutId != -1) {
            setContentView(layoutId);
        }

        setCanceledOnTouchOutside(touchOutsideCancel);

        if (layoutParams != null && window != null) {
            layoutParams.width = width;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        TextView titleView = (CommonTextView) this.findViewById(R.id.dialog_title);
        TextView messageView = (CommonTextView) this.findViewById(R.id.dialog_message);

        // A null title, message or button text leaves the text defined in the layout.
        if (title != null) {
            titleView.setText(title);
        }

        if (message != null) {
            messageView.setText(message);
        }

        CommonButton cancelButton = (CommonButton) this.findViewById(R.id.button_cancel);

        if (showCancelButton) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }


        CommonButton okButton = (CommonButton) this.findViewById(R.id.button_ok);

        if (okText != null) {
            okButton.setText(okText);
        }

        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so it is closed even if the
                // listener throws.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
    }

    public static class Builder {
        /**
         * Maps fixed string keys to option values; create() casts each value back, so each key
         * must hold the type its setter stores.
         */
        public Map params = null;

        public Builder() {
            params = new HashMap();
            params.clear();
        }

        public Builder setMessage(String message) {
            params.put("MESSAGE", message);
            return this;
        }

        public Builder setOkMessage(String message) {
            params.put("OK_MESSAGE", message);
            return this;
        }

        public Builder setCancelMessage(String message) {
            params.put("CANCEL_MESSAGE", message);
            return this;
        }

        public Builder setTitle(String title) {
            params.put("TITLE", title);
            return this;
        }

        public Builder setOkListener(View.OnClickListener listener) {
            params.put("OK_LISTENER", listener);
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            params.put("CANCEL_LISTENER", listener);
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            params.put("LAYOUT_ID", layoutId);
            return this;
        }

        public Builder setTouchCancelOutside(Boolean touchCancelOutside) {
            params.put("TOUCH_CANCEL_OUTSIDE", touchCancelOutside);
            return this;
        }

        public MessageDialog create(Context context) {
            String message = (String) params.get("MESSAGE");
            String okMessage = (String) params.get("OK_MESSAGE");
            String cancelMessage = (String) params.get("CANCEL_MESSAGE");
            String title = (String) params.get("TITLE");
            View.OnClickListener okListener = (View.OnClickListener) params.get("OK_LISTENER");
            View.OnClickListener cancelListener = (View.OnClickListener) params.get("CANCEL_LISTENER");
            // setLayoutId must be called before create, since a missing LAYOUT_ID unboxes null and
            // throws.
            int layoutId = (int) params.get("LAYOUT_ID");
            Boolean touchCancelOutside = (Boolean) params.get("TOUCH_CANCEL_OUTSIDE");
            // No setter stores CANCEL_SHOW, so the cancel button is shown unless the public map
            // holds false under that key.
            Boolean cancelShow = (Boolean) params.get("CANCEL_SHOW");
            cancelShow = cancelShow != null ? cancelShow : true;
            MessageDialog messageDialog = new MessageDialog(context, title, message, okMessage, cancelMessage,
                    cancelShow, layoutId, okListener, cancelListener);
            // Outside-touch cancelling is on only for an explicit true; null or false turn it off,
            // unlike the field's default. The value is stored for show() and also applied now.
            messageDialog.touchOutsideCancel = touchCancelOutside != null && touchCancelOutside;
            if (touchCancelOutside != null && touchCancelOutside) {
                messageDialog.setCanceledOnTouchOutside(true);
            } else {
                messageDialog.setCanceledOnTouchOutside(false);
            }
            return messageDialog;
        }
    }
}
