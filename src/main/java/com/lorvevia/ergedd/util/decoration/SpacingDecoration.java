/*
 * Applies spacing to Grid, StaggeredGrid and Linear layouts, splitting each row's horizontal
 * spacing across spans so the gaps between neighbours come out equal. isVertical picks one of two
 * schemes. When it is set, outer edges also get the full spacing and every item gets bottom
 * spacing. When it is not, outer edges get none and only rows after the first get top spacing.
 */
package com.lorvevia.ergedd.util.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    public int verticalSpacing;
    public boolean isVertical;

    public SpacingDecoration(int spacing, int verticalSpacing, boolean isVertical) {
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
        this.isVertical = isVertical;
    }

    /**
     * With isVertical set, spacing 30 and spanCount 3 give left/right offsets of 30/10, 20/20 and
     * 10/30, so each inner gap sums to 30; the other scheme gives 0/20, 10/10 and 20/0. Integer
     * division rounds down, so spacing 10 over 3 spans yields inner gaps of 9.
     */
    public final void applyOffsets(Rect outRect, int position, int spanIndex, int spanCount) {
        if (isVertical) {
            outRect.left = spacing * (spanCount - spanIndex) / spanCount;
            outRect.right = spacing * (spanIndex + 1) / spanCount;
            // position < spanCount marks the first row, the only row that gets top spacing in this
            // scheme.
            if (position < spanCount)
                outRect.top = verticalSpacing;
            outRect.bottom = verticalSpacing;
        } else {
            outRect.left = spacing * spanIndex / spanCount;
            outRect.right = spacing * (spanCount - 1 - spanIndex) / spanCount;
            if (position >= spanCount)
                outRect.top = verticalSpacing;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);

        // GridLayoutManager extends LinearLayoutManager, so it must be tested before the linear
        // branch, or grids would get linear offsets.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // Derived from the position alone, which matches the layout only while every item
            // takes exactly one span.
            int spanIndex = position % spanCount;
            applyOffsets(outRect, position, spanIndex, spanCount);
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            applyOffsets(outRect, position, spanIndex, spanCount);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            outRect.right = outRect.left = spacing;
            if (isVertical) {
                if (position == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
            } else {
                if (position > 0) {
                    outRect.top = verticalSpacing;
                }
            }
        }
    }
}
