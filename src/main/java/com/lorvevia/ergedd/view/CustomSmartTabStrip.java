/*
 * A LinearLayout that draws a bitmap indicator for a linked CustomSmartTabLayout. After
 * setSmartTabLayout links the two, each onPageScrolled call records the pager position and offset
 * and requests a redraw. onDraw interpolates between the edges of the current and next tab and
 * draws the bitmap indicatorWidth wide, centered in that span. The indicator bitmap comes from a
 * styled drawable attribute or falls back to a drawable resource.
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

public class CustomSmartTabStrip extends LinearLayout {

    public CustomSmartTabLayout smartTabLayout;

    public float positionOffset;
    public int position;
    public int selectedPosition;
    public boolean scrollingForward;

    public final RectF indicatorRect = new RectF();

    /**
     * Decoded during field initialization, before the constructor body, which may replace it with
     * the attribute drawable.
     */
    public Bitmap indicatorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.home_tab_indicator);

    public Paint indicatorPaint;


    public List tabBeans;

    /**
     * Pixel defaults, which the constructor overwrites with the attribute dimensions or the same
     * values.
     */
    public int indicatorWidth = Utility.dpToPx(25);
    public int indicatorHeight =Utility.dpToPx(10);

    public CustomSmartTabStrip(Context context) {
        this(context, null);
    }

    public CustomSmartTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSmartTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Read by index: 0 is the indicator drawable, 1 its height, 2 its width.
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
        // Used when the attribute drawable could not be turned into a bitmap.
        if (indicatorBitmap == null) {
            indicatorBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.home_tab_indicator);
        }
        indicatorPaint = new Paint();
        // Without this, LinearLayout does not call onDraw and no indicator appears.
        setWillNotDraw(false);
    }

    public void setSmartTabLayout(CustomSmartTabLayout smartTabLayout) {
        this.smartTabLayout = smartTabLayout;
    }

    public final void drawIndicator(Canvas canvas) {
        if (smartTabLayout != null
                && smartTabLayout.getTabCount() > 0) {

            boolean rtl = isRtl(this);

            // The indicator tracks the scroll position, not selectedPosition, so it moves during a
            // drag.
            View selectedTitle = smartTabLayout.getTabAt(position);
            int left = getStartEdge(selectedTitle);
            int right = getEndEdge(selectedTitle);


            int start = rtl ? right : left;
            int end = rtl ? left : right;

            // Interpolates each edge toward the next tab. Example LTR: current tab 40..120, next
            // tab 120..200, offset 0.25 gives start 60 and end 140.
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

        // Half of the span beyond indicatorWidth, so the drawn rect is always indicatorWidth wide
        // when end is at or after start. Example: span 80 and width 25 give 27.5, so the rect
        // spans start+27.5 to start+52.5.
        float startOffset = (Math.abs(start - end) - indicatorWidth) / 2f;

        // Starts at top 0 with the given height, shifted by the strip's own start padding.
        indicatorRect.set(start + startOffset + paddingStart, 0, end - startOffset + paddingStart, indicatorHeight);
        // A null source rect draws the whole bitmap scaled into indicatorRect.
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
        // True when the offset decreased or stayed the same since the last call.
        this.scrollingForward = (this.positionOffset - offset) >= 0;
        this.positionOffset = offset;
        // An offset of 0 means the pager rests on position, which becomes the selected position.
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
