/*
 * A LinearLayout that draws a bitmap indicator for a linked CustomSmartTab1Layout. The caller
 * links the layout with setSmartTabLayout and forwards scroll progress to onPageScrolled, which
 * stores position and offset and invalidates. onDraw then places the indicator between the edges
 * of the current and next tab, interpolated by the offset, and draws the bitmap indicatorWidth
 * wide and centered in that span. The bitmap comes from a styled drawable attribute or falls back
 * to a drawable resource.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CustomSmartTab1Strip extends LinearLayout {

    public CustomSmartTab1Layout smartTabLayout;

    public float positionOffset;
    public int position;
    public int selectedPosition;
    public boolean scrollingForward;

    public final RectF indicatorRect = new RectF();

    /**
     * The initializer decodes the resource before the constructor body runs; the constructor
     * replaces it when the attribute supplies a drawable.
     */
    public Bitmap indicatorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.home_tab_indicator);

    public Paint indicatorPaint;


    public List tabBeans;

    /**
     * Defaults in pixels, overwritten in the constructor by the attribute dimensions or the same
     * defaults.
     */
    public int indicatorWidth = Utility.dpToPx(25);
    public int indicatorHeight =Utility.dpToPx(10);

    public CustomSmartTab1Strip(Context context) {
        this(context, null);
    }

    public CustomSmartTab1Strip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSmartTab1Strip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 0 is read as the indicator drawable, 1 as its height and 2 as its width.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomSmartTabStrip, defStyle, 0);

        if (a != null) {
            Drawable indicatorDrawable = a.getDrawable(0);
            if (indicatorDrawable != null) {
                indicatorBitmap = Utility.drawableToBitmap(indicatorDrawable);
            }
            indicatorWidth = (int) a.getDimension(2, Utility.dpToPx(25));
            indicatorHeight = (int) a.getDimension(1, Utility.dpToPx(10));
            a.recycle();
        }
        // Falls back to the resource if the converted attribute drawable gave no bitmap.
        if (indicatorBitmap == null) {
            indicatorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.home_tab_indicator);
        }
        indicatorPaint = new Paint();
        // LinearLayout skips onDraw by default, and without this call the indicator would never be
        // drawn.
        setWillNotDraw(false);
    }

    public void setSmartTabLayout(CustomSmartTab1Layout smartTabLayout) {
        this.smartTabLayout = smartTabLayout;
    }

    public final void drawIndicator(Canvas canvas) {
        if (smartTabLayout != null
                && smartTabLayout.getTabCount() > 0) {

            boolean rtl = isRtl(this);

            // Uses the scroll position, not selectedPosition, so the indicator follows the finger
            // during a drag.
            View selectedTitle = smartTabLayout.getTabAt(position);
            int left = getStartEdge(selectedTitle);
            int right = getEndEdge(selectedTitle);


            int start = rtl ? right : left;
            int end = rtl ? left : right;

            // Moves each edge toward the next tab by the offset. Example LTR: current tab 0..100,
            // next tab 100..220, offset 0.5 gives start 50 and end 160.
            if (positionOffset > 0f && position < (smartTabLayout.getTabCount() - 1)) {
                View nextTitle = smartTabLayout.getTabAt(position + 1);
                int nextLeft = getStartEdge(nextTitle);
                int nextRight = getEndEdge(nextTitle);

                if (rtl) {
                    start = (int) (positionOffset * nextRight + (1.0f - positionOffset) * start);
                    end = (int) (positionOffset * nextLeft + (1.0f - positionOffset) * end);
                } else {
                    start = (int) (positionOffset * nextLeft + (1.0f - positionOffset) * start);
                    end = (int) (positionOffset * nextRight + (1.0f - positionOffset) * end);
                }
            }

            drawIndicatorRect(canvas, start, end, indicatorHeight);

        }
    }


    public static int paddingStartOf(View view) {
        if (view == null) {
            return 0;
        }
        return ViewCompat.getPaddingStart(view);
    }

    public final void drawIndicatorRect(Canvas canvas, int start, int end, int indicatorHeight) {
        int paddingStart = paddingStartOf(this);

        // Half of the span that exceeds indicatorWidth, so the rect is always exactly
        // indicatorWidth wide when end is at or after start. Example: span 110 and width 25 give
        // 42.5, so the rect runs from start+42.5 to start+67.5.
        float startOffset = (Math.abs(start - end) - indicatorWidth) / 2f;

        // Top is 0 and the height is the passed value; the strip's start padding shifts the whole
        // rect.
        indicatorRect.set(start + startOffset + paddingStart, 0, end - startOffset + paddingStart, indicatorHeight);
        // A null source rect scales the whole bitmap into indicatorRect.
        canvas.drawBitmap(indicatorBitmap, null, indicatorRect, indicatorPaint);
    }

    public final int getStartEdge(View child) {
        if (child == null) {
            return 0;
        }
        return isRtl(child) ? child.getRight() : child.getLeft();
    }

    public final int getEndEdge(View child) {
        if (child == null) {
            return 0;
        }
        return isRtl(child) ? child.getLeft() : child.getRight();
    }

    public final boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Records the pager's scroll position and offset and redraws the indicator.
     *
     * @param position position of the page being scrolled.
     * @param offset   offset from that page, between 0.0f and 1.0f.
     */
    public void onPageScrolled(int position, float offset) {
        this.position = position;
        // True when the offset shrank or stayed the same compared with the previous call.
        this.scrollingForward = (this.positionOffset - offset) >= 0;
        this.positionOffset = offset;
        // An offset of 0 means the pager has settled on position, which becomes the selected
        // position.
        if (offset == 0.0f && selectedPosition != position) {
            selectedPosition = position;
        }
        invalidate();
    }


    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawIndicator(canvas);
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setTabBeans(ArrayList<CategoryTabBean> tabBeans) {
        this.tabBeans = tabBeans;
        invalidate();
    }
}
