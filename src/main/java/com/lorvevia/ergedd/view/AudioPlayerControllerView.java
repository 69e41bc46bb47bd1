/*
 * Draws a circular play/pause control. It paints a full ring in outerColor, an arc in innerColor
 * whose sweep follows progress, and a centered play or pause bitmap chosen by the playing flag.
 * onMeasure forces a square size, applies the stroke widths to the paints and clears the cached
 * rectangles, so onDraw rebuilds them lazily for the new size. setPlaying and setProgress change
 * state and redraw through postInvalidate. Colors, progress and both icon resources can come from
 * XML attributes read in the constructor.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DisplayUtils;

public class AudioPlayerControllerView extends View {

    /**
     * Pixel widths converted from 3dp. They reach the paints only in onMeasure, because initPaints
     * does not set a stroke width.
     */
    public float outerStrokeWidth = DisplayUtils.dpToPx(3.0F);
    public float innerStrokeWidth = DisplayUtils.dpToPx(3.0F);

    public int outerColor = Color.argb(255, 255, 179, 55);
    public int innerColor = Color.argb(178, 255, 179, 55);

    public Paint outerPaint;
    public Paint innerPaint;

    public int viewWidth;
    public int viewHeight;

    public RectF outerRect;
    public RectF innerRect;
    public RectF pauseRect;
    public RectF playRect;

    public Bitmap playBitmap;
    public Bitmap pauseBitmap;

    public int playIconRes = R.drawable.icon_audio_bar_play;
    public int pauseIconRes = R.drawable.icon_audio_bar_pause;

    public int progress = 0;
    public boolean playing = false;


    public AudioPlayerControllerView(Context context) {
        this(context, null);
    }

    public AudioPlayerControllerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerControllerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The numeric indexes are positions in R.styleable.AudioPlayerControllerView and must
        // match its declared order.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayerControllerView);
        outerColor = ta.getColor(0, outerColor);
        innerColor = ta.getColor(3, innerColor);
        progress = ta.getInteger(4, progress);

        playIconRes = ta.getResourceId(2, playIconRes);
        pauseIconRes = ta.getResourceId(1, pauseIconRes);

        ta.recycle();

        initPaints();
        // Bitmaps are decoded after the attributes are read, so icon overrides from XML take
        // effect.
        loadBitmaps();
    }

    public final void updateStrokeWidths() {
        outerPaint.setStrokeWidth(outerStrokeWidth);
        innerPaint.setStrokeWidth(innerStrokeWidth);
    }

    public final void loadBitmaps() {
        playBitmap = BitmapFactory.decodeResource(getResources(), playIconRes);
        pauseBitmap = BitmapFactory.decodeResource(getResources(), pauseIconRes);
    }

    public final void initPaints() {
        outerPaint = new Paint();
        outerPaint.setStrokeCap(Paint.Cap.ROUND);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setAntiAlias(true);
        outerPaint.setColor(outerColor);

        innerPaint = new Paint();
        innerPaint.setStrokeCap(Paint.Cap.ROUND);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(innerColor);
    }

    public void setPlaying(boolean playing) {
        // An unchanged state returns without forcing a redraw.
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (outerRect == null) {
            outerRect = new RectF();
            // Each arc rectangle is inset by its stroke width on every side, e.g. a 90px view with
            // a 9px stroke gives a 9..81 rectangle.
            outerRect.left = 0f + outerStrokeWidth;
            outerRect.top = 0f + outerStrokeWidth;
            outerRect.right = viewWidth - outerStrokeWidth;
            outerRect.bottom = viewHeight - outerStrokeWidth;
        }

        if (innerRect == null) {
            innerRect = new RectF();
            innerRect.left = 0f + innerStrokeWidth;
            innerRect.top = 0f + innerStrokeWidth;
            innerRect.right = viewWidth - innerStrokeWidth;
            innerRect.bottom = viewHeight - innerStrokeWidth;
        }

        // The outer ring is always a full circle. The inner arc overlays it, e.g. progress 25
        // sweeps 90° from 270° (top) round to 360° (right).
        canvas.drawArc(outerRect, 0, 360, false, outerPaint);

        // progress is 0..100, drawn clockwise from the top
        canvas.drawArc(innerRect, 270, progress * 3.6f, false, innerPaint);

        // Playing shows the 15x17dp play bitmap and paused shows the 14x18dp pause bitmap. Each is
        // centered with integer division, e.g. a 45px icon in a 90px view spans 22..67.
        if (playing) {
            int width = DisplayUtils.dpToPx(15.0F);
            int height = DisplayUtils.dpToPx(17.0F);
            if (playRect == null) {
                playRect = new RectF((viewWidth - width) / 2, (viewHeight - height) / 2, (viewWidth - width) / 2 + width, (viewHeight - height) / 2 + height);
            }
            canvas.drawBitmap(playBitmap, null, playRect, null);
        } else {
            int width = DisplayUtils.dpToPx(14.0F);
            int height = DisplayUtils.dpToPx(18.0F);
            if (pauseRect == null) {
                pauseRect = new RectF((viewWidth - width) / 2, (viewHeight - height) / 2, (viewWidth - width) / 2 + width, (viewHeight - height) / 2 + height);
            }
            canvas.drawBitmap(pauseBitmap, null, pauseRect, null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides take the larger spec size, e.g. 100x80 measures as 100x100; the spec modes
        // are ignored.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = viewHeight = Math.max(viewWidth, viewHeight);
        // Cleared so the next onDraw recomputes every rectangle for the new size.
        outerRect = null;
        innerRect = null;
        pauseRect = null;
        playRect = null;

        updateStrokeWidths();

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * The value is stored unclamped; the drawing maps 0..100 to a 0..360° sweep.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
