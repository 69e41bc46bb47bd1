/*
 * Shows a reward dialog with no title and a transparent background, sized to the shorter screen
 * side and holding a cover image. Tapping the content area or the look button closes it, then
 * passes the dialog and 0 to an optional click listener. show and dismiss are guarded, so a
 * repeated call or a finishing Activity does nothing.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

public class SmallLessonRewardDialog extends Dialog {
    public final Context context;
    public final DialogInterface.OnClickListener clickListener;
    @BindView(R.id.reward_image)
    RoundedImageView imageView;
    @BindView(R.id.reward_content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.grown_plan_reward_look)
    CommonTextView lookBtn;
    public boolean rewardClaimed = false;

    public SmallLessonRewardDialog(Context context, String coverUrl, DialogInterface.OnClickListener clickListener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content must be set before ButterKnife.bind, because binding looks up the layout's
        // views.
        setContentView(R.layout.view_small_lesson_reward_dialog);

        ButterKnife.bind(this);
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        this.clickListener = clickListener;

        int defaultScreenWidth = DisplayUtils.getDefaultScreenWidth();
        int defaultScreenHeight = DisplayUtils.getDefaultScreenHeight();
        // Uses the shorter of the default screen width and height, so the dialog keeps one width
        // in portrait and in landscape.
        int dialogWidth = Math.min(defaultScreenHeight, defaultScreenWidth);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
        windowParams.width = dialogWidth;
        dialogWindow.setAttributes(windowParams);
        // This transparent resource replaces the BitmapDrawable background set earlier.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        loadImage(coverUrl);
    }

    public final void loadImage(String coverUrl) {
        // A null or empty URL leaves the image view as the layout shows it, with no placeholder
        // loaded.
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.loadImageWithPlaceholderRes(coverUrl, imageView, true, R.drawable.default_image_horizontal);
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing is skipped, so repeated taps or calls do
        // nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @OnClick({R.id.grown_plan_reward_look, R.id.reward_content_layout})
    public void rootClick(View view) {
        Utility.handleViewClick(view);
        int id = view.getId();
        // Both bound ids have the same effect: the dialog closes first, then the listener receives
        // this dialog with 0 as the which argument.
        if (id == R.id.grown_plan_reward_look || id == R.id.reward_content_layout) {
            dismiss();
            if (clickListener != null) {
                clickListener.onClick(this, 0);
            }
        }
    }

    /**
     * The cast assumes the constructor's context is an Activity; any other context type throws
     * ClassCastException here.
     */
    @Override
    public void show() {
        // only show while the hosting Activity is still alive
        if (context != null && !((Activity) context).isFinishing()) {
            if (isShowing()) {
                return;
            }
            super.show();
        }
    }
}
