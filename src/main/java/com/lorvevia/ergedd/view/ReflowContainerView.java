/*
 * Flow container that places children left to right and starts a new row when the next child would
 * pass the right padding. onMeasure computes each child's rectangle into childBoundsMap, and
 * onLayout only replays those rectangles, so a measure must run before the layout for every child.
 * In single-line mode the measured height stops at the first row, and expandable reports that rows
 * were cut off.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * 重排容器控件，包含的子控件按行排列，当一行放不下时自动换行.
 */
public class ReflowContainerView extends LinearLayout {
    public boolean singleLineMode;
    public boolean expandable;
    public int maxLines = -1;

    public ReflowContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        singleLineMode = false;
        expandable = false;
        horizontalSpace = 0;
        verticalSpace = 0;
    }

    /**
     * Returns true only in single-line mode and only after a measure that wrapped at least once.
     */
    public boolean getExpanable() {
        return singleLineMode == false ? false:expandable;
    }

    public boolean getmSingleLineMode() {
        return singleLineMode;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        for (int k=0;k<count;++k) {
            View child = getChildAt(k);
            // A child added after the last measure has no entry in the map and is not laid out.
            ChildBounds bounds = childBoundsMap.get(child);
            if (bounds != null) {
                child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
            else {
                Log.i("MyLayout", "error");
            }
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int reqHeight = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        int remainingWidth = getPaddingLeft();
        int y = getPaddingTop();
        boolean isInLimitedRows = true;
        int maxHeightInCurLine = 0;
        expandable = false;
        for (int k=0;k<count;++k) {
            View child = getChildAt(k);
            // Children are measured without constraints, so their own preferred size decides where
            // rows break.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int cw = child.getMeasuredWidth();
            // A child at least as wide as the content area has its bounds narrowed to the content
            // width minus 1. For example, a width of 400 with 16 padding on each side clamps cw to
            // 367.
            if (cw >= width-getPaddingRight()-getPaddingLeft()) {
                cw = width-getPaddingRight()-getPaddingLeft() - 1;
            }
            int ch = child.getMeasuredHeight();
            // The wrap test uses the unclamped measured width and is skipped for the first child
            // of a row, so an oversized child still gets a row of its own. For example, with width
            // 400, paddings of 16, spacing 8, remainingWidth 300 and a child 90 wide: 300+8+90+16
            // = 414 > 400, so the child wraps.
            if (remainingWidth>getPaddingLeft() && (remainingWidth+horizontalSpace+child.getMeasuredWidth()+getPaddingRight()>width)) {
                remainingWidth = getPaddingLeft();
                y += (maxHeightInCurLine + verticalSpace);
                maxHeightInCurLine = 0;
                if (singleLineMode) {
                    // later rows no longer count toward the measured height
                    isInLimitedRows = false;
                    expandable = true;
                }
            }
            // Counted after the wrap check, so a wrapping child's height belongs to its new line.
            if (maxHeightInCurLine<ch) {
                maxHeightInCurLine = ch;
            }

            ChildBounds bounds = new ChildBounds();
            bounds.left = remainingWidth;
            bounds.top = y;
            bounds.right = remainingWidth + cw;
            bounds.bottom = y + ch;

            // remainingWidth holds the x of the next child, with the spacing already included.
            remainingWidth = bounds.right + horizontalSpace;
            childBoundsMap.put(child, bounds);

            // The height grows to the lowest bottom in the counted rows plus the bottom padding;
            // children in rows cut off by single-line mode are skipped.
            if (reqHeight < bounds.bottom + getPaddingBottom() && isInLimitedRows) {
                reqHeight = bounds.bottom + getPaddingBottom();
            }
        }
        // The width always takes the size from the spec, whatever its mode.
        setMeasuredDimension(width, reqHeight);
    }

    /**
     * The spacing setters do not request a layout; the new value applies at the next measure.
     */
    public void setHorizonalSpace(int space) {
        horizontalSpace = space;
    }

    public void setVerticalSpace(int space) {
        verticalSpace = space;
    }

    public void setSingleLineMode(boolean enabled) {
        // requestLayout runs onMeasure again, so the height and expandable follow the new mode.
        singleLineMode = enabled;
        requestLayout();
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // onMeasure ignores these params because children are measured without constraints.
        return new LayoutParams(1, 1);
    }

    public class ChildBounds {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    public ReflowContainerView(Context context) {
        super(context);
    }

    public HashMap<View, ChildBounds> childBoundsMap = new HashMap<>();
    public int horizontalSpace;
    public int verticalSpace;
}
