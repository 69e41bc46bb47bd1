/*
 * Shows a permission request dialog with cancel and confirm buttons and reports the choice through
 * PermissionCallback. The two-argument constructor inflates dialog_permission_layout, and the
 * three-argument one inflates dialog_permission_camera_layout. Both then apply the persistence
 * flag and call setupViews, so each layout must contain btn_cancel and btn_confirm. onClick calls
 * the callback, if one is set, before dismissing. show casts the context to Activity, so callers
 * must pass an Activity.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;

/**
 * app 权限申请对话框
 */
public class PermissionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public String tag = "elogin.dialog";

    public Context context;
    public PermissionCallback listener;

    public interface PermissionCallback {
        void onConfirm();

        void cancel();
    }

    public PermissionDialog(Context context, boolean isPersistent) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_layout, null);


        setContentView(view);

        // A persistent dialog ignores outside touches and the back key, leaving the buttons as the
        // only way to close it.
        this.setCanceledOnTouchOutside(!isPersistent);
        this.setCancelable(!isPersistent); // 点击返回键，禁止关闭对话框
        if (this.getWindow() != null) {
            // An empty BitmapDrawable replaces the default window background, so only the layout's
            // own background shows.
            this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        setupViews(view);
    }

    public final void setupViews(View view) {
        CommonTextView cancel = view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(this);

        CommonTextView confirm = view.findViewById(R.id.btn_confirm);
        confirm.setOnClickListener(this);
    }


    public PermissionDialog(Context context, boolean isPersistent, String desc) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission_camera_layout, null);
        setContentView(view);

        this.setCanceledOnTouchOutside(!isPersistent);
        this.setCancelable(!isPersistent); // 点击返回键，禁止关闭对话框
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        setupViews(view);
    }

    public void setCallback(PermissionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Guarded by isShowing, so closing an already closed dialog does nothing.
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
                // The listener is optional; without one, the cancel tap just closes the dialog.
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
                break;
            case R.id.btn_confirm:
                // When Utility.isFastClick() returns true, the confirm tap is dropped and the dialog stays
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
        // Skips a null context, a finishing Activity and a dialog that is already visible.
        if (context == null || ((Activity) context).isFinishing() || isShowing()) {
            return;
        }
        super.show();
    }
}
