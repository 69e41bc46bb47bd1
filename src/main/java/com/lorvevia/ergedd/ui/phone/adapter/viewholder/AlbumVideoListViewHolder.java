/*
 * Shows one video row in a list and opens the player when the row is tapped. bindData fills the
 * cover, name and cache badge from a Video, sets the row's bottom gap through setBottomMargin and
 * attaches the click listener. A tap runs handleClick, then dispatchOpen, then playAt. playAt
 * writes tracking values to the shared TrackParams.INSTANCE and starts VideoPlayerActivityV5 with
 * the adapter's whole data list and the tapped index. The click path reads video, realIndex,
 * cached and adapter as bindData left them. It also reads activity, which the three-argument
 * constructor sets and the View constructor leaves null.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.phone.adapter.listener.DataProvider;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;

public class AlbumVideoListViewHolder extends RecyclerView.ViewHolder {

    public ImageView coverView;
    public TextView nameView;
    public Context context;
    public Video video;
    public boolean cached;
    public String tag;
    public int sortOrder;
    public int position;
    public String groupName;
    public String label;
    public int count;
    public Activity activity;
    public int realIndex;
    public LinearLayout cacheLayout;
    public RelativeLayout itemLayout;
    public DataProvider adapter;

    /**
     * Inflates layoutId with attachToRoot false, so the RecyclerView can attach the row itself,
     * then hands it to the View constructor for the view lookups.
     */
    public AlbumVideoListViewHolder(final Activity activity, final ViewGroup parent, int layoutId) {
        this(LayoutInflater.from(activity).inflate(layoutId, parent, false));
        this.activity = activity;
        this.tag = tag;
        this.sortOrder = sortOrder;
        this.position = position;
        this.groupName = groupName;
        this.label = label;
        this.count = count;
    }

    /**
     * Reads realIndex and cached when the tap happens, not when the listener is made, so one
     * listener instance always follows the latest bindData.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleClick(realIndex, cached);
        }
    };

    public AlbumVideoListViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        itemView.setTag(false);

        coverView = (ImageView) itemView.findViewById(R.id.img_item_video_image);
        nameView = (TextView) itemView.findViewById(R.id.tv_item_video_name);
        cacheLayout = (LinearLayout) itemView.findViewById(R.id.ll_cache);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.ai_video_lay);
    }

    /**
     * data must be a Video, or the cast throws ClassCastException. On null it returns after
     * storing the adapter, and the views keep whatever the previous bind showed.
     */
    public void bindData(Object data, int curIndex, int totalCount, DataProvider adapter, boolean isLast) {
        this.adapter = adapter;
        video = (Video) data;
        if (video == null) {
            return;
        }
        realIndex = video.getRealIndex();
        if (video.isCached()) {
            cacheLayout.setVisibility(View.VISIBLE);
        } else {
            cacheLayout.setVisibility(View.GONE);
        }
        nameView.setText(video.getName());
        loadImage(coverView, video.getImage(), 8);
        cached = video.isCached();
        // Only the final row gets the larger bottom gap: 86 instead of 16, both scaled by
        // Utility.dp2px. That row must be at totalCount - 1, and isLast must be true.
        if (curIndex == totalCount - 1 && isLast) {
            setBottomMargin(Utility.dp2px(86));
        } else {
            setBottomMargin(Utility.dp2px(16));
        }
        // A row with isLast true gets no click listener, whatever its index, so taps on it do
        // nothing. Every other row shares itemClickListener.
        itemView.setOnClickListener(isLast ? null : itemClickListener);
    }

    /**
     * Uses the ImageView tag as the URL of the image already requested, so rebinding a recycled
     * view to the same URL skips a second load, while a different URL replaces the tag and starts
     * a new load.
     */
    public final void loadImage(ImageView image, String url, int placeImage) {
        if (image.getTag() != null && image.getTag().equals(url)) {
            return;
        }
        image.setTag(url);
        ImageLoader.loadCenterCropImage(url, image);
    }

    private void handleClick(final int index, final boolean currentCached) {
        dispatchOpen(index, currentCached);
    }

    /**
     * Does nothing until bindData has stored a non-null video. The Runnable is run at once on the
     * calling thread, so this is a direct call to playAt.
     */
    public final void dispatchOpen(final int index, final boolean cached) {
        if (this.video == null) {
            return;
        }

        Runnable task = new Runnable() {

            @Override
            public void run() {
                AlbumVideoListViewHolder.this.playAt(index);
            }
        };
        task.run();
    }

    /**
     * The tracked position is one-based: index 0 is recorded as 1. The raw cast requires
     * adapter.getData() to return an ArrayList.
     */
    private void playAt(final int index) {
        TrackParams trackParams = TrackParams.INSTANCE;
        trackParams.setLastView("history");
        trackParams.setPosition(index + 1);
        VideoPlayerActivityV5.startWithPlaylist(activity, (ArrayList) adapter.getData(), index);
    }

    /**
     * Builds fresh params on every call, replacing any margins from the layout XML. Large screens
     * get 80 dp on both sides, other screens 0 left and 16 dp right. margin is used as given,
     * already in pixels.
     */
    public final void setBottomMargin(int margin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (DeviceUtils.isLargeScreen(AppContext.getApplication())) {
            layoutParams.setMargins(Utility.dp2px(80), 0, Utility.dp2px(80), margin);
        } else {
            layoutParams.setMargins(0, 0, Utility.dp2px(16), margin);
        }
        itemLayout.setLayoutParams(layoutParams);
    }
}
