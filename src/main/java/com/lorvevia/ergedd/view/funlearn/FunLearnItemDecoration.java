/*
 * Horizontal spacing for the step list. The first item gets a left inset and each later item gets
 * a fixed gap on its left. In centered mode that first inset is half of the width left over after
 * all items and gaps, measured on the longer screen side.
 */
package com.lorvevia.ergedd.view.funlearn;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DisplayUtils;

public class FunLearnItemDecoration extends RecyclerView.ItemDecoration {

    public int startOffset;
    public int lastIndex;
    public int stepSpace;
    public int stepWidth;
    public int stepMargin;
    public boolean centered;

    public FunLearnItemDecoration(Context context, int itemCount, boolean in_center) {
        centered = in_center;
        lastIndex = itemCount - 1;
        stepSpace = (int) context.getResources().getDimension(R.dimen.dimen_funlearn_step_space);
        stepWidth = (int) context.getResources().getDimension(R.dimen.dimen_funlearn_step_width);
        stepMargin = (int) context.getResources().getDimension(R.dimen.dimen_funlearn_step_margin);

        // Example: longer side 2000, 4 items, width 300, space 100: 2000 - 3*100 - 4*300 = 500, so
        // the start offset is 250. When the items are wider than the screen, the leftover and the
        // offset come out negative.
        int summaryWidth = getMaxScreenSize() - lastIndex * stepSpace - stepWidth * itemCount;
        startOffset = summaryWidth / 2;
    }

    /**
     * The longer side is the landscape width whatever the current orientation.
     */
    public final int getMaxScreenSize() {
        int screenWidth = DisplayUtils.getDefaultScreenWidth();
        int screenHeight = DisplayUtils.getDefaultScreenHeight();
        return (screenHeight > screenWidth) ? screenHeight : screenWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // A view without an adapter position gets -1 here and takes the plain gap branch.
        int pos = parent.getChildAdapterPosition(view);
        if (pos == 0) {
            if (centered) {
                outRect.set(startOffset, 0, 0, 0);
            } else {
                outRect.set(stepMargin, 0, 0, 0);
            }
        } else {
            outRect.set(stepSpace, 0, 0, 0);
        }
    }

}
