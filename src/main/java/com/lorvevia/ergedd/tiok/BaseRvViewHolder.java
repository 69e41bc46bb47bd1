package com.lorvevia.ergedd.tiok;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base holder for the rows of a BaseRvAdapter.
 */
public class BaseRvViewHolder extends RecyclerView.ViewHolder {

    public BaseRvViewHolder(View itemView) {
        super(itemView);
    }
}
