/*
 * A vertical LinearLayoutManager that, while attached to a RecyclerView, drives a PagerSnapHelper
 * and listens for child views coming and going. scrollVerticallyBy records the direction of the
 * last scroll in drift. A child leaving the screen is reported with that direction, and once
 * scrolling stops, the snapped page is reported as selected. scrollEnabled can block vertical
 * scrolling.
 */
package com.lorvevia.ergedd.tiok;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list that snaps one full page at a time, like a short-video feed, and reports page
 * events to an OnViewPagerListener. Scrolling can be switched off.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    public final PagerSnapHelper snapHelper = new PagerSnapHelper();
    public OnViewPagerListener onViewPagerListener;
    public boolean scrollEnabled = true;
    /** Sign of the last scroll: positive when moving towards later pages. */
    public int drift;

    public ViewPagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.onViewPagerListener = listener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The snap helper and child listener are bound on attach and unbound on detach, so the
        // manager stops serving a RecyclerView it has left.
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(this);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(this);
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public boolean canScrollVertically() {
        // While false, vertical drags and flings are ignored.
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Recorded before scrolling: dy 120 marks a move towards later pages and -120 a move back,
        // and the value is read when a page detaches.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Pages are reported only once the list is at rest, after the snap has finished.
        if (state != RecyclerView.SCROLL_STATE_IDLE || onViewPagerListener == null) {
            return;
        }
        View snapView = snapHelper.findSnapView(this);
        if (snapView == null) {
            return;
        }
        int position = getPosition(snapView);
        // With 10 items, settling on position 9 passes bottom as true.
        onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        // True when the attaching child is the only one laid out, as with the first page of an
        // empty list.
        if (onViewPagerListener != null && getChildCount() == 1) {
            onViewPagerListener.onInitComplete();
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (onViewPagerListener != null) {
            // A drift of 0, left from before any scroll, counts as moving forward.
            onViewPagerListener.onPageRelease(drift >= 0, getPosition(view));
        }
    }
}
