/*
 * A ViewGroup that lays children left to right, wrapping into rows, with optional limits on rows
 * (`maxLines`) and total height (`maxHeight`). `onMeasure` measures the children, adds up row
 * sizes and records in `cutoffIndex` the first child that no longer fits. `onLayout` regroups the
 * children before that index into `lineViews` and `lineHeights`, gives the cut-off children zero
 * size, and places each row at a horizontal offset chosen by `gravity`. The children must carry
 * `MarginLayoutParams`, which the `generate*` overrides supply.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevia.ergedd.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /** 每一行的子View */
    public List<List<View>> lineViews = new ArrayList<>();
    /** 每一行的高度 */
    public List<Integer> lineHeights = new ArrayList<>();
    /** 最大行数 */
    public int maxLines;

    /** 最大高度 */
    public int maxHeight = Integer.MAX_VALUE;
    /** 超出限制的第一个子View的下标 */
    public int cutoffIndex = Integer.MAX_VALUE;

    /**
     * Compared with the `gravity_center` and `gravity_right` string resources; any other value
     * gives left alignment.
     */
    public String gravity;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Attribute index 1; when it is absent the `gravity_left` resource string is used.
        gravity = typedArray.getString(1);
        if (gravity == null) {
            gravity = getResources().getString(R.string.gravity_left);
        }
        typedArray.recycle();
        setClickable(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    }

    /**
     * Returns the x where a row starts. Example: width 500, padding 10 on each side, children 300
     * wide: the row is 320, so center gives 10 + 90 = 100 and right gives 10 + 180 = 190. A row at
     * least as wide as the view starts at the left padding.
     */
    public final int getLineOffset(List<View> lineViews) {
        int lineOffset = getPaddingLeft();
        int lineWidth = 0;
        for (int i = 0; i < lineViews.size(); i++) {
            View childView = lineViews.get(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
            lineWidth += childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
        }
        lineWidth += getPaddingLeft() + getPaddingRight();
        if (gravity.equals(getResources().getString(R.string.gravity_center))) {
            if (getMeasuredWidth() > lineWidth) {
                lineOffset += ((getMeasuredWidth() - lineWidth) / 2);
            }
        } else if (gravity.equals(getResources().getString(R.string.gravity_right))) {
            if (getMeasuredWidth() > lineWidth)
                lineOffset += (getMeasuredWidth() - lineWidth);
        }
        return lineOffset;
    }

    private int maxSize(int bigSize, int smallSize) {
        if (bigSize >= smallSize) {
            return bigSize;
        }
        return smallSize;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row lists are rebuilt from scratch on every layout pass.
        lineViews.clear();
        lineHeights.clear();

        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViewList = new ArrayList<>();
        int cCount = getChildCount();
        // Children at or after the cutoff are laid out with zero size, so they take no space and
        // don't show; only the earlier children are grouped into rows.
        if (cutoffIndex < cCount) {
            for (int i = cutoffIndex; i < cCount; i++) {
                getChildAt(i).layout(0, 0, 0, 0);
            }
            cCount = cutoffIndex;
        }

        for (int i = 0; i < cCount; i++) {
            View cView = getChildAt(i);

            if (cView.getVisibility() == View.GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) cView.getLayoutParams();
            int cWidth = cView.getMeasuredWidth();
            int cHeight = cView.getMeasuredHeight();

            // Starts a new row when this child plus its margins would pass the inner width.
            if (lineWidth + cWidth + lp.leftMargin + lp.rightMargin > width - getPaddingLeft() - getPaddingRight()) {
                lineHeights.add(lineHeight);
                lineViews.add(lineViewList);
                lineWidth = 0;
                // The new row's height starts from the child that opened it.
                lineHeight = cHeight + lp.topMargin + lp.bottomMargin;
                lineViewList = new ArrayList<>();
            }
            lineWidth += cWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = maxSize(lineHeight, cHeight + lp.topMargin + lp.bottomMargin);
            lineViewList.add(cView);
        }
        // The row still open after the loop is added here.
        lineHeights.add(lineHeight);
        lineViews.add(lineViewList);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = lineViews.size();
        // A `maxLines` of 0 places every row.
        if (maxLines != 0) {
            lineNum = Math.min(lineNum, maxLines);
        }
        for (int i = 0; i < lineNum; i++) {
            lineViewList = lineViews.get(i);
            lineHeight = lineHeights.get(i);

            // Each row gets its own start from `getLineOffset`, so center and right alignment work
            // per row.
            left = getLineOffset(lineViewList);

            for (int j = 0; j < lineViewList.size(); j++) {
                View child = lineViewList.get(j);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            // Rows stack by their height, which already includes the vertical margins.
            top += lineHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int lineWidth = 0;//每一行的宽度
        int lineHeight = 0;//每一行的高度
        //width和height记录FlowLayout的宽度和高度
        int width = 0;
        int height = 0;
        int lines = 0;
        // Reset on each pass so `onLayout` sees only this pass's cutoff.
        cutoffIndex = Integer.MAX_VALUE;

        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // When the last child is GONE, the open row is still added to the totals.
                if (i == cCount - 1) {
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // On a wrap, the previous row is added to the totals and `cWidth`/`cHeight` stay as
            // this child's own size, opening the new row; otherwise they become the widened row's
            // size.
            if (lineWidth + cWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
                lines++;
            } else {
                cWidth = lineWidth + cWidth;
                cHeight = Math.max(cHeight, lineHeight);
            }

            // 超过限定行数就不再添加child
            if (maxLines > 0 && lines >= maxLines) {
                cutoffIndex = i;
                break;
            }

            // The last child closes the final row. If adding that row would exceed `maxHeight`,
            // the last child is cut off and `height` leaves the row out; `maxHeight` is checked
            // only at this point.
            if (i == cCount - 1) {
                width = Math.max(cWidth, width);
                int newHeight = height + cHeight;
                if (newHeight > maxHeight) {
                    cutoffIndex = i;
                    break;
                }
                height = newHeight;
            }

            // Carries the current row's size on to the next child.
            lineHeight = cHeight;
            lineWidth = cWidth;
        }

        // In non-EXACTLY modes the size is the content plus padding; in EXACTLY mode the given
        // size is kept.
        if (modeWidth != MeasureSpec.EXACTLY) {
            sizeWidth = width + getPaddingLeft() + getPaddingRight();
        }
        if (modeHeight != MeasureSpec.EXACTLY) {
            sizeHeight = height + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    /**
     * Only stores the value; it takes effect at the next measure pass.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    public LayoutParams generateDefaultLayoutParams() {
        // `MarginLayoutParams` are needed because measure and layout cast every child's params to
        // that type.
        return new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    public interface OnItemClickListener {
    }
}
