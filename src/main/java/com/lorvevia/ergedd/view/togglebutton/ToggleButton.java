/*
 * Keeps an on/off state and a spot position and draws both. setToggle sets the state at once, then
 * either jumps spotFraction to 0 or 1 or animates it there over 200 ms, redrawing each frame.
 * onDraw blends the track colour by spotFraction and places the spot by the same fraction, so
 * colour and position move together. A new setToggle cancels any running animation and starts from
 * wherever the spot is.
 */
package com.lorvevia.ergedd.view.togglebutton;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track with a round spot that slides to the right when on. A tap flips
 * it and tells the OnToggleChanged listener; a caller that sets its own click listener replaces
 * that and flips it with setToggleOn / setToggleOff. The setters never call the listener.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public static final long ANIMATION_DURATION = 200;

    public int onColor = 0xFF4CD964;
    public int offColor = 0xFFDADBDA;
    public int spotColor = 0xFFFFFFFF;

    /**
     * Set before any animation runs, so getToggleOn reports the new state at once.
     */
    public boolean toggleOn;
    /** Spot position, 0 at the left (off) to 1 at the right (on). */
    public float spotFraction;
    /**
     * The running animation, or null. Its end listener clears it, and cancel also reaches
     * onAnimationEnd.
     */
    public ValueAnimator animator;
    public OnToggleChanged listener;

    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This default listener is what makes a tap call toggle. setOnClickListener from a caller
        // removes it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean getToggleOn() {
        return toggleOn;
    }

    /**
     * Flips the state with animation and tells the listener.
     */
    public void toggle() {
        setToggle(!toggleOn, true);
        if (listener != null) {
            // The listener gets the new state right after the animation has started, not when it
            // ends.
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        setToggle(true, true);
    }

    public void setToggleOff() {
        setToggle(false, true);
    }

    /**
     * Passing animate false jumps the spot straight to its end, for example when restoring a saved
     * state.
     */
    public void setToggleState(boolean on, boolean animate) {
        setToggle(on, animate);
    }

    public void setToggle(boolean on, boolean animate) {
        toggleOn = on;
        if (animator != null) {
            animator.cancel();
        }
        float target = on ? 1f : 0f;
        if (!animate) {
            spotFraction = target;
            invalidate();
            return;
        }
        // Starting from the current spotFraction, not from 0 or 1, lets a reversal at 0.4 run back
        // from 0.4 without a jump.
        animator = ValueAnimator.ofFloat(spotFraction, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spotFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new NullSafeAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Half the inner height as corner radius makes both track ends semicircles.
        float radius = height / 2;
        rect.set(left, top, left + width, top + height);
        // At spotFraction 0.5 the track shows an even mix of offColor and onColor.
        paint.setColor((int) colorEvaluator.evaluate(spotFraction, offColor, onColor));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // With a height of 48, the radius is 24 and the inset 4, so the spot's radius is 20.
        float inset = height / 12;
        // The spot's centre moves from left + radius to left + width − radius: with width 96 and
        // height 48, from left + 24 to left + 72.
        float spotX = left + radius + (width - height) * spotFraction;
        paint.setColor(spotColor);
        canvas.drawCircle(spotX, top + radius, radius - inset, paint);
    }
}
