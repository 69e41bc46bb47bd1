/*
 * An overlay view whose onDraw paints its bitmap at the origin. While updateWithoutStop is on,
 * onDraw calls invalidate again, so the view redraws every frame until the flag is turned off.
 * initPaints prepares a red, 10 px, round-joined stroke paint and a DST_IN paint for drawing on
 * the canvas.
 */
package com.lorvevia.ergedd.ui.color.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

public class PaintingTopView extends View {
    public Paint strokePaint;
    public Paint clearPaint;
    public Bitmap bitmap;
    public Canvas canvas;

    public PaintingTopView(Context context) {
        super(context);
        initPaints();
    }

    public final void initPaints() {
        updateWithoutStop = false;
        clearPaint = new Paint();
        // DST_IN keeps destination pixels only where the source has alpha, multiplying them by the
        // source alpha.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        strokePaint = new Paint();
        strokePaint.setColor(0xFFFF0000);
        strokePaint.setStrokeWidth(10);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (bitmap != null ) {
                canvas.drawBitmap(bitmap, 0f, 0f, null);
                if (updateWithoutStop) {
                    invalidate();
                }
            }
        } catch (Exception e) {
        }
    }

    public boolean updateWithoutStop;
    /**
     * Turning the flag on starts the loop with a single invalidate; turning it off lets the next
     * onDraw end the loop.
     */
    public void setUpdateWithoutStop(boolean updateWithoutStop) {
        this.updateWithoutStop = updateWithoutStop;
        if (updateWithoutStop) {
            invalidate();
        }
    }

}
