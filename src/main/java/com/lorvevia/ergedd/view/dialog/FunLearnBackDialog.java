/*
 * Shows a back-navigation dialog built from three image resources: a title and two tappable
 * images. The caller's ActionListener is told which image was tapped and when the dialog closes.
 * The constructor stores the resource IDs, inflates the layout and lets ButterKnife fill the three
 * view fields through FunLearnBackDialog_ViewBinding; setupViews then applies the images and click
 * handlers. Each image tap dismisses first and then calls the listener. The registered dismiss
 * listener also calls onDismiss, so a tap leads to both callbacks. Every callback is skipped
 * unless the context is an Activity that is not finishing.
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
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class FunLearnBackDialog extends Dialog {
    @BindView(R.id.funlearn_dialog_title)
    ImageView titleView;
    @BindView(R.id.funlearn_dialog_left)
    ImageView leftView;
    @BindView(R.id.funlearn_dialog_right)
    ImageView rightView;

    public int titleResId;
    public int leftResId;
    public int rightResId;
    public ActionListener listener;
    public Context context;


    public interface ActionListener {
        void onLeftClick();

        void onRightClick();

        void onDismiss();
    }

    public FunLearnBackDialog(Context context, int title, int left, int right, final ActionListener listener) {
        super(context);
        this.context = context;
        titleResId = title;
        leftResId = left;
        rightResId = right;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_funlearn_back_layout, null);
        setContentView(view);

        // Must follow setContentView, because ButterKnife looks the views up in the dialog's
        // window; setupViews below relies on the fields this fills.
        ButterKnife.bind(this);

        // Outside touches are ignored while the back key still closes the dialog (set below); both
        // routes end in the dismiss listener.
        this.setCanceledOnTouchOutside(false);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The instanceof test also covers a null context, so no callback reaches a missing
                // or finishing Activity.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        this.setCancelable(true); // 点击返回键，关闭对话框
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        setupViews();
    }

    public final void setupViews() {
        titleView.setImageResource(titleResId);

        leftView.setImageResource(leftResId);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the Activity check, so the dialog closes even when the
                // callback is skipped.
                dismiss();
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        rightView.setImageResource(rightResId);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
