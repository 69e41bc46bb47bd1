/*
 * Keeps its own list, which setItems, appendItems and clearItems change in place. Each change is
 * followed by the matching notify call, so the positions RecyclerView knows stay in step with the
 * list bindItem reads.
 */
package com.lorvevia.ergedd.tiok;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of items; a subclass creates the holders and binds one item with bindItem.
 */
public abstract class BaseRvAdapter<T, VH extends BaseRvViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public List<T> items = new ArrayList<>();

    public BaseRvAdapter(Context context) {
        this.context = context;
    }

    public abstract void bindItem(VH holder, T item, int position);

    public List<T> getItems() {
        return items;
    }

    /**
     * Replaces the items; null clears them.
     */
    public void setItems(List<T> items) {
        // The caller's list is copied into the owned one, so later changes to it do not reach the
        // adapter.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // The old size is the first new position: with 5 items, appending 3 notifies positions 5
        // to 7, and the rows already shown are not rebound.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // position indexes the owned list directly, so it must stay below getItemCount.
        bindItem(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
