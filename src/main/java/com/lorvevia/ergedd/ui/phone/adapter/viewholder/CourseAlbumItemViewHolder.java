/*
 * Shows one course album card in a two-column grid and reports taps on it. The three-argument
 * constructor inflates item_coursealbum_item and keeps the listener, and ButterKnife.bind fills
 * the annotated views. bindItem stores the item, sets the card's side margins from its position
 * and a device setting, toggles the VIP and continue badges, and loads the cover. A tap on the
 * main layout reaches onItemClicked, which sends the last bound item and the holder's current
 * adapter position to the listener.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.course.CourseAlbumItem;
import com.lorvevia.ergedd.ui.phone.adapter.listener.CourseItemClickListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ImageLoader;

public class CourseAlbumItemViewHolder extends RecyclerView.ViewHolder {

    public CourseItemClickListener listener;

    public CourseAlbumItem album;

    @BindView(R.id.itemcoursealbumitem_image)
    ImageView mImageView;
    @BindView(R.id.itemcoursealbumitem_continue_lay)
    View mContinueLayView;
    @BindView(R.id.itemcoursealbumitem_name)
    TextView mNameView;
    @BindView(R.id.itemcoursealbumitem_desc)
    TextView mDescView;
    @BindView(R.id.iv_vip_sign)
    ImageView ivVipSign;

    /**
     * Converted to pixels once per holder: 4, 8 and 16 dp.
     */
    public int smallSpacing = DisplayUtils.dpToPx(4.0F);
    public int mediumSpacing = DisplayUtils.dpToPx(8.0F);
    public int largeSpacing = DisplayUtils.dpToPx(16.0F);

    public View rootView;

    public CourseAlbumItemViewHolder(Context context, ViewGroup parent, CourseItemClickListener listener) {
        this(LayoutInflater.from(context).inflate(R.layout.item_coursealbum_item, parent, false));
        this.listener = listener;
    }

    public CourseAlbumItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        ButterKnife.bind(this, itemView);
    }

    public void bindItem(CourseAlbumItem albumItem, int position) {
        this.album = albumItem;
        // Changes the existing params object in place. The cast needs a GridLayoutManager parent,
        // or it throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (GridLayoutManager.LayoutParams) rootView.getLayoutParams();
        if (DeviceUtils.isSettingEnabled(itemView.getContext())) {
            // Even positions take the wide 16 dp gap on the left and odd positions take it on the
            // right. With the setting on, position 2 gets left 16 and right 8, and position 3 gets
            // left 8 and right 16, so neighbours meet 8+8 dp apart; with it off they meet 4+4.
            if (position % 2 == 0) {
                layoutParams.leftMargin = largeSpacing;
                layoutParams.rightMargin = mediumSpacing;
            } else {
                layoutParams.leftMargin = mediumSpacing;
                layoutParams.rightMargin = largeSpacing;
            }
        } else {
            if (position % 2 == 0) {
                layoutParams.leftMargin = largeSpacing;
                layoutParams.rightMargin = smallSpacing;
            } else {
                layoutParams.leftMargin = smallSpacing;
                layoutParams.rightMargin = largeSpacing;
            }
        }
        // "1".equals tolerates a null vip value. History items never show the VIP badge, even when
        // vip is "1".
        ivVipSign.setVisibility("1".equals(albumItem.getVip()) && !albumItem.isHistory() ? View.VISIBLE : View.GONE);
        loadCover(albumItem.getCover(), mImageView);
        mNameView.setText(albumItem.getTitle());
        mDescView.setText(albumItem.getDescription());

        // Only history items show the continue layout, the reverse of the VIP condition above.
        mContinueLayView.setVisibility(albumItem.isHistory() ? View.VISIBLE : View.GONE);
    }

    /**
     * Same URL-tag check as the header holders, but with the horizontal default image as
     * placeholder.
     */
    public final void loadCover(String cover, ImageView imageView) {
        if (imageView.getTag() != null && imageView.getTag().equals(cover)) {
            return;
        }
        imageView.setTag(cover);
        ImageLoader.loadImageWithPlaceholderRes(cover, imageView, true, R.drawable.default_image_horizontal);
    }

    /**
     * A tap is dropped when no listener was given. getBindingAdapterPosition returns
     * RecyclerView.NO_POSITION when the holder has no current position in its adapter.
     */
    @OnClick(R.id.itemcoursealbumitem_main_lay)
    public void onItemClicked() {
        if (listener != null) {
            listener.onCourseItemClick(album, getBindingAdapterPosition());
        }
    }

}
