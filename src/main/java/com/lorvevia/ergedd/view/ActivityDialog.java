/*
 * Shows a promotional popup image built from an ActivityDataBean. The constructor sizes the
 * window, makes its background transparent and hides the navigation bar, then calls bindData.
 * bindData sizes the image view and copies the bean's id, link and repeat flag into fields, and
 * show() later reads those fields. show() displays the dialog only when the repeat flag is set or
 * the stored preference value for the id is -1, and it records the id before showing. Tapping the
 * image logs a click, opens the link and dismisses. Any other dismiss logs a cancel, and every
 * dismiss resets the click flag and notifies the listener.
 */
package com.lorvevia.ergedd.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.ActivityDataBean;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.track.TrackSdk;

public class ActivityDialog extends Dialog {
    public final Context context;

    public final DialogInterface.OnDismissListener dismissListener;

    @BindView(R.id.close)
    ImageView closeView;

    @BindView(R.id.actvity_image)
    RoundedImageView imageView;

    /**
     * Empty until bindData runs; it is sent with every tracking event and is routed only when
     * non-empty.
     */
    public String link = "";

    public boolean everyBootstrapAlert = false;

    /**
     * Stays -1 until bindData copies the bean's id, which then keys the show-once check in show().
     */
    public int activityId = -1;

    /**
     * Set by rootClick so that its dismiss() skips the "cancel" event; dismiss() clears it again.
     */
    public boolean clicked = false;

    public ActivityDialog(Context context, ActivityDataBean data, DialogInterface.OnDismissListener dismissListener) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_activity_dialog);
        ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(false);

        if (getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new BitmapDrawable());
        }
        this.dismissListener = dismissListener;

        int screenWidth= DisplayUtils.getDefaultScreenWidth();
        int screenHeight = DisplayUtils.getDefaultScreenHeight();

        // The shorter screen side is used so the width is the same in either orientation, e.g.
        // 1080x2340 gives 1080.
        int do_width = Math.min(screenHeight, screenWidth);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = do_width;

        dialogWindow.setAttributes(lp);

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        // API 30+ hides the bar through WindowInsetsController. Older versions use system UI
        // flags, and IMMERSIVE_STICKY lets the bar hide again after a swipe reveals it.
        if (Build.VERSION.SDK_INT >= 30) {
            dialogWindow.getDecorView().getWindowInsetsController().hide(android.view.WindowInsets.Type.navigationBars());
        } else {
            View decorView = dialogWindow.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        bindData(data);
    }

    public final void bindData(ActivityDataBean data) {
        // Tablets size from the longer screen side and phones from the shorter.
        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);

        if (DeviceUtils.isTabletOrEnabled(context)) {
            screenWidth = Math.max(screenWidth, screenHeight);
        } else {
            screenWidth = Math.min(screenWidth, screenHeight);
        }

        // Subtracts two 14dp and two 36dp gutters. E.g. 1080px at density 3 gives 1080 - 84 - 216
        // = 780px wide, and 780 * 313 / 258 = 946px tall.
        int imageWidth = screenWidth - Utility.dp2px(14) * 2 - Utility.dp2px(36) * 2;
        if (DeviceUtils.isTabletOrEnabled(context)) {
            // On tablets a third of the longer side replaces the gutter calculation.
            imageWidth = screenWidth / 3;
        }
        // keep the image at a 258:313 aspect ratio
        int imageHeight = imageWidth * 313 / 258;
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        // The image sits below and left of the close button, and the -12dp top and right margins
        // pull it back under the button so the button overlaps its corner.
        params1.addRule(RelativeLayout.BELOW, closeView.getId());
        params1.addRule(RelativeLayout.LEFT_OF, closeView.getId());
        params1.setMargins(Utility.dp2px(36), Utility.dp2px(-12), Utility.dp2px(-12), Utility.dp2px(0));
        imageView.setLayoutParams(params1);

        activityId = data.getId();
        String image = data.getImage();
        link = data.getLink();
        everyBootstrapAlert = data.isEvery_bootstrap_alert();
        // With no image URL nothing is loaded and the view keeps whatever drawable the layout
        // gives it.
        if (!TextUtils.isEmpty(image)) {
            ImageLoader.loadImageWithPlaceholderRes(image, imageView, true, R.drawable.default_image_square);
        }
    }

    @OnClick(R.id.close)
    public void closeClick() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Only a showing dialog logs and notifies, so a repeated dismiss() neither logs twice nor
        // calls the listener twice.
        if (this.isShowing()) {
            if (!clicked) {
                TrackSdk.onEvent("function_click", "dialog_click", link, "cancel", TrackParams.instance.getLastView());
            }
            super.dismiss();
            // Reset so the next show of this same dialog starts as not clicked.
            clicked = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    @OnClick(R.id.actvity_image)
    public void rootClick() {
        // Must be set before dismiss() so that the tap is not also logged as a cancel.
        clicked = true;
        TrackSdk.onEvent("function_click", "dialog_click", link, "click", TrackParams.instance.getLastView());
        if (!TextUtils.isEmpty(link)) {
            UrlRouter.openUrl(link);
        }
        dismiss();

    }

    @Override
    public void show() {
        // The context is cast to Activity; nothing is shown once that activity is finishing.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (this.isShowing()) {
            return;
        }
        // A stored value of -1 or the repeat flag lets the dialog show. setActivityIdValue then
        // records the id, so a non-repeating dialog returns early on later calls.
        int storedValue = Preferences.getInstance(AppContext.getApplication()).getActivityIdValue(activityId);
        // show once per activity id unless it is meant to show on every start
        if (everyBootstrapAlert || storedValue == -1) {
            Preferences.getInstance(AppContext.getApplication()).setActivityIdValue(activityId);
        } else {
            return;
        }
        // The show event is always logged with "home" as the view, whatever screen hosts the
        // dialog.
        TrackSdk.onEvent("function_show", "dialog_show", link, null, "home");
        super.show();
    }
}
