/*
 * Binds one album entry of a two-column grid. bind stores the item, sets the cell's side margins
 * from its index parity and a device setting, and fills the VIP sign, continue layout, cover,
 * title and description. A click on the main layout hands the stored item to the listener. The
 * view fields are filled by ButterKnife.bind in the one-argument constructor, so they are ready
 * once either constructor returns.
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
import com.lorvevia.ergedd.data.funlearn.FunLearnAlbumItem;
import com.lorvevia.ergedd.ui.phone.adapter.listener.FunLearnItemClickListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ImageLoader;

public class FunLearnAlbumItemViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    @BindView(R.id.itemfunlearnalbumitem_image)
    ImageView mImageView;
    @BindView(R.id.itemfunlearnalbumitem_continue_lay)
    View mContinueLayView;

    @BindView(R.id.itemfunlearnalbumitem_name)
    TextView mNameView;

    @BindView(R.id.itemfunlearnalbumitem_desc)
    TextView mDescView;

    @BindView(R.id.iv_vip_sign)
    ImageView ivVipSign;

    /**
     * Pixel margins are computed once per holder when it is created, and bind only picks among
     * them.
     */
    public int smallMargin = DisplayUtils.dpToPx(4.0F);
    public int mediumMargin = DisplayUtils.dpToPx(8.0F);
    public int largeMargin = DisplayUtils.dpToPx(16.0F);

    /**
     * Inflates the cell without attaching it to parent. It delegates to the one-argument
     * constructor, so views are bound before the listener is stored.
     */
    public FunLearnAlbumItemViewHolder(Context context, ViewGroup parent, FunLearnItemClickListener listener) {
        this(LayoutInflater.from(context).inflate(R.layout.item_funlearnalbum_item, parent, false));
        this.listener = listener;
    }

    public FunLearnAlbumItem item;
    public FunLearnItemClickListener listener;

    public FunLearnAlbumItemViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        ButterKnife.bind(this, rootView);
    }

    public void bind(FunLearnAlbumItem item, int index) {
        this.item = item;
        // The cast needs the item view to be laid out by a GridLayoutManager, and the margins are
        // changed on the existing params object. Even indexes get the wide gap on the left and odd
        // indexes get it on the right. With the setting on, index 2 gets 16dp left and 8dp right,
        // and index 3 gets 8dp left and 16dp right. With the setting off, the inner gap is 4dp.
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) rootView.getLayoutParams();
        if (DeviceUtils.isSettingEnabled(itemView.getContext())) {
            if (index % 2 == 0) {
                params.leftMargin = largeMargin;
                params.rightMargin = mediumMargin;
            } else {
                params.leftMargin = mediumMargin;
                params.rightMargin = largeMargin;
            }
        } else {
            if (index % 2 == 0) {
                params.leftMargin = largeMargin;
                params.rightMargin = smallMargin;
            } else {
                params.leftMargin = smallMargin;
                params.rightMargin = largeMargin;
            }
        }

        // The VIP sign appears only when getVip returns exactly the string "1" and the item is not
        // a history entry. History entries show the continue layout instead.
        ivVipSign.setVisibility(("1".equals(item.getVip()) && !this.item.isHistory()) ? View.VISIBLE : View.GONE);
        loadCover(this.item.getCover(), mImageView);
        mNameView.setText(this.item.getTitle());
        mDescView.setText(this.item.getDescription());

        mContinueLayView.setVisibility(this.item.isHistory() ? View.VISIBLE : View.GONE);
    }


    /**
     * The URL is kept in the view's tag, so rebinding the same URL skips a new load. A null URL
     * never matches and always triggers a load.
     */
    public final void loadCover(String urlString, ImageView imageView) {
        if (imageView.getTag() != null && imageView.getTag().equals(urlString)) {
            return;
        }
        imageView.setTag(urlString);
        ImageLoader.loadImageWithPlaceholderRes(urlString, imageView, true, R.drawable.default_image_horizontal);
    }

    @OnClick(R.id.itemfunlearnalbumitem_main_lay)
    public void onItemClicked() {
        // item is whatever bind stored last, and it is null if the cell is clicked before any
        // bind.
        if (listener != null) {
            listener.onFunLearnItemClick(item);
        }
    }
}
