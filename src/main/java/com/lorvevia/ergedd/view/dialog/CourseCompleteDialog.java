/*
 * A dialog that cannot be cancelled, shown when a course is finished, with relearn and next
 * buttons. The constructor inflates the layout, binds the views, turns off the back key and
 * outside touches, and wires both buttons. Each button dismisses the dialog, then calls onRelearn
 * or onNext, but only when the context is an Activity that is not finishing. show does nothing
 * unless the context is such an Activity and the dialog is not already showing.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class CourseCompleteDialog extends Dialog {

    @BindView(R.id.coursecomplete_relearn)
    ImageView relearnView;
    @BindView(R.id.coursecomplete_next)
    ImageView nextView;

    public Context context;
    public CourseCompleteDialog.CourseCompleteListener listener;

    public CourseCompleteDialog(Context context, CourseCompleteDialog.CourseCompleteListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_course_complete_layout, null));
        ButterKnife.bind(this);

        setCanceledOnTouchOutside(false);
        // The back key cannot close the dialog, so only the two buttons can.
        setCancelable(false);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }

        setupButtons();
    }

    public final void setupButtons() {
        relearnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog closes even when no callback fires.
                dismiss();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onRelearn();
                    }
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onNext();
                    }
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // Repeated or early dismiss calls do nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // If the context is not an Activity, show does nothing at all.
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
            // Guards against showing the same dialog twice.
            if (!isShowing()) {
                super.show();
            }
        }

    }

    public interface CourseCompleteListener {
        void onRelearn();

        void onNext();
    }
}
