package com.lorvevia.ergedd.view.recyclerview.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a TitanAdapter whose item view is an empty container; the adapter puts the empty view or
 * the footer into it.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup container;

    public EmptyViewHolder(View itemView) {
        super(itemView);
        container = (ViewGroup) itemView;
    }
}
