/*
 * Shows toasts through the utilcode ToastUtils library: dark text toasts, centred or at the
 * default position, plus a custom-layout hint toast. Each variant catches exceptions, so a toast
 * failure does not reach the caller. The aliases at the end delegate to show(String), show(int) or
 * showHintToast. The string aliases therefore skip null or empty text, while the resource aliases
 * pass the id straight through.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

/**
 * 信息提示封装
 */
public abstract class ToastUtil {


    /**
     * 展示toast
     */
    public static void showCenterToastRes(int textResId) {
        try {
            // make() returns a new configuration per call, so the gravity and dark mode set here
            // do not carry over to other toasts.
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(textResId);
        } catch (Exception e) {
        }
    }


    /**
     * 展示toast
     */
    public static void showCenterToast(String msg) {
        // Unlike the variants that check for empty text first, this passes null or empty text
        // straight to the library.
        try {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(msg);
        } catch (Exception e) {
        }
    }

    /**
     * @param ctx   上下文
     * @param msg   提示信息
     */
    public static void showHintToast(Context ctx, String msg, int level) {
        try {
            // Inflating with the application Context ties the view to the application, not to the
            // caller's Activity.
            Context application = ctx.getApplicationContext();
            LayoutInflater inflater = (LayoutInflater)
                    application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int resId;

            // Large screens get the horizontal layout. Both layouts must contain image_hint and a
            // CommonTextView with id text_hint, or the lookup or cast throws and the catch shows
            // nothing.
            if (DeviceUtils.isLargeScreen(ctx)) {
                resId = R.layout.toast_hint_horizontal;
            } else {
                resId = R.layout.toast_hint;
            }
            View view = inflater.inflate(resId,
                    null, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image_hint);
            TextView textView = (CommonTextView) view.findViewById(R.id.text_hint);
            textView.setGravity(Gravity.CENTER);
            textView.setText(msg);
            ToastUtils utils = new ToastUtils();
            // A transparent background leaves the look to the inflated layout. level 1 selects the
            // long duration, and any other value the short one.
            utils.setBgResource(R.color.transparent);
            utils.setGravity(Gravity.CENTER, 0, 0);
            utils.setDurationIsLong(level == 1);
            utils.show(view);
        } catch (Throwable tr) {
        }
    }

    /**
     * Uses the library's default position, not the centre.
     */
    public static void showToastRes(int textResId) {
        try {
            ToastUtils.make().setMode("dark").show(textResId);
        } catch (Exception e) {
        }
    }


    public static void showToastIfNotEmpty(String textNotEmpty) {
        if (TextUtils.isEmpty(textNotEmpty)) {
            return;
        }
        try {
            ToastUtils.make().setMode("dark").show(textNotEmpty);
        } catch (Exception e) {
        }
    }

    public static void showCenterToastMsg(String msg) {
        try {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(msg);
        } catch (Exception e) {
        }
    }

    public static void showCenterToastResSafe(int textResId) {
        try {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(textResId);
        } catch (Exception e) {
        }
    }

    /**
     * 显示居中非空toast
     */
    public static void showNonEmptyCenterToast(String textNotEmpty) {
        if (TextUtils.isEmpty(textNotEmpty)) {
            return;
        }
        try {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(textNotEmpty);
        } catch (Exception e) {
        }
    }

    /**
     * 显示居中资源toast
     */
    public static void showCenterToastResOnce(int textResId) {
        try {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(textResId);
        } catch (Exception e) {
        }
    }

    public static void showNonEmptyCenterToastMsg(String textNotEmpty) {
        if (TextUtils.isEmpty(textNotEmpty)) {
            return;
        }
        try {
            ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
                    .setMode("dark").show(textNotEmpty);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the message in the centre; null or empty shows nothing. The other message names below
     * call this one.
     */
    public static void show(String msg) {
        showNonEmptyCenterToast(msg);
    }

    /**
     * Shows the string resource in the centre. The other resource names below call this one.
     */
    public static void show(int textResId) {
        showCenterToastRes(textResId);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showText(String msg) {
        show(msg);
    }

    public static void showTextToast(String msg) {
        show(msg);
    }

    public static void showToastMsg(String msg) {
        show(msg);
    }

    public static void showNonEmptyToast(String msg) {
        show(msg);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(int textResId) {
        show(textResId);
    }

    public static void showResource(int textResId) {
        show(textResId);
    }

    public static void showResToast(int textResId) {
        show(textResId);
    }

    public static void showShortToast(int textResId) {
        show(textResId);
    }

    /**
     * The only alias taking a Context and a level; it forwards to the custom-layout hint toast
     * rather than a plain text toast.
     */
    public static void showToast(Context ctx, String msg, int level) {
        showHintToast(ctx, msg, level);
    }
}
