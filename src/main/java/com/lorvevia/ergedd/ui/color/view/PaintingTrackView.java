/*
 * Shows a work's track layer. setPainting(id) decodes the track file and stretches it into a new
 * ARGB_8888 bitmap sized by the public width and height. setPainting(Bitmap) swaps in a given
 * bitmap, and both overloads post a redraw. onDraw copies the current bitmap at the origin.
 */
package com.lorvevia.ergedd.ui.color.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.View;

import com.lorvevia.ergedd.ui.color.util.WorkFileUtils;

public class PaintingTrackView extends View {
    public Bitmap bitmap;
    /**
     * Target size for setPainting(id): both values must be above zero, or that call returns
     * without changing the bitmap or redrawing.
     */
    public int width;
    public int height;

    public PaintingTrackView(Context context) {
        super(context);

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0f, 0f, null);
            }
        } catch (Exception e) {
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPainting(String id) {
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmapTmp = BitmapFactory.decodeFile(WorkFileUtils.getTrackFile(getContext(), id).getAbsolutePath());
        if (bitmapTmp != null) {
            // Each call makes a new bitmap; for example, with width 1080 and height 1920, a
            // 540x960 file is stretched 2x on both axes.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Rect src = new Rect(0, 0, bitmapTmp.getWidth(), bitmapTmp.getHeight());
            Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bitmapTmp, src, dst, paint);
        } else {
            // An absent or unreadable file still yields a blank, transparent bitmap of the target
            // size, so the view shows as cleared.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Unlike setPainting(id), this overload does no size check and no scaling; the bitmap is drawn
     * exactly as given.
     */
    public void setPainting(Bitmap bitmap) {
        this.bitmap = bitmap;
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }
}
