/*
 * Recycler adapter for a map of learning steps, where each row is a FunLearnMapHolder bound to one
 * FunLearnModel and at most one row is marked selected. showLoading and setSelectedPosition change
 * state shared by all rows, then rebind every row.
 */
package com.lorvevia.ergedd.view.funlearn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnModel;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnStepListener;

import java.util.ArrayList;
import java.util.List;

public class FunLearnMapAdapter extends RecyclerView.Adapter {

    public FunLearnStepListener stepListener;
    public LayoutInflater inflater;
    public List items = new ArrayList();
    /**
     * -1 matches no position, so no row shows the indicator until a position is set.
     */
    public int selectedPosition = -1;
    public boolean loading;


    public FunLearnMapAdapter(Context mContext, List items, FunLearnStepListener listener) {
        this.inflater = LayoutInflater.from(mContext);
        this.items = items;
        this.stepListener = listener;
    }

    public void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Selecting ends the loading state, so this rebind does not restart the indicator
        // animation.
        this.loading = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Items must be FunLearnModel instances or the cast throws; the loading flag only has an
     * effect in the selected row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FunLearnMapHolder)holder).bind((FunLearnModel) items.get(position),
                selectedPosition == position, position, loading);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_funlearn_map_item, parent, false);
        FunLearnMapHolder holder = new FunLearnMapHolder(view, stepListener);
        return holder;
    }

}
