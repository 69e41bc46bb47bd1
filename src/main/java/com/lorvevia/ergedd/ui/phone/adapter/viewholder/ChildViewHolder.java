/*
 * Holds one lesson row's views: cover image, title, lock overlay and current-lesson marker, looked
 * up once by id when the row is created. The adapter fills and toggles them on each bind. The
 * title font is set here once per holder, so recycled rows keep it.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;

public class ChildViewHolder extends RecyclerView.ViewHolder {

    public RoundedImageView imageView;
    public TextView titleView;
    public ImageView currentLogo;
    public CardView lockView;

    public ChildViewHolder(View itemView) {
        super(itemView);

        imageView = (RoundedImageView) itemView.findViewById(R.id.item_child_list_image);

        titleView = (TextView) itemView.findViewById(R.id.item_child_list_title);
        titleView.setTypeface(Utility.getTypeface(itemView.getContext()));

        currentLogo = (ImageView)itemView.findViewById(R.id.item_child_list_current_logo);
        lockView = (CardView)itemView.findViewById(R.id.lock_view);
    }

}
