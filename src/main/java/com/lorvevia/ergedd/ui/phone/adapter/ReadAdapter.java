/*
 * Binds ReadDataBean items into ReadViewHolder rows from a single layout, passing each holder the
 * item, its position, the current listener and the list size.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.ReadDataBean;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.ReadViewHolder;

public class ReadAdapter extends BaseRecyclerAdapter<ReadDataBean> {

    /**
     * Read at bind time, so rows already bound keep the value they were given until they are
     * rebound.
     */
    public ItemClickedListener listener;

    public ReadAdapter(Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReadViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ReadViewHolder) holder).bind(getItems().get(position), position, listener, getSize());
    }

    public void setListener(ItemClickedListener listener) {
        this.listener = listener;
    }

}
