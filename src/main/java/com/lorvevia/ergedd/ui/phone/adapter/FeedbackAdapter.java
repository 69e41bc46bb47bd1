/*
 * Binds FeedbackItemModel items into FeedbackViewHolder rows, inflating a horizontal layout
 * variant on large screens. Each bind hands the holder the item, its position, the current
 * listener and the total item count.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.FeedbackItemModel;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.FeedbackViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;

public class FeedbackAdapter extends BaseRecyclerAdapter<FeedbackItemModel> {

    public FeedbackAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Handed to holders at bind time, so rows bound before setListener keep the earlier value
     * until they are rebound.
     */
    public ItemClickedListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The screen check runs once per created holder, not on every bind.
        if (DeviceUtils.isLargeScreen(parent.getContext())) {
            return new FeedbackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_layout_horizontal, parent, false));
        }else {
            return new FeedbackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FeedbackViewHolder) holder).bindFeedback(getItems().get(position) , position, listener, getSize());
    }

    public void setListener(ItemClickedListener listener) {
        this.listener = listener;
    }
}
