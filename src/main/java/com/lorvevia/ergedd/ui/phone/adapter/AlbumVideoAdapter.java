/*
 * Shows album videos as one list that mixes title rows and video rows, where an item type of 10086
 * marks a title row and anything else is a video row. Each time the items are replaced,
 * nonHeaderVideos is rebuilt with only the video rows and handed out through getData. The adapter
 * passes itself to each video holder as that DataProvider. When a new page of albums loads, videos
 * already in those albums are first removed from the list.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.DataProvider;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.AlbumListStickTitleViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.AlbumVideoListViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumVideoAdapter<E> extends BaseRecyclerAdapter<E> implements DataProvider {

    public ArrayList nonHeaderVideos = new ArrayList<>();

    public AlbumVideoAdapter(Activity activity) {
        super(activity);
    }

    /**
     * 把新数据中专辑已有的视频先从列表移除
     */
    @Override
    public void onDataLoaded(List data) {
        super.onDataLoaded(data);
        if (data != null && !data.isEmpty()) {
            // The loaded data is treated as a list of Album and the items as Video. removeAll
            // drops every item equal to one of an album's videos.
            for (Album bean : (List<Album>) data) {
                if (bean != null && bean.getVideos() != null) {
                    items.removeAll(bean.getVideos());
                }
            }
        }
        if (items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            // A copy is passed because replaceItems clears items before adding the argument back,
            // so passing items itself would empty the list.
            replaceItems(new ArrayList<>(items));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (((Video) items.get(position)).getItemType() == 10086) {
            return 10086;
        }
        return 1;
    }

    @Override
    public void replaceItems(List data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
        // Runs after every replacement so getData matches the new items.
        rebuildVideoList();
    }

    @Override
    public ArrayList getData() {
        return nonHeaderVideos;
    }

    public final void rebuildVideoList() {
        if (nonHeaderVideos != null && !nonHeaderVideos.isEmpty()) {
            nonHeaderVideos.clear();
        }
        for (Video tmpVideo : (List<Video>) getItems()) {
            if (tmpVideo.getItemType() != 10086) {
                nonHeaderVideos.add(tmpVideo);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions outside the current items are left unbound.
        if (position < getSize() && getItems() != null && position >= 0) {
            if (holder instanceof AlbumVideoListViewHolder) {
                ((AlbumVideoListViewHolder) holder).bindData(getItems().get(position), position, getSize(), this, isHasMore());
            } else if (holder instanceof AlbumListStickTitleViewHolder) {
                ((AlbumListStickTitleViewHolder)holder).bindData(getItems().get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Only the two codes from getItemViewType are handled, and for each the large-screen check
        // picks the horizontal layout.
        if (viewType == 1) {
            vh = new AlbumVideoListViewHolder(activity, parent, DeviceUtils.isLargeScreen(parent.getContext())
                    ? R.layout.item_album_video_list_item_layout_horizontal
                    : R.layout.item_album_video_list_item_layout);
        }
        if (viewType == 10086) {
            vh = new AlbumListStickTitleViewHolder(LayoutInflater.from(activity).inflate(DeviceUtils.isLargeScreen(parent.getContext())
                            ? R.layout.item_album_video_list_stick_title_layout_horizontal
                            : R.layout.item_album_video_list_stick_title_layout, parent, false));
        }
        return vh;
    }
}
