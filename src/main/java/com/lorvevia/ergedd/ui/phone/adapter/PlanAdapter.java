/*
 * Shows a RecyclerView list of plan entries in which at most one entry is highlighted as selected.
 * selectItem rewrites the isSelected flags on the inherited item list and then redraws every row.
 * Binding hands each row the item, its position, the click listener and the list size, so the row
 * can tell whether it is the last one.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.PlanDataBean;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.PlanViewHolder;

import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;

public class PlanAdapter extends BaseRecyclerAdapter<PlanDataBean> {

    /**
     * Read on every bind, so the listener should be set before rows are bound. Rows bound earlier
     * keep the old reference until they are rebound.
     */
    public ItemClickedListener listener;

    public PlanAdapter(Activity context) {
        super(context);
    }

    /**
     * Selects the bean at index and clears the flag on every other non-null bean. An index outside
     * the list clears all of them. Null beans are skipped and keep no flag change.
     */
    public void selectItem(int index) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            PlanDataBean bean = items.get(i);
            if (bean == null) {
                continue;
            }
            if (i == index) {
                bean.isSelected = true;
            }else {
                bean.isSelected = false;
            }
        }
        // A full refresh is needed because both the newly selected row and the previously selected
        // row change their look.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PlanViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_plan_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PlanViewHolder viewHolder = (PlanViewHolder) holder;
        // The size is passed so the holder can show its bottom warning only on the final row.
        viewHolder.bind(getItems().get(position), position, listener, getSize());

    }

    public void setListener(ItemClickedListener listener) {
        this.listener = listener;
    }
}
