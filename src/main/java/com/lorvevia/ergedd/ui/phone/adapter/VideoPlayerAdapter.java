/*
 * Binds a playlist of videos to numbered thumbnail rows. It marks the selected row, rows already
 * cached, and rows beyond an album's free allowance. Callers set the album and the selected
 * position, and setSelectedPosition redraws every row so the highlight moves. Row clicks go to the
 * click listener inherited from the base adapter, with the row's position and root view.
 * Thumbnails load through loadImage, which keeps the last URL on each image view so the same image
 * is not loaded twice.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.VideoPlayerViewHolder;
import com.lorvevia.ergedd.util.ImageLoader;

public class VideoPlayerAdapter extends BaseRecyclerAdapter<Video> {

    /**
     * -1 means no row is highlighted, because positions start at 0.
     */
    public int selectedPosition = -1;
    public Album album;

    public VideoPlayerAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new VideoPlayerViewHolder(activity, viewGroup);
    }

    private void onItemClicked(int position, VideoPlayerViewHolder viewHolder, View view) {
        // Reads the inherited listener into a local once, so the null check and the call use the
        // same object. The row's root view is passed on, not the view that was clicked.
        ViewClickListener clickListener = this.clickListener;
        if (clickListener != null) {
            clickListener.onViewClicked(position, viewHolder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VideoPlayerViewHolder videoPlayerViewHolder = (VideoPlayerViewHolder) viewHolder;
        Video video = items.get(i);
        videoPlayerViewHolder.titleView.setText(video.getName());
        // The shown number is one-based: position 0 displays "1".
        videoPlayerViewHolder.countView.setText("" + (i + 1));
        videoPlayerViewHolder.itemView.setOnClickListener(view -> onItemClicked(i, videoPlayerViewHolder, view));
        loadImage(video.getImage(), videoPlayerViewHolder.imageView);

        if (i == selectedPosition) {
            videoPlayerViewHolder.borderLayout.setBackgroundResource(R.drawable.shape_home_item_selected_bg);
        } else {
            videoPlayerViewHolder.borderLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }

        // With an album set, the video is read again from the local database by id, so the cached
        // flag comes from stored state rather than from the list item. Without an album the list
        // item is used as is.
        if (album != null)
            video = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(video.getId());

        // If the database read finds no row, or reading the flag throws, the cache marker is
        // hidden.
        try {
            if (video != null && video.isCached()) {
                videoPlayerViewHolder.cacheLayout.setVisibility(View.VISIBLE);
            } else {
                videoPlayerViewHolder.cacheLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            videoPlayerViewHolder.cacheLayout.setVisibility(View.GONE);
        }

        // Rows at or past the album's free count get the VIP tag. With a free count of 3,
        // positions 0 to 2 are free and position 3, shown as "4", is tagged.
        if (album != null && i >= album.getFree_view_count()) {
            videoPlayerViewHolder.vipTagView.setVisibility(View.VISIBLE);
        } else {
            videoPlayerViewHolder.vipTagView.setVisibility(View.GONE);
        }
    }

    public void setAlbum(Album album) {
        this.album = album;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public final void loadImage(String url, ImageView view) {
        // Skips loading when the view already holds this URL, so rebinding after
        // notifyDataSetChanged does not reload the same image. The tag is set before the load, so
        // the next bind with that URL matches.
        if (view.getTag() != null && view.getTag().equals(url)) {
            return;
        }
        view.setTag(url);
        ImageLoader.loadCenterCropImage(url, view);
    }
}
