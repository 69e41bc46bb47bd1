/*
 * Draws a pinned header over a RecyclerView laid out by a LinearLayoutManager. Each frame,
 * onDrawOver finds the first attached sticky child, records the adapter positions of sticky items
 * seen so far, and picks which of them the header shows. It binds that position into one extra
 * view holder created once from the adapter, then lays it out and draws it at the top, shifted up
 * as the next sticky item pushes against it.
 */
package com.lorvevia.ergedd.view.stick;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Adapter positions of sticky items in the order first seen, without duplicates; emptied when
     * the list is back at its first item.
     */
    public List<Integer> stickyPositions = new ArrayList<>();
    /**
     * -1 means nothing is bound yet, so the first bindStickyView call always binds.
     */
    public int currentStickyPosition = -1;
    public Paint paint;
    public int stickyTranslateY;
    public RecyclerView.ViewHolder stickyViewHolder;
    public int stickyHeight;
    public View stickyView;
    public boolean hasStickyItem;
    public StickyChecker checker = new TagStickyChecker();
    public LinearLayoutManager layoutManager;
    public RecyclerView.Adapter adapter;

    public StickyItemDecoration() {
        initPaint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getAdapter().getItemCount() <= 0) return;
        layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        hasStickyItem = false;
        // Scrolling back to item 0 restarts the record, so positions are collected again from the
        // top.
        this.clearStickyPositionsIfTop();
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View view = parent.getChildAt(i);
            if (!checker.isStickyView(view)) continue;
            hasStickyItem = true;
            createStickyViewHolder(parent);
            recordStickyPosition(i);
            // The sticky child has reached or passed the top edge, so the header shows the first
            // visible item's position.
            if (view.getTop() <= 0) {
                bindStickyView(layoutManager.findFirstVisibleItemPosition(), parent.getMeasuredWidth());
            } else {
                if (stickyPositions.size() > 0) {
                    if (stickyPositions.size() == 1) {
                        bindStickyView(stickyPositions.get(0), parent.getMeasuredWidth());
                    } else {
                        int position = getAbsolutePosition(i);
                        // Shows the sticky position recorded before this one. Example: recorded
                        // [0, 5, 12] with the child at 12 gives index 2 and binds 5; if the child
                        // is the first recorded, the header keeps its binding.
                        int lastPosition = stickyPositions.lastIndexOf(position);
                        if (lastPosition >= 1) {
                            bindStickyView(stickyPositions.get(lastPosition - 1), parent.getMeasuredWidth());
                        }
                    }
                }
            }
            // Push the sticky header up while the next sticky item approaches it
            if (view.getTop() > 0 && view.getTop() <= stickyHeight) {
                stickyTranslateY = stickyHeight - view.getTop();
            } else {
                stickyTranslateY = 0;
                View nextStickyView = findNextStickyView(parent);
                if (nextStickyView != null && nextStickyView.getTop() <= stickyHeight) {
                    stickyTranslateY = stickyHeight - nextStickyView.getTop();
                }
            }
            drawSticky(c);
            break;
        }
        if (!hasStickyItem) {
            stickyTranslateY = 0;
            // With no sticky child attached the header keeps its last binding, except when the
            // last item is on screen: first visible 40 plus 10 children equals 50 items, so the
            // last recorded position is shown.
            if (layoutManager.findFirstVisibleItemPosition() + parent.getChildCount() == parent.getAdapter().getItemCount() && stickyPositions.size() > 0) {
                bindStickyView(stickyPositions.get(stickyPositions.size() - 1), parent.getMeasuredWidth());
            }
            drawSticky(c);
        }
    }

    /**
     * Returns the second sticky child in layout order, or null when fewer than two are attached.
     */
    public final View findNextStickyView(RecyclerView parent) {
        int stickyCount = 0;
        View nextView = null;
        for (int j = 0, nextCount = parent.getChildCount(); j < nextCount; j++) {
            View view = parent.getChildAt(j);
            if (checker.isStickyView(view)) {
                stickyCount += 1;
                nextView = view;
            }
            if (stickyCount == 2) {
                break;
            }
        }
        if (stickyCount < 2) {
            nextView = null;
        }
        return nextView;
    }

    public final void createStickyViewHolder(RecyclerView parent) {
        // The adapter field is set only here, so one holder is created on the first frame with a
        // sticky child and reused after that.
        if (adapter != null) return;
        adapter = parent.getAdapter();
        stickyViewHolder = adapter.onCreateViewHolder(parent, checker.getStickyType());
        stickyView = stickyViewHolder.itemView;
    }

    public final int getAbsolutePosition(int i) {
        return layoutManager.findFirstVisibleItemPosition() + i;
    }

    public final void recordStickyPosition(int i) {
        int position = getAbsolutePosition(i);
        if (!stickyPositions.contains(position)) {
            stickyPositions.add(position);
        }
    }

    public final void clearStickyPositionsIfTop() {
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            stickyPositions.clear();
        }
    }

    public final void bindStickyView(int position, int width) {
        // Rebinding is skipped when the position is unchanged, and nothing binds before the holder
        // exists.
        if (currentStickyPosition != position && stickyViewHolder != null) {
            currentStickyPosition = position;
            adapter.onBindViewHolder(stickyViewHolder, position);
            layoutStickyView(width);
            // The view is laid out at the origin, so this equals its measured height; stickyHeight
            // stays 0 until the first bind.
            stickyHeight = stickyViewHolder.itemView.getBottom() - stickyViewHolder.itemView.getTop();
        }
    }

    public final void drawSticky(Canvas c) {
        if (stickyView == null) return;
        // The save and restoreToCount pair keeps the upward translation from affecting anything
        // drawn later on this canvas.
        int save = c.save();
        c.translate(0, -stickyTranslateY);
        stickyView.draw(c);
        c.restoreToCount(save);
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public final void layoutStickyView(int width) {
        if (stickyView == null) return;
        // Measuring and layout happen only when the view has a pending layout request; otherwise
        // its previous bounds are kept.
        if (stickyView.isLayoutRequested()) {
            int measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int measuredHeight;
            ViewGroup.LayoutParams layoutParams = stickyView.getLayoutParams();
            // Width is forced to the RecyclerView's width; a positive fixed height is used
            // exactly, while zero, MATCH_PARENT or WRAP_CONTENT heights and missing params let the
            // view size itself.
            if (layoutParams != null && layoutParams.height > 0) {
                measuredHeight = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            stickyView.measure(measuredWidth, measuredHeight);
            stickyView.layout(0, 0, stickyView.getMeasuredWidth(), stickyView.getMeasuredHeight());
        }
    }


}
