/*
 * Spaces the items of a LinearLayoutManager row: the first item gets edgeSpacing on its left, the
 * last item gets it on its right, and every other item gets rightSpacing after it.
 */
package com.lorvevia.ergedd.util.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    public int rightSpacing;
    public int edgeSpacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // super zeroes the rect, so items after the first keep a left offset of 0, and other
        // layout managers get no spacing at all.
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = edgeSpacing;
            }
            // A single item is both first and last, so it gets edgeSpacing on both sides.
            if (state.getItemCount() - 1 == position) {
                outRect.right = edgeSpacing;
            } else {
                outRect.right = rightSpacing;
            }
        }
    }
}
