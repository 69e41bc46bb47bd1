/*
 * Caches the three views of one word row, a ConstraintLayout container, a rounded image and a
 * text, found once by id so an adapter can bind them directly.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;

public class ChildWordHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout mainLayout;
    public RoundedImageView wordImageView;
    public TextView wordTextView;

    public ChildWordHolder(View itemView) {
        super(itemView);
        mainLayout = itemView.findViewById(R.id.main_layout);
        wordImageView = itemView.findViewById(R.id.item_child_word_img);
        wordTextView = itemView.findViewById(R.id.item_child_word_text);
    }

}
