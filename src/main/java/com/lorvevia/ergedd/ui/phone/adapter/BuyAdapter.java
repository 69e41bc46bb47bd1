/*
 * Feeds a list of products into a RecyclerView, inflating one item_buy_layout row per item. Each
 * row gets its product, position, click listener and the selected position when it is bound.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.ProductsListBean;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.BuyViewHolder;

public class BuyAdapter extends BaseRecyclerAdapter<ProductsListBean> {

    public ItemClickedListener listener;
    /**
     * Read only when a row binds, so after changing it the rows must be rebound, for example
     * through a notify call, before their highlight and click filter follow the new value.
     */
    public int selectedPosition;

    protected BuyAdapter() {
        super(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BuyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buy_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductsListBean item = getItems().get(position);
        ((BuyViewHolder)holder).bind(item,position,listener,selectedPosition);
    }

    public void setListener(ItemClickedListener listener) {
        this.listener = listener;
    }
}
