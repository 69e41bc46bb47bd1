/*
 * Shows a yes/no dialog whose message falls back to the string resource dlna_exit_text when empty.
 * The constructors store the context and optional message, then build the views. Both buttons
 * dismiss the dialog, and only OK then forwards the click to the listener given to
 * setOkClickListener. show will not open it over a finishing Activity or a second time.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvevia.ergedd.R;

public class DlnaExitDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public TextView messageView;
    public Button okButton;
    public Button cancelButton;

    public View.OnClickListener okListener;
    public String message = "";

    public DlnaExitDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public DlnaExitDialog(Context context, String message) {
        super(context);
        this.context = context;
        // The message must be stored before initViews runs, because initViews reads it to choose
        // between the given text and the default string.
        this.message = message;
        initViews();
    }

    /**
     * Called from both constructors. It needs the field message set first, and it must run before
     * setMessage, which uses messageView.
     */
    public final void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_exit_dlna);
        // Tapping outside the dialog closes it without calling okListener.
        this.setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        messageView = (TextView) findViewById(R.id.dialog_message);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Both null and "" count as empty here, so new DlnaExitDialog(ctx, null) shows the default
        // text.
        if (TextUtils.isEmpty(message)) {
            messageView.setText(context.getResources().getString(R.string.dlna_exit_text));
        } else {
            messageView.setText(message);
        }
    }


    /**
     * Only valid after construction, since messageView is set in initViews. An empty or null value
     * restores the default text.
     */
    public void setMessage(String message) {
        this.message = message;
        if (TextUtils.isEmpty(message)) {
            messageView.setText(context.getResources().getString(R.string.dlna_exit_text));
        } else {
            messageView.setText(message);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_cancel:
                dismiss();
                break;
            case R.id.button_ok:
                // The dialog is dismissed before okListener runs, so the listener sees it already
                // closed.
                dismiss();
                if (okListener != null) {
                    okListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    public void setOkClickListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public void show() {
        // The context is cast to Activity, so it must be one. A finishing Activity, or a dialog
        // that is already showing, makes this call do nothing.
        if (context != null && !((Activity) context).isFinishing()) {
            if (!isShowing()) {
                super.show();
            }
        }
    }


}
