/*
 * Shows the saved color layer of a work. setBitmap gives the view a bitmap and a Canvas drawing
 * into it. setPainting then clears that bitmap, stretches the work's color file onto it and posts
 * a redraw, and onDraw copies the bitmap to the screen at the origin. setPainting sets idle false
 * and painting true, and onDraw checks those flags together with finished before drawing.
 * setBitmap must be called before setPainting; otherwise setPainting only sets the flags.
 */
package com.lorvevia.ergedd.ui.color.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;

import com.lorvevia.ergedd.ui.color.util.WorkFileUtils;

import java.util.List;

public class PaintingMainView extends View {
    public int count;
    public Paint paint;
    public List dataList;
    public boolean idle = true;
    public Bitmap bitmap;
    public Canvas canvas;
    public boolean loaded = false;
    public boolean painting = false;
    public boolean eraserMode = false;
    public boolean finished = false;

    public PaintingMainView(Context context) {
        super(context);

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
            if (!idle && paint != null) {
                int bound = count + 1;
                if ((!painting || finished) && bound > 0) {
                    // always throws; the catch below swallows it and nothing is drawn
                    throw null;
                } else if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, 0f, 0f, null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Canvas needs a mutable bitmap, and an immutable one makes this constructor throw
     * IllegalStateException.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setPainting(String id) {
        idle = false;
        loaded = true;
        painting = true;
        // Without a canvas there is nothing to paint into, so no redraw is posted either.
        if (canvas == null) {
            return;
        }
        // CLEAR mode resets every pixel to transparent, so colors from an earlier work do not stay
        // under the new one.
        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        if (id != null) {
            // A missing or undecodable file gives null, which leaves the cleared canvas blank. A
            // decoded file is stretched to the canvas size; for example, 540x960 drawn onto
            // 1080x1920 doubles both axes.
            Bitmap bitmap = BitmapFactory.decodeFile(WorkFileUtils.getColorFile(getContext(), id).getAbsolutePath());
            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // The draw filter stays on this canvas, so later draws into it are also
                // anti-aliased and bitmap-filtered.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

}
