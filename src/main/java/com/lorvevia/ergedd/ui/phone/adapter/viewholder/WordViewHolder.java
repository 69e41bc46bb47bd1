/*
 * Shows one keyword tile with its picture and name in a gradient text view, and reports clicks
 * with the keyword and position. It can also start a left-to-right gradient animation on the name.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.KeyWordBean;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.gradientextview.GradienTextView;
import com.lorvevia.ergedd.view.gradientextview.Orientation;

public class WordViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout mainLayout;
    public final GradienTextView nameView;
    public final RoundedImageView picView;
    public ItemClickedListener listener;

    public WordViewHolder(View itemView) {
        super(itemView);
        mainLayout = itemView.findViewById(R.id.main_layout);
        nameView = itemView.findViewById(R.id.tvName);
        picView = itemView.findViewById(R.id.ivPic);
    }

    public void bind(KeyWordBean keyword, int position, ItemClickedListener listener, int size) {
        this.listener = listener;
        String icon = keyword.icon;
        // An empty or null icon shows the square placeholder without starting a load.
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.loadImageWithPlaceholderRes(icon, picView, true, R.drawable.default_image_square);
        } else {
            picView.setImageResource(R.drawable.default_image_square);
        }
        // The typeface and font padding are set on every bind, so a recycled tile always uses the
        // custom font.
        nameView.setTypeface(Utility.getFontTypeface(itemView.getContext()));
        nameView.setIncludeFontPadding(false);
        nameView.setText(keyword.word);
        // The click listener is replaced on each bind and captures that bind's keyword and
        // position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(itemView, keyword, position);
                }
            }
        });
    }

    /**
     * Does nothing when animate is false. A duration of zero or less falls back to 1000 ms, so 0
     * animates for 1000 ms and 500 animates for 500 ms.
     */
    public void animateGradient(boolean animate, long animTime) {
        if (animate) {
            nameView.animateGradient(Orientation.LEFT_TO_RIGHT, animTime <= 0 ? 1000 : animTime);
        }
    }
}
