/*
 * Spaces horizontal RecyclerView items by writing margins into each child's layout params instead
 * of filling outRect. It pads the first and last item by an edge offset that centres an item of
 * the measured width. The edge offset is computed once, after layout, in a posted task that also
 * rewrites the first attached child's margins and scrolls back to the start.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalDecoration extends RecyclerView.ItemDecoration {

    public int spacing;
    /**
     * Zero until the posted task measures it, so items laid out before then get no edge padding.
     */
    public int edgeOffset = 0;
    /**
     * Set only once the posted task finds a child at index 0; until then every getItemOffsets call
     * posts another attempt.
     */
    private boolean edgeOffsetResolved = false;

    public HorizontalDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Falls back to the measured width while the parent has no laid-out width. Example: with a
     * 1080px parent and a 300px item, 540 - 150 gives a 390px offset.
     */
    public int computeEdgeOffset(RecyclerView parent, View view) {
        // RecyclerView宽度
        int parentWidth = parent.getWidth() != 0 ? parent.getWidth() : parent.getMeasuredWidth();
        // Item宽度
        int firstItemWidth = view.getMeasuredWidth();
        firstItemWidth = view.getWidth();
        // 使Item居中的首部边距
        return (parentWidth / 2) - (firstItemWidth / 2);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull final RecyclerView parent, @NonNull RecyclerView.State state) {
        // 获取当前Item索引
        int position = parent.getChildAdapterPosition(view);
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // 计算第一个Item首部边距
        if (edgeOffset <= 0 && !edgeOffsetResolved) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    HorizontalDecoration.this.edgeOffset = computeEdgeOffset(parent, view);
                    View childZero = parent.getChildAt(0);
                    // With no attached child yet, edgeOffsetResolved stays false so a later call
                    // tries again.
                    if (childZero == null) {
                        return;
                    }
                    HorizontalDecoration.this.edgeOffsetResolved = true;
                    // 根据边距设置偏移
                    ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) childZero.getLayoutParams();
                    params.setMargins(edgeOffset, 0, spacing, 0);
                    childZero.setLayoutParams(params);
                    // 直接滚动到0
                    parent.scrollToPosition(0);
                }
            });
        }

        // 根据位置设置左右边距
        int lastPosition = parent.getAdapter().getItemCount() - 1;
        // Middle items take spacing on both sides, so neighbours sit two spacings apart. A
        // one-item list takes the first branch, so its end margin is spacing, not edgeOffset.
        if (position == 0) {
            // 第一个设置偏移量：首部偏移距离
            params.setMargins(edgeOffset, 0, spacing, 0);
        } else if (position == lastPosition) {
            // 最后一个设置偏移量：尾部偏移距离
            params.setMargins(spacing, 0, edgeOffset, 0);
        } else {
            params.setMargins(spacing, 0, spacing, 0);
        }
        // 设置View的边距
        view.setLayoutParams(params);

        // outRect is left to the base class; the gaps come only from the margins set above.
        super.getItemOffsets(outRect, view, parent, state);
    }

}
