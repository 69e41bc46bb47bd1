/*
 * Lets a floating view be dragged around its parent. A down event records the finger's screen
 * position and the view's position, a move beyond the touch slop switches to dragging, and while
 * dragging the view follows the finger with its vertical position kept inside the parent. On
 * release a drag ends with an animated slide to the nearer left or right edge, while a touch that
 * never became a drag is passed to onMagnetViewClick. Both touch methods share the down state, so
 * a drag can start over a child and is then intercepted from it.
 */
package com.lorvevia.ergedd.view.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Floating view that can be dragged around its parent. On release it slides to the nearer side
 * edge; a touch that did not move counts as a click and goes to the MagnetViewListener.
 */
public class FloatingMagnetView extends FrameLayout {

    public static final long MOVE_TO_EDGE_DURATION = 300;

    public MagnetViewListener magnetViewListener;
    public float downRawX;
    public float downRawY;
    public float downX;
    public float downY;
    public boolean dragging;
    /**
     * System distance in pixels a finger must move before a touch counts as a drag.
     */
    public int touchSlop;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setMagnetViewListener(MagnetViewListener magnetViewListener) {
        this.magnetViewListener = magnetViewListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Children keep their own clicks until the finger moves far enough to start a drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here too because a child may consume the down, and then onTouchEvent never
            // sees it.
            startTouch(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Returning true once past the slop takes the rest of the gesture from the child;
            // later moves reach onTouchEvent with dragging already set.
            return isDrag(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || isDrag(event)) {
                    // Raw screen coordinates don't shift as the view moves. Example: down at raw
                    // (200, 500) with the view at (40, 300), then the finger at (260, 480), puts
                    // the view at (100, 280).
                    setX(downX + event.getRawX() - downRawX);
                    setY(clampY(downY + event.getRawY() - downRawY));
                }
                break;
            case MotionEvent.ACTION_UP:
                // dragging still false means the finger never passed the slop, so the touch is a
                // click.
                if (dragging) {
                    moveToEdge();
                } else if (magnetViewListener != null) {
                    magnetViewListener.onMagnetViewClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports no click and only snaps a dragged view to an edge.
                if (dragging) {
                    moveToEdge();
                }
                break;
            default:
                break;
        }
        // True for every event so this view keeps the whole gesture once it has the down.
        return true;
    }

    public final void startTouch(MotionEvent event) {
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        downX = getX();
        downY = getY();
        dragging = false;
        // Stops a running edge slide, so a view caught mid-slide is dragged from where it is.
        animate().cancel();
    }

    public final boolean isDrag(MotionEvent event) {
        // Each axis is checked alone: with slop 8, a move of 6 px in both directions is not a
        // drag. Once set, dragging stays true until the next down.
        if (!dragging && (Math.abs(event.getRawX() - downRawX) > touchSlop || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
            dragging = true;
        }
        return dragging;
    }

    /**
     * Keeps the view inside its parent vertically.
     */
    public final float clampY(float y) {
        View parent = (View) getParent();
        if (parent == null) {
            return y;
        }
        // Example: parent 1000 px high and view 200 px high allow y in 0..800; 900 becomes 800 and
        // -50 becomes 0.
        return Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
    }

    public final void moveToEdge() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        // Compares the view's centre with the parent's: in a 1080 px parent, a 120 px view at x
        // 500 has its centre at 560, past 540, so it slides right to 960.
        boolean toLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float targetX = toLeft ? 0 : parent.getWidth() - getWidth();
        // Only x is animated; y keeps the clamped drag position.
        animate().x(targetX).setDuration(MOVE_TO_EDGE_DURATION).start();
    }
}
