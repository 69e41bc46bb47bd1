/*
 * A plain Dialog that shows a message with two labelled buttons, all taken from the constructor
 * arguments, for leaving a course. The constructor inflates the layout, binds the views with
 * ButterKnife, sets up dismiss handling and then fills in the texts and click handlers through
 * setupButtons. The caller then only calls show. Each button dismisses the dialog and then calls
 * its listener method. Any dismissal also calls onDismiss. All callbacks fire only when the
 * context is an Activity that is not finishing.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class CourseBackDialog extends Dialog {

    @BindView(R.id.coursedialog_message)
    TextView msgView;
    @BindView(R.id.coursedialog_left)
    TextView leftView;
    @BindView(R.id.coursedialog_right)
    TextView rightView;

    public Context context;
    public CourseBackDialog.CourseBackListener listener;
    public String message;
    public String leftText;
    public String rightText;

    /**
     * The context must be an Activity for any listener callback to fire.
     */
    public CourseBackDialog(Context context, String message, String leftText, String rightText, CourseBackDialog.CourseBackListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;

        // This must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_course_back_layout, null));
        // Runs after setContentView so that the bound views exist.
        ButterKnife.bind(this);

        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Skips the callback when the context is not an Activity or the Activity is
                // finishing, so a closing screen gets no callbacks.
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onDismiss();
                    }

                }
            }
        });
        // The back key cancels the dialog, which dismisses it and so also reaches onDismiss.
        setCancelable(true);

        if (getWindow() != null) {
            // A BitmapDrawable without a bitmap draws nothing, so only the layout's own background
            // shows.
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        setupButtons();
    }

    public final void setupButtons() {
        msgView.setText(message);
        leftView.setText(leftText);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button click also triggers the dismiss listener, so the listener receives both
                // onLeftClick and onDismiss.
                dismiss();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onLeftClick();
                    }
                }
            }
        });
        rightView.setText(rightText);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onRightClick();
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Calling dismiss on a dialog that is not showing does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Unlike CourseCompleteDialog.show, this does not check whether the Activity is finishing.
        super.show();
    }

    public interface CourseBackListener {
        void onLeftClick();

        void onRightClick();

        void onDismiss();
    }
}
