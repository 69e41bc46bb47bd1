/*
 * Adapter for MyWordCard items built on BaseRvAdapter, inflating item_scene_horizontal when
 * DeviceUtils.isTabletOrEnabled holds and item_scene otherwise. setItems and appendItems pass
 * straight to the base class, and the view holder adds nothing to BaseRvViewHolder.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.tiok.BaseRvAdapter;
import com.lorvevia.ergedd.tiok.BaseRvViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.List;

public class SceneAdapter extends BaseRvAdapter<MyWordCard, SceneAdapter.VideoViewHolder> {

    /**
     * Holds the same Context the constructor hands to the base class.
     */
    public Context context2;

    public SceneAdapter(Context context) {
        super(context);
        context2 = context;
    }

    @Override
    public void setItems(List<MyWordCard> items) {
        super.setItems(items);
    }

    @Override
    public void appendItems(List<MyWordCard> items) {
        super.appendItems(items);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The device check uses the parent's context, while inflation uses the context field
        // inherited from BaseRvAdapter.
        if (DeviceUtils.isTabletOrEnabled(parent.getContext())) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_scene_horizontal, parent, false);
            return new VideoViewHolder(itemView);
        }else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_scene, parent, false);
            return new VideoViewHolder(itemView);
        }
    }

    @Override
    public void bindItem(VideoViewHolder holder, MyWordCard item, int position) {
    }

    public class VideoViewHolder extends BaseRvViewHolder {

        public VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
