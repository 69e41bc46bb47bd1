/*
 * A bottom-anchored compliance prompt with an agree button and a cancel icon. Back presses and
 * outside touches cannot close it. newInstance stores an isVideoAIWatch flag in the arguments.
 * onCreateView calls configureWindow, which reads that flag to size and style the window, and then
 * inflates the layout. onViewCreated wires the buttons through bindViews. Each button first asks
 * the dialog to dismiss and then calls the optional listener set by setmOkListener or
 * setmCancelListener.
 */
package com.lorvevia.ergedd.view.dialog;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;

public class ChatComplianceDialog extends BaseDialogFragment {

    /**
     * Optional; when it is null, agree only dismisses.
     */
    public View.OnClickListener okListener = null;
    public View.OnClickListener cancelListener = null;


    public static ChatComplianceDialog newInstance(boolean isVideoAiWatch) {
        Bundle bundle = new Bundle();
        // configureWindow reads this key from the arguments, so instances are expected to come
        // from newInstance.
        bundle.putBoolean("isVideoAIWatch", isVideoAiWatch);
        ChatComplianceDialog dialog = new ChatComplianceDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation; the DialogFragment has already created its dialog, so getDialog
        // and its window are available here.
        configureWindow();
        // Makes the base onKey consume back presses.
        setBackCancelable(false);
        View view = inflater.inflate(R.layout.dialog_chat_compliance, container, false);
        return view;
    }

    public final void configureWindow() {
        boolean isVideoAIWatch = getArguments().getBoolean("isVideoAIWatch");
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.CacheClearDialogAnimStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // On tablets, or in video-AI-watch mode, the dialog is 360dp wide and 58.6% of the screen
        // height, with a 280dp floor. For example, a 400px screen gives 234px, which is below the
        // floor, so 280dp is used instead.
        if (DeviceUtils.isTabletOrEnabled(AppContext.getApplication()) || isVideoAIWatch) {
            params.width = Utility.dp2px(360);
            int height = (int) (DisplayUtils.getDefaultScreenHeight() * 0.586);
            params.height = height < Utility.dp2px(280) ? Utility.dp2px(280) : height;
        } else {
            // -1 is MATCH_PARENT. On phones the sheet spans the full width at 35.9% of the screen
            // height; a 2000px screen gives 718px.
            params.width = -1;
            params.height = (int) (DisplayUtils.getDefaultScreenHeight() * 0.359);
        }

        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // API 30 and above hide the navigation bar through WindowInsetsController. Older versions
        // use system UI flags, where immersive sticky lets the bar reappear briefly on a swipe.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            insetsController.hide(WindowInsets.Type.navigationBars());
        } else {
            final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onDestroy() {
        // Only delegates to super.
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }


    public final void bindViews(View view) {
        ImageView btnCancel = view.findViewById(R.id.button_cancel);
        ConstraintLayout btnAgree = view.findViewById(R.id.button_agree);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is requested before the listener runs, so callbacks cannot keep the
                // dialog open.
                dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(v);
            }
        });

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null)
                    okListener.onClick(v);
            }
        });

    }

    /**
     * Replaces any previous listener; the value is read at click time, so setting it after the
     * dialog is shown still works.
     */
    public void setmOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setmCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
