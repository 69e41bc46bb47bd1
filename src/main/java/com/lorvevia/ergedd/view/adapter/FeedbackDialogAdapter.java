/*
 * Supplies one image cell per list entry to a RecyclerView; FeedbackDialogViewHolder binds each
 * cell, and clicks go to the shared listener.
 */
package com.lorvevia.ergedd.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.view.adapter.holder.FeedbackDialogViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈适配器
 */
public class FeedbackDialogAdapter extends RecyclerView.Adapter {

    public List items;

    public FeedbackDialogAdapter(String pay_type) {
        items = new ArrayList();
        // The list starts with one null entry, which the holder shows as the add-picture cell.
        items.add(null);
    }

    /**
     * Replaces the whole list, so callers must include a null entry to keep the add cell; a null
     * argument is ignored.
     */
    public void setItems(List items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedbackDialogViewHolder viewHolder = (FeedbackDialogViewHolder) holder;
        // Entries must be File or null; the listener is read at bind time, so setting it later
        // affects only cells bound afterwards.
        viewHolder.bind((File) this.items.get(position), position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_dialog_layout, parent, false);
        return new FeedbackDialogViewHolder(view);
    }

    public ItemClickedListener listener;

    public void setListener(ItemClickedListener listener) {
        this.listener = listener;
    }
}
