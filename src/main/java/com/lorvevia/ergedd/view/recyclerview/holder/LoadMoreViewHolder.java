package com.lorvevia.ergedd.view.recyclerview.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;

/**
 * Load-more row of a TitanAdapter: a tips text and a progress view, one of which is shown.
 */
public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public TextView tv_tips;
    public View progressBar;

    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        tv_tips = itemView.findViewById(R.id.tv_tips);
        progressBar = itemView.findViewById(R.id.progress_view);
    }
}
