package com.lorvevia.ergedd.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades views in and out.
 */
public abstract class ViewAnimUtils {

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void fadeIn(View view, long duration) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(null);
    }

    /**
     * Fades the view out; the listener decides what happens to it at the end.
     */
    public static void fadeOut(View view, long duration, Animator.AnimatorListener listener) {
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setListener(listener);
    }

    public static void animateOut(View view, long duration, Animator.AnimatorListener listener) {
        fadeOut(view, duration, listener);
    }

    public static void show(View view, long duration) {
        fadeIn(view, duration);
    }

    /**
     * Fades the view out and then hides it.
     */
    public static void hide(final View view, long duration) {
        fadeOut(view, duration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }
}
