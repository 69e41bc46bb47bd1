/*
 * Shows a list of lessons with a cover, title, lock badge and a marker on the current lesson. Rows
 * use a horizontal layout on large screens and the normal one otherwise. Binding reads both the
 * lesson and the one after it to place the marker. A tap is forwarded to the listener with the
 * selected position and the tapped position.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Lessons;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.ChildViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;

public class ChildListAdapter extends BaseRecyclerAdapter<Lessons> {
    public ItemClickListener listener;
    /**
     * Not used when binding; it is only passed through to the listener on a tap, and stays 0 until
     * setSelectedPosition changes it.
     */
    public int selectedPosition = 0;

    public ChildListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(DeviceUtils.isLargeScreen(parent.getContext())){
            return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_list_horizontal, parent, false));
        }else {
            return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_list, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChildViewHolder mHolder = (ChildViewHolder) holder;

        final Lessons bn = items.get(position);
        // The last row has no next lesson, so next_bn is null there.
        Lessons next_bn = (position + 1 < items.size()) ? items.get(position + 1) : null;

        // A null lesson gets no image load and an empty title.
        String strImage = bn != null ? bn.getImage() : "";
        if (!TextUtils.isEmpty(strImage)) {
            loadImage(strImage, mHolder.imageView);
        }
        String strTitle = bn != null ? bn.getTitle() : "";
        mHolder.titleView.setText(strTitle);

        // A null lesson counts as locked.
        final boolean isLocked = bn != null ? bn.getLocked() : true;
        if(!isLocked) {
            mHolder.lockView.setVisibility(View.GONE);
        }else {
            mHolder.lockView.setVisibility(View.VISIBLE);
        }

        // With no next lesson the next is treated as locked: for flags unlocked, unlocked,
        // unlocked the marker lands on the last row, and for unlocked, unlocked, locked it lands
        // on index 1.
        boolean nextLocked = next_bn != null ? next_bn.getLocked(): true;

        // The last unlocked lesson (followed by a locked one or none) is marked as current
        if(!isLocked && nextLocked) {
            mHolder.currentLogo.setVisibility(View.VISIBLE);
        } else {
            mHolder.currentLogo.setVisibility(View.GONE);
        }


        // The lambda captures this bind's lesson and position, so a recycled row reports the data
        // it was last bound to.
        mHolder.itemView.setOnClickListener(view -> {
            notifyItemClick(bn, position, view);
        });
    }

    public void setOnCommonItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private void notifyItemClick(Lessons bn, int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, bn, selectedPosition, position);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Skips reloading when the view already shows this url
    public final void loadImage(String url, ImageView imageView) {
        // The tag holds the url last requested for this view; rows are recycled, so a matching tag
        // means the image was already requested and the load is skipped.
        if (imageView.getTag() != null && imageView.getTag().equals(url)) {
            return;
        }
        imageView.setTag(url);
        ImageLoader.loadCenterCropImage(url, imageView);
    }
}
