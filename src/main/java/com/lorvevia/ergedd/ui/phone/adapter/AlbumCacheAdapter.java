/*
 * Lists cached albums and lets the user pick albums for deletion. When the base adapter's
 * isHasMore flag is on, each row shows a check mark, and a tap toggles its album in selectedAlbums
 * and posts a MuteEvent and DeleteActionEvents describing the new selection. When the flag is off,
 * a tap goes to AlbumItemListener.onAlbumClicked. Separately, selectedPosition2 marks one
 * highlighted row, which reports itself through onPositionSelected whenever it is bound.
 * deleteSelected removes the chosen albums from the list and from the video cache.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.event.DeleteActionEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.VideoCacheUtils;
import com.lorvevia.ergedd.view.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumCacheAdapter extends BaseRecyclerAdapter {

    public AlbumItemListener listener;
    /**
     * Index of the highlighted row, -1 for none. It is separate from selectedAlbums, which holds
     * the albums checked for deletion.
     */
    public int selectedPosition2 = -1;
    /**
     * Membership tests go through List.contains and so depend on Album.equals. getSelectedAlbums
     * returns this same list, so callers see later changes.
     */
    public final List<Album> selectedAlbums = new ArrayList<>();

    public AlbumCacheAdapter(Activity context) {
        super(context);
    }

    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }

    public void setListener(AlbumItemListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition2;
    }

    /**
     * The value is stored even when out of range, but rows are rebound only for a valid position.
     * Every row is rebound, so the old highlight is cleared as well.
     */
    public void setSelectedPosition(int position) {
        selectedPosition2 = position;
        if (position >= 0 && position < getItemCount()) {
            notifyItemRangeChanged(0, getItemCount());
        }
    }

    public void clearSelection() {
        selectedAlbums.clear();
    }

    public int getSelectedCount() {
        return selectedAlbums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        Album album = (Album) getItems().get(position);
        albumViewHolder.setPosition(position);
        albumViewHolder.bind(album, isHasMore());
        if (selectedPosition2 > getSize()) {
            selectedPosition2 = getSize() - 1;
        }
        albumViewHolder.updateSelectedState();
    }

    /**
     * 所有项是否被选中
     */
    public final boolean isAllItemsSelected() {
        // Compares only sizes and is false when nothing is selected. isAllSelected below instead
        // checks that every item is contained.
        return !selectedAlbums.isEmpty() && selectedAlbums.size() == getItemCount();
    }

    /**
     * 没有项是否被选中
     */
    public final boolean isNoneSelected() {
        return selectedAlbums.isEmpty();
    }


    /**
     * 是否全选
     */
    public final boolean isAllSelected() {
        // This is also true for an empty item list, since containsAll of nothing holds. This value
        // is what the MuteEvent carries.
        return selectedAlbums != null && selectedAlbums.containsAll(items);
    }

    /**
     * 全选
     */
    public void selectAll() {
        selectedAlbums.clear();
        // Cleared first so no album is held twice. No rows are rebound here, so check marks change
        // only after the caller notifies the adapter.
        selectedAlbums.addAll(items);
    }

    public void deleteSelected() {
        items.removeAll(selectedAlbums);
        // The cache deletion gets a copy of the selection. selectedAlbums is left as it is, and no
        // notify call is made, so rows change only when the caller refreshes the adapter.
        VideoCacheUtils.deleteAlbums(new ArrayList<>(selectedAlbums));
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public final CircleImageView iconView;
        public final ImageView chooseView;
        public final LinearLayout containerView;
        public final LinearLayout.LayoutParams containerParams;
        public final FrameLayout contentLayout;
        public TextView nameView;
        public Context context;
        public Album album;
        public int position = -1;


        public AlbumViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(DeviceUtils.isLargeScreen(context) ? R.layout.album_cache_item_layout_horizontal : R.layout.album_cache_item_layout, parent, false));
            this.context = context;
            nameView = (TextView) itemView.findViewById(R.id.tv_album_name);
            iconView = (CircleImageView) itemView.findViewById(R.id.iv_album_icon);
            chooseView = (ImageView) itemView.findViewById(R.id.item_tablet_video_choose);
            containerView = itemView.findViewById(R.id.ll_container);
            contentLayout = itemView.findViewById(R.id.content_layout);
            containerParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        }

        /**
         * Used in selection mode: it toggles this row's album, updates its check mark at once,
         * then posts the selection state. Exactly one of three cases applies: every row checked,
         * none checked, or some checked. The last case posts two DeleteActionEvents carrying the
         * same count.
         */
        public View.OnClickListener selectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedAlbums.contains(album)) {
                    selectedAlbums.remove(album);
                } else {
                    selectedAlbums.add(album);
                }

                chooseView.setImageResource(selectedAlbums.contains(album) ? R.drawable.phone_song_select_true : R.drawable.phone_song_select_false);
                EventBus.getDefault().post(new MuteEvent(isAllSelected()));
                if (isAllItemsSelected()) {
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_ALL_SELECTED", selectedAlbums.size(), "ALBUM"));
                } else if (isNoneSelected()) {
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_CANCEL_ALL_SELECTED", selectedAlbums.size(), "ALBUM"));
                } else {
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_VIDEO_SELECTED", selectedAlbums.size(), "ALBUM"));
                    EventBus.getDefault().post(new DeleteActionEvent("ACTION_DELETE_NOT_ALL_SELECTED", selectedAlbums.size(), "ALBUM"));
                }
            }
        };

        /**
         * Used outside selection mode. position is the value stored by onBindViewHolder before
         * bind.
         */
        public View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClicked(position, album);
                }
            }
        };

        public final String ensureText(String name) {
            TextUtils.isEmpty(name);
            return name;
        }

        public final void loadImage(ImageView view, String url) {
            if (view.getTag() != null && view.getTag().equals(url)) {
                //防止一张图片加载多次
                return;
            }
            // The tag is set before loading, so binding the same url to this view again is
            // skipped, while a different url replaces it.
            view.setTag(url);
            ImageLoader.loadImageWithPlaceholderRes(url, view, true, R.drawable.default_image_horizontal);
        }

        public void bind(Album album, boolean isHasMore) {
            if (album == null) {
                return;
            }
            this.album = album;
            nameView.setText(ensureText(album.getName()));
            loadImage(iconView, this.album.getImage());
            // isHasMore switches the row between selection mode and plain-click mode, and below it
            // also shows or hides the check mark.
            if (isHasMore) {
                itemView.setOnClickListener(selectListener);
            } else {
                itemView.setOnClickListener(clickListener);
            }

            chooseView.setVisibility(isHasMore ? View.VISIBLE : View.GONE);
            chooseView.setImageResource(selectedAlbums.contains(album) ? R.drawable.phone_song_select_true : R.drawable.phone_song_select_false);
            // Only the last row in selection mode gets a 70 dp bottom margin. Every other row is
            // reset to zero because holders are reused.
            if (position == getItemCount() - 1 && isHasMore) {
                setContentMargin(Utility.dp2px(70));
            } else {
                setContentMargin(Utility.dp2px(0));
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void updateSelectedState() {
            // Compares with the holder's current adapter position, not the stored position field.
            // The listener is called on every bind of the highlighted row, not only when the
            // highlight moves.
            if (selectedPosition2 == this.getBindingAdapterPosition()) {
                containerView.setBackgroundResource(R.drawable.shape_profile_alubm_bg);
                nameView.setSelected(true);
                if (listener != null) {
                    listener.onPositionSelected(position);
                }
            } else {
                containerView.setBackgroundResource(R.color.transparent);
                nameView.setSelected(false);
            }
        }

        /**
         * 设置内容外边距
         *
         * @param pixel
         */
        public final void setContentMargin(int pixel) {
            // New FrameLayout params replace the ones from the layout file, so the content becomes
            // wrap_content in both directions with only a bottom margin.
            ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, pixel);
            contentLayout.setLayoutParams(params);
        }
    }

    public interface AlbumItemListener {
        void onAlbumClicked(int position, Album album);

        void onPositionSelected(int positionSelected);
    }
}
