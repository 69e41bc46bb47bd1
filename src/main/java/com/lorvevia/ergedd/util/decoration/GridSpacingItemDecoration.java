/*
 * Sets horizontal gaps for grid items, deriving each item's column from its adapter position. Edge
 * columns get edgeSpacing on their outer side and half of spacing on their inner side.
 */
package com.lorvevia.ergedd.util.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.util.DisplayUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public int edgeSpacing;
    public int topEnabled;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        // With spanCount 3, position 4 lands in column 1 and gets spacing/2 on both sides; a
        // spanCount of 0 makes this throw ArithmeticException.
        int column = position % spanCount; // item column

        parent.getAdapter().getItemCount();
        // When spanCount is 1 every item is column 0, so this branch wins and the right side gets
        // spacing/2, not edgeSpacing.
        if (column == 0) {
            outRect.left = edgeSpacing;
            outRect.right = spacing / 2;
        } else if (column == (spanCount - 1)) {
            outRect.left = spacing / 2;
            outRect.right = edgeSpacing;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }

        if (topEnabled != 0) {
            outRect.top = DisplayUtils.dpToPx(10.0F);
        }
    }
}
