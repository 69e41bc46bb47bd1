/*
 * Draws the image through a circular clip. Each onDraw rebuilds a circle path from the current
 * size and padding, clips the canvas to it, lets the normal image drawing run inside the clip,
 * then restores the canvas.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose content is cut to the largest circle centred in its padded area.
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Reset and refilled on every draw, so one Path is reused instead of a new one per frame.
     */
    public final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 100x60 view with 10 px padding on each side has an 80x40 area, giving a
        // circle centred at (50, 30) with radius 20.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        clipPath.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2,
                Math.min(width, height) / 2, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the clip from applying to whatever the
        // canvas draws next.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
