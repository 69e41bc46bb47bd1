/*
 * Holds the views for one game download list row. Four ImageView and LinearLayout fields are
 * filled by id when the constructor binds this holder to its item view.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;

public class GameDownloadListHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_work_img)
    ImageView workImgView;
    @BindView(R.id.item_work_flag_img)
    ImageView workFlagImg;
    @BindView(R.id.item_choose)
    ImageView itemChoose;
    @BindView(R.id.game_item_container)
    LinearLayout gameItemContainer;

    /**
     * Binding must happen here so the fields are set before any adapter code uses the holder.
     */
    protected GameDownloadListHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
