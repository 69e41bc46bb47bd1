/*
 * Holds one cell of the video player's play list. The one-argument constructor only looks up the
 * views. The context constructor also inflates the layout and resizes the background and cover for
 * large or ordinary screens. Filling the views with data is left to the caller.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;

public class VideoPlayerViewHolder extends RecyclerView.ViewHolder{
    /**
     * Set only by the context constructor; it stays null when the holder is built from an existing
     * view.
     */
    public Context context;
    public View bgView;
    public RoundedImageView imageView;
    public TextView titleView;
    public LinearLayout cacheLayout;
    public ImageView vipTagView;
    public LinearLayout borderLayout;
    public CommonTextView countView;

    public VideoPlayerViewHolder(View itemView) {
        super(itemView);
        bgView = itemView.findViewById(R.id.clBg);
        imageView = itemView.findViewById(R.id.item_iv_play_list_image);
        titleView = itemView.findViewById(R.id.item_tv_play_list_title);
        cacheLayout = itemView.findViewById(R.id.ll_cache);
        vipTagView = itemView.findViewById(R.id.ivVipTag);
        borderLayout = itemView.findViewById(R.id.ll_border);
        countView = itemView.findViewById(R.id.ctv_count);
    }

    public VideoPlayerViewHolder(Context context, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.item_video_player_list, parent, false));
        this.context = context;

        // Large screens get a 213dp-wide cell with a 120dp cover and an 18sp title. Other screens
        // get a 154dp cell with an 87dp cover, inset by 1dp on each side, and a 14sp title. Fresh
        // params replace the ones from the layout, so only the sizes and margins set here apply to
        // bgView and imageView.
        if (DeviceUtils.isLargeScreen(context)){
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(Utility.dipToPx(213), ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Utility.dipToPx(6);
            lp.rightMargin = Utility.dipToPx(6);
            bgView.setLayoutParams(lp);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utility.dipToPx(120));
            imageView.setLayoutParams(imageParams);
            titleView.setTextSize(18f);
        }else{
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(Utility.dipToPx(154), ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = Utility.dipToPx(6);
            lp.rightMargin = Utility.dipToPx(6);
            bgView.setLayoutParams(lp);

            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utility.dipToPx(87));
            imageParams.topMargin = Utility.dipToPx(1);
            imageParams.bottomMargin = Utility.dipToPx(1);
            imageParams.leftMargin = Utility.dipToPx(1);
            imageParams.rightMargin = Utility.dipToPx(1);
            imageView.setLayoutParams(imageParams);
            titleView.setTextSize(14);
        }
    }
}
