/*
 * Shows an exit confirmation dialog for a game screen with two text buttons whose labels the
 * caller can replace. The right button only closes the dialog. The left button calls
 * ExitCallback.onLeftClick, when a callback is set, and then closes the dialog. Construction also
 * switches the host Activity's status bar to a dark font through ImmersionBar, which affects the
 * Activity rather than the dialog.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;

/**
 * 游戏退出dialog
 */
public class GameExitDialog extends Dialog implements View.OnClickListener {
    public String tag = "game";

    public Activity activity;
    public ExitCallback listener;
    /**
     * Assigned from the layout in the constructor. The layout must hold tv_left_btn and
     * tv_right_btn, or setOnClickListener fails on a null view.
     */
    public final TextView leftButton;
    public final TextView rightButton;

    public interface ExitCallback {
        void onLeftClick();
    }

    public GameExitDialog(Activity context) {
        super(context);
        this.activity = context;
        ImmersionBar.with(activity).statusBarDarkFont(true).init();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_exit_game_web_diversion_layout, null);

        setContentView(view);

        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true); // 点击返回键，关闭对话框
        if (this.getWindow() != null) {
            // Color value 0 is fully transparent, so the default window frame is not drawn behind
            // the layout.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        leftButton = view.findViewById(R.id.tv_left_btn);
        leftButton.setOnClickListener(this);
        rightButton = view.findViewById(R.id.tv_right_btn);
        rightButton.setOnClickListener(this);

    }

    public void setRightButtonText(int resId){
        rightButton.setText(resId);
    }

    public void setLeftButtonText(int resId){
        leftButton.setText(resId);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void dismiss() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_btn:
                dismiss();
                break;
            case R.id.tv_left_btn:
                if (listener != null) {
                    listener.onLeftClick();
                }
                dismiss();
                break;
        }
    }

    public void setListener(ExitCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Refuses to show over a missing or finishing Activity and ignores repeat calls while the
        // dialog is already visible.
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        super.show();
    }
}
