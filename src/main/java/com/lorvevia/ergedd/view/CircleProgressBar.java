/*
 * Draws a progress ring. The constructor sets up a round-capped white stroke about 3 dp wide,
 * setProgress clamps the value and requests a redraw, and onDraw sweeps an arc from the top whose
 * angle is proportional to progress.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from twelve o'clock as progress goes from 0 to 100.
 */
public class CircleProgressBar extends View {

    public static final int MAX = 100;

    /**
     * Stays within 0..MAX when set through setProgress; writing this public field directly skips
     * the clamp and the redraw.
     */
    public int progress;
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF ringRect = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        // 3 dp converted to pixels, e.g. 9 px at display density 3.
        ringPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.WHITE);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc's path, so insetting the oval by half the stroke width
        // keeps the whole ring inside the padded bounds instead of cut at the edges.
        float inset = ringPaint.getStrokeWidth() / 2;
        ringRect.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        // Starts at -90 degrees, the top; progress 25 sweeps 360 * 25 / 100 = 90 degrees, a
        // quarter ring ending at three o'clock.
        canvas.drawArc(ringRect, -90, 360f * progress / MAX, false, ringPaint);
    }
}
