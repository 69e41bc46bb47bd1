/*
 * Generic RecyclerView adapter base that owns a list of items, paging flags and a click listener
 * for subclasses to render. The item count always comes from the list size. Each method that
 * changes the list calls notifyDataSetChanged, except addItems when nothing new was added. The
 * adapter never reads hasMore and loading itself; callers set and check them to drive paging.
 */
package com.lorvevia.ergedd.ui.base;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.ui.phone.adapter.listener.MarkerListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<E> extends RecyclerView.Adapter {
    public List<E> items = new ArrayList<E>();
    public boolean hasMore;
    public boolean loading = false;

    public ViewClickListener clickListener;

    public Activity activity;

    public String sourceName = "video.playlist";
    public String sourceId = "";

    /**
     * Starts at -1, meaning no row is selected, and nothing in this class changes it.
     */
    public int selectedPosition = -1;

    public BaseRecyclerAdapter(Activity activity) {
        this.activity = activity;
    }

    public List<E> getItems() {
        return items;
    }

    public int getSize() {
        return getItemCount();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** @noinspection unchecked*/
    public void replaceItems(List<E> items) {
        // There is no null check here, unlike addItems, so callers pass an empty list to clear;
        // duplicates in the argument are kept as given.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** @noinspection unchecked*/
    public void addItems(List<E> items) {
        boolean added = false;
        if (items != null && !items.isEmpty()) {
            for (Object item : items) {
                // Membership uses equals and checks the growing list, so duplicates inside the
                // argument are dropped too: existing [A, B] plus [B, C, C] gives [A, B, C] and a
                // single refresh.
                if (!this.items.contains(item)) {
                    this.items.add((E) item);
                    added = true;
                }
            }
        }
        if (added) {
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnLongClickListener(MarkerListener listener) {
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onDataLoaded(List<E> list) {
    }
}
