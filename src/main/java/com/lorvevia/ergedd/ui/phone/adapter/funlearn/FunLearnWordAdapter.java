/*
 * Shows learning items as plain word rows with no selection state. The constructor takes the list
 * and a listener. Each holder is inflated from the word item layout with that listener and bound
 * with the item and its position. The item count comes straight from the list.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnWordListener;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder.FunLearnWordHolder;

import java.util.ArrayList;
import java.util.List;

public class FunLearnWordAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List items = new ArrayList();
    public FunLearnWordListener listener;

    public FunLearnWordAdapter(Context context, List items, FunLearnWordListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference in place of the initial empty one, so the caller
        // must call a notify method after changing it.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_funlearn_word_item, parent, false);
        return new FunLearnWordHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((FunLearnWordHolder) holder).bind((FunLearnSource) items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
