/*
 * Lists keyword entries as rows, leaving the binding and the selection animation to the holder.
 * setSelected records both a selected position and an id, then redraws every row. Each bind tells
 * the holder whether its row is the selected one and passes the selected id along.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.KeyWordBean;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.WordViewHolder;

public class WordAdapter extends BaseRecyclerAdapter<KeyWordBean> {

    /**
     * Before any selection these hold -1 and 0; no row position matches -1.
     */
    public int selectedPosition = -1;
    public long selectedId = 0;
    public ItemClickedListener listener;

    public WordAdapter(Activity activity) {
        super(activity);
    }

    public void setSelected(int pos, long selectedId) {
        this.selectedPosition = pos;
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new WordViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_word, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        WordViewHolder wordViewHolder = (WordViewHolder) viewHolder;
        // Besides the item and its position, the holder gets the click listener and the total item
        // count from the base adapter.
        wordViewHolder.bind(getItems().get(i), i, listener, getSize());
        wordViewHolder.animateGradient(selectedPosition == i, selectedId);
    }

    public void setListener(ItemClickedListener clickedListener) {
        listener = clickedListener;
    }

}
