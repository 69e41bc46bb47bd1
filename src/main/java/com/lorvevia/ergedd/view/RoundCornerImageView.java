/*
 * Image view that clips its whole drawing to a rounded rectangle covering the view bounds. The
 * corner radius is held in pixels (18 by default) and can be set in dp or in px.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundCornerImageView extends AppCompatImageView {

    public float radiusPx = 18;
    /**
     * The path and rect are reused on every draw rather than allocated each frame.
     */
    public Path path = new Path();
    public RectF rect = new RectF();

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final float dpToPx(float dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    @Override
    public void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radiusPx, radiusPx, Path.Direction.CW);
        // The clip is applied before super.onDraw, so the drawable is cut at the corners; the
        // background, drawn by View before onDraw, is not clipped.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    public void setRadiusDp(float dp) {
        // For example, 8 dp on a screen of density 2 gives 16 px. postInvalidate schedules a
        // redraw and can be called from any thread.
        radiusPx = dpToPx(dp, this.getResources());
        postInvalidate();
    }

    public void setRadiusPx(int radiusPx) {
        this.radiusPx = radiusPx;
        postInvalidate();
    }

}
