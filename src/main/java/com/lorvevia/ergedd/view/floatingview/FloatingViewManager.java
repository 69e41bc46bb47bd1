/*
 * A process-wide singleton that owns at most one floating panel and places it into an activity's
 * content FrameLayout. The parent is held through a weak reference, so the manager does not keep
 * an activity's layout alive. Two orders of calls work: attachTo can record a parent before any
 * panel exists, and a later showFloatingView then builds the panel and adds it there; or, when the
 * panel already exists, attachTo moves it into the new parent. removeFloatingView drops the panel
 * on the main thread, and the next show builds a fresh one.
 */
package com.lorvevia.ergedd.view.floatingview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;

import java.lang.ref.WeakReference;

public class FloatingViewManager {

    public FloatingMagnetView floatingView;
    /**
     * Holds a FrameLayout, as the cast in getParentLayout assumes; the referent can be collected
     * at any time, and getParentLayout then returns null.
     */
    public WeakReference parentRef;
    public ViewGroup.LayoutParams layoutParams;
    /**
     * volatile so a thread that sees a non-null instance in getInstance also sees it fully
     * constructed.
     */
    public static volatile FloatingViewManager instance;

    public FloatingViewManager() {
        this.layoutParams = createLayoutParams();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static FloatingViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatingViewManager.class) {
                if (instance == null) {
                    instance = new FloatingViewManager();
                }
            }
        }
        return instance;
    }

    public FloatingViewManager showFloatingView(String content, boolean showCloseIcon, String advertLogo) {
        createFloatingView(content, showCloseIcon, advertLogo);
        return this;
    }

    /**
     * Silently does nothing when no parent is recorded or it has been collected; the panel then
     * exists unshown until attachTo adds it.
     */
    public final void addToParent(View child) {
        if (getParentLayout() == null) {
            return;
        }
        getParentLayout().addView(child);
    }

    public FloatingViewManager attachTo(Activity activity) {
        FrameLayout parent = findContentLayout(activity);
        return attachToLayout(parent);
    }

    /**
     * With no panel yet, or a null parent, only the parent is recorded, so a later
     * createFloatingView can add the panel to it.
     */
    public FloatingViewManager attachToLayout(FrameLayout parent) {
        if (parent == null || floatingView == null) {
            parentRef = new WeakReference<>(parent);
            return this;
        }
        // Re-adding a view to its current parent would throw, so this case returns early.
        if (floatingView.getParent() == parent) {
            return this;
        }
        // A view can have only one parent, so it is taken out of the old activity's layout before
        // being added here.
        if (floatingView.getParent() != null) {
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);
        }
        parentRef = new WeakReference<>(parent);
        parent.addView(floatingView);
        return this;
    }

    public FloatingViewManager detachFrom(Activity activity) {
        FrameLayout parent = findContentLayout(activity);
        return detachFromLayout(parent);
    }

    /**
     * The reference is cleared only when it points to this same parent, so detaching from some
     * other activity keeps the current parent.
     */
    public FloatingViewManager detachFromLayout(FrameLayout parent) {
        if (floatingView != null && parent != null && ViewCompat.isAttachedToWindow(floatingView)) {
            parent.removeView(floatingView);
        }
        if (getParentLayout() == parent) {
            parentRef = null;
        }
        return this;
    }

    /**
     * Holds this instance's lock, and returns early when a panel exists, so a second call's
     * content and flags are ignored until removeFloatingView has run.
     */
    public final void createFloatingView(String content, boolean showCloseIcon, String advertLogo) {
        synchronized (this) {
            if (floatingView != null) {
                return;
            }
            // Built with the application context, so the panel does not hold on to whichever
            // activity shows it.
            EnFloatingView img = new EnFloatingView(AppContext.getApplication(), R.layout.view_float_deeplink);
            img.setCloseListener(new EnFloatingView.CloseListener() {
                @Override
                public void onClose() {
                    FloatingViewManager.this.removeFloatingView();
                }
            });
            img.setContent(content);
            img.setCloseImage(showCloseIcon);
            // Only a non-empty advertLogo containing the substring checked here selects the logo,
            // the alternate background and the return image; null or empty values take the plain
            // look.
            if (!TextUtils.isEmpty(advertLogo) && advertLogo.contains("kuaishou")) {
                img.setKsLogo(true);
                img.setLayoutBackground(R.drawable.app_ks_float_back);
                img.setReturnImage(true);
            } else {
                img.setKsLogo(false);
                img.setLayoutBackground(R.drawable.app_float_back);
                img.setReturnImage(false);
            }
            floatingView = img;
            // Every panel gets the same params object, built once in the constructor.
            img.setLayoutParams(layoutParams);
            addToParent(floatingView);
        }
    }

    /**
     * Returns the decor view's android.R.id.content layout; null for a null activity, and null
     * with a printed stack trace if the lookup throws.
     */
    public final FrameLayout findContentLayout(Activity activity) {
        if (activity == null) {
            return null;
        }
        try {
            return activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final FrameLayout getParentLayout() {
        return (parentRef == null) ? null : (FrameLayout) parentRef.get();
    }

    /**
     * Places the panel at the top-left with a 600-pixel top margin (setMargins takes pixels); the
     * right and bottom margins keep their defaults.
     */
    public final FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.setMargins(0, 600, layoutParams.rightMargin, layoutParams.bottomMargin);
        return layoutParams;
    }

    /**
     * Has an effect only when a panel exists, so it must follow showFloatingView; a panel rebuilt
     * later does not get the listener.
     */
    public FloatingViewManager setMagnetViewListener(MagnetViewListener magnetViewListener) {
        if (floatingView != null) {
            floatingView.setMagnetViewListener(magnetViewListener);
        }
        return this;
    }

    /**
     * The removal is posted to the main looper, so it can be called from any thread, but it has
     * not happened yet when this returns.
     */
    public FloatingViewManager removeFloatingView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (floatingView == null) {
                    return;
                }
                if (ViewCompat.isAttachedToWindow(floatingView) && getParentLayout() != null) {
                    getParentLayout().removeView(floatingView);
                }
                // The field is cleared even when the panel was not attached, so the next
                // showFloatingView builds a new one.
                floatingView = null;
            }
        });
        return this;
    }
}
