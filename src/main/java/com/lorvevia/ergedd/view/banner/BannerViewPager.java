/*
 * Builds a banner carousel from a ViewPager2 filling the layout and a row of indicator dots pinned
 * bottom-centre. The chained setters only store values; create needs setAdapter first, copies the
 * loop and click settings into the adapter, hands it the data, picks the start page and builds one
 * dot per item. Page selection drives the dots through the adapter's page-to-item mapping. Auto
 * play is one Runnable on a main-thread Handler; startLoop always cancels a pending post before
 * making a new one, and dragging, pausing, destroying the lifecycle or detaching from the window
 * cancel it.
 */
package com.lorvevia.ergedd.view.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

/**
 * Banner carousel: a ViewPager2 with a row of indicator dots over its bottom edge. Set it up with
 * the chained setters, then call create(data). With auto play it moves to the next page every
 * interval seconds while the lifecycle is resumed, and waits while the user drags.
 */
public class BannerViewPager<T> extends RelativeLayout implements LifecycleEventObserver {

    public ViewPager2 viewPager;
    public LinearLayout indicatorLayout;
    public BaseBannerAdapter<T, ?> adapter;
    public BaseBannerAdapter.OnPageClickListener onPageClickListener;

    public boolean autoPlay;
    public boolean canLoop;
    public int interval = 3;
    public boolean indicatorVisible = true;
    public int indicatorNormalRes;
    public int indicatorCheckedRes;
    public int indicatorSize;

    /**
     * Bound to the main looper, so the runnable and the page changes it makes run on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run moves one page on and reposts itself interval seconds later; it stops reposting
     * once the adapter is missing or holds fewer than two items.
     */
    public final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getListSize() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                // Long multiplication; the default interval 3 gives 3000 ms.
                handler.postDelayed(this, interval * 1000L);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Added before the indicator row, so the dots draw on top of the pages.
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        // 10 dp above the bottom edge, converted to pixels.
        indicatorParams.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(indicatorLayout, indicatorParams);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int page) {
                // Pages run far past the data size in loop mode; with 5 items, page 50003 maps to
                // item 3 and so to dot 3.
                if (adapter != null) {
                    updateIndicator(adapter.getRealPosition(page));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag cancels the pending advance and IDLE restarts it with a full interval.
                // Settling after an automatic advance also reaches IDLE, where startLoop replaces
                // the post the runnable just made, so only one advance is ever pending.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopLoop();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    startLoop();
                }
            }
        });
    }

    /**
     * Auto play pauses when the lifecycle pauses and resumes with it.
     */
    public BannerViewPager<T> setLifecycle(Lifecycle lifecycle) {
        // The view then receives events in onStateChanged and removes itself as observer on
        // ON_DESTROY.
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    /**
     * Seconds between pages in auto play.
     */
    public BannerViewPager<T> setInterval(int interval) {
        // Read each time an advance is posted, so a new value applies from the next post on.
        this.interval = interval;
        return this;
    }

    public BannerViewPager<T> setIndicatorVisible(boolean visible) {
        this.indicatorVisible = visible;
        return this;
    }

    public BannerViewPager<T> setIndicatorDrawables(int normalRes, int checkedRes) {
        this.indicatorNormalRes = normalRes;
        this.indicatorCheckedRes = checkedRes;
        return this;
    }

    /**
     * Dot size in pixels.
     */
    public BannerViewPager<T> setIndicatorSize(int size) {
        this.indicatorSize = size;
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T, ?> adapter) {
        this.adapter = adapter;
        return this;
    }

    public BannerViewPager<T> setOnPageClickListener(BaseBannerAdapter.OnPageClickListener listener) {
        this.onPageClickListener = listener;
        return this;
    }

    /**
     * Shows data with the settings made so far. A looping pager starts on a page in the middle
     * of its range that maps to the first item, so it can be swiped back from the start.
     */
    public void create(List<T> data) {
        // Written into the adapter before setData because getItemCount depends on canLoop, and the
        // listener is read by the adapter when a page is clicked.
        adapter.canLoop = canLoop;
        adapter.onPageClickListener = onPageClickListener;
        adapter.setData(data);
        viewPager.setAdapter(adapter);
        // Example: with 3 items and looping, the count is 100000, middle is 50000 and 50000 % 3 =
        // 2, so the pager starts at page 49998, which maps to item 0. Without looping or with one
        // item it starts at page 0; false jumps there without a scroll animation.
        int size = adapter.getListSize();
        int middle = adapter.getItemCount() / 2;
        viewPager.setCurrentItem(size > 1 && canLoop ? middle - middle % size : 0, false);

        indicatorLayout.removeAllViews();
        // An empty list or a single item shows no dots.
        indicatorLayout.setVisibility(indicatorVisible && size > 1 ? VISIBLE : GONE);
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            // Dots get no image here; updateIndicator sets each one.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            // Half the size on each side puts one full dot size between dots, e.g. 20 px dots with
            // 10 px margins leave 20 px gaps.
            params.leftMargin = params.rightMargin = indicatorSize / 2;
            indicatorLayout.addView(dot, params);
        }
        // Dot 0 matches the start page in both modes, since the looping start page is a multiple
        // of the item count.
        updateIndicator(0);
        startLoop();
    }

    /**
     * position is a data index: that dot gets the checked drawable and every other dot the normal
     * one; an index with no dot leaves all of them normal.
     */
    public final void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ((ImageView) indicatorLayout.getChildAt(i)).setImageResource(i == position ? indicatorCheckedRes : indicatorNormalRes);
        }
    }

    public final void startLoop() {
        // Cancelling first keeps a single pending post even when attach, resume and IDLE all call
        // this in a row.
        stopLoop();
        // autoPlay and the item count are checked on each start, so calling this before create or
        // with auto play off posts nothing.
        if (autoPlay && adapter != null && adapter.getListSize() > 1) {
            handler.postDelayed(loopRunnable, interval * 1000L);
        }
    }

    public final void stopLoop() {
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // Resume and pause bracket the time auto play may run.
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            stopLoop();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
            // Removing the observer lets the lifecycle drop its reference to this view.
            source.getLifecycle().removeObserver(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attaching restarts auto play, which the detach below cancels.
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before the base detach so no advance runs for a view that has left the window.
        stopLoop();
        super.onDetachedFromWindow();
    }
}
