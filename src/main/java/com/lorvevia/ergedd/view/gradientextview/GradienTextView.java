/*
 * Text view that paints its text in two colours, with a progress from 0 to 1 setting how much of
 * it shows the end colour. onDraw scales the progress by the text length into a character count.
 * It then layers text prefixes drawn with the start and end paints, in an order chosen by the
 * orientation. animateGradient drives the progress, and each update invalidates the view so it
 * redraws.
 */
package com.lorvevia.ergedd.view.gradientextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;

public class GradienTextView extends AppCompatTextView {
    public int startColor = Color.BLACK;
    public int endColor = Color.RED;
    public Orientation orientation = Orientation.LEFT_TO_RIGHT;
    public TextPaint startPaint;
    public TextPaint endPaint;
    public int baselineY;
    public float progress;
    public Typeface typeface;

    public GradienTextView(Context context) {
        this(context, null);
    }

    public GradienTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradienTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Colours and font style are read by index from the styleable array; an absent colour
        // keeps the field default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradienTextView);
        startColor = ta.getColor(2, startColor);
        endColor = ta.getColor(0, endColor);
        String fontStyle = ta.getString(1);
        ta.recycle();

        if (!TextUtils.isEmpty(fontStyle)) {
            String typeStr = fontStyle.toLowerCase();
            if ("bold".equals(typeStr)) {
                typeface = Utility.getTypeface(context);
            }
        }

        setIncludeFontPadding(false);
        // typeface must be set before the paints are made, because createPaint copies it and the
        // current text size only at this point.
        startPaint = createPaint(startColor);
        endPaint = createPaint(endColor);
    }

    /**
     * Draws the first (int) end characters of the text with paint, wrapped to the view width at
     * the canvas origin; an end of zero or less draws nothing. For example, end 3.6 draws three
     * characters.
     */
    public final void drawClipped(Canvas canvas, float start, float end, TextPaint paint) {
        canvas.save();

        String displayText = (end > 0) ? getText().toString().substring(0, (int) end) : "";
        final DynamicLayout internalLayout = Build.VERSION.SDK_INT >= 28 ? DynamicLayout.Builder.obtain(displayText, paint, getWidth())
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(0, 1).setIncludePad(false).build() :
                new DynamicLayout(displayText, paint, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        internalLayout.draw(canvas);

        canvas.restore();
    }

    public final TextPaint createPaint(int color) {
        TextPaint paint = new TextPaint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(getTextSize());
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        return paint;
    }

    /**
     * Each call starts a new animator from 0 to 1, and every frame resets both orientation and
     * progress.
     */
    public void animateGradient(final Orientation orientation, long duration) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                setOrientation(orientation);
                setCurrentProgress(progress);
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        final float width = getText().toString().length() * progress;
        Log.i("BJ_TAG", "onDraw: "+width);
        Paint.FontMetricsInt fontMetrics = startPaint.getFontMetricsInt();
        baselineY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + getHeight() / 2 + getPaddingTop()/2 - getPaddingBottom()/2;
        // Start colour is drawn for the whole text, then end colour over the first width
        // characters, so the end colour grows from the left.
        if (orientation == Orientation.LEFT_TO_RIGHT) {
            drawClipped(canvas, 0, getText().toString().length(), startPaint);
            drawClipped(canvas, 0, width, endPaint);
        } else if (orientation == Orientation.INNER_TO_OUTER) {
            drawClipped(canvas, getText().toString().length() - width, width, endPaint);
            drawClipped(canvas, width, getText().toString().length() - width, startPaint);
        } else if (orientation == Orientation.RIGHT_TO_LEFT) {
            drawClipped(canvas, getText().toString().length() - width, getText().toString().length(), endPaint);
            drawClipped(canvas, 0, getText().toString().length() - width, startPaint);
        }else if (orientation == Orientation.RIGHT_TO_LEFT_FROM_NONE) {
            drawClipped(canvas, getText().toString().length() - width, getText().toString().length(), endPaint);
            drawClipped(canvas,  getText().toString().length(), getText().toString().length() - width, startPaint);
        }
        else if (orientation == Orientation.LEFT_TO_RIGHT_FORME_NONE) {
            drawClipped(canvas, 0, width, endPaint);
            drawClipped(canvas,  width,0, startPaint);

        }
    }

    public void setCurrentProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
