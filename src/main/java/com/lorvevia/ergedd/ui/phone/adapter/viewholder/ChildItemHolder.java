/*
 * Keeps references to the views of one child-list row, looked up once by id in the constructor, so
 * an adapter can fill them without repeated lookups. The row carries two alternative layouts,
 * unselected and selected, each with its own rounded image and title. It also holds rule title and
 * description views, a listening-test icon and a lock view. Which of these show is left to the
 * code that binds the holder.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.Utility;

public class ChildItemHolder extends RecyclerView.ViewHolder {
    public LinearLayout abstractLayout;
    public FrameLayout ruleTitleLayout;
    public TextView ruleTitleView;
    public TextView ruleDescView;
    public ImageView listeningTestView;
    public RoundedImageView itemImageView;
    public TextView itemTitleView;
    public RoundedImageView selectedImageView;
    public TextView selectedTitleView;
    public RelativeLayout unselectedLayout;
    public RelativeLayout selectedLayout;
    public LinearLayout lockView;

    public ChildItemHolder(View itemView) {
        super(itemView);
        abstractLayout = itemView.findViewById(R.id.ll_abstract);
        ruleTitleLayout = itemView.findViewById(R.id.fl_rule_title);
        ruleTitleView = itemView.findViewById(R.id.tv_rule_title);
        // Fonts are applied once, when the holder is created, not on each bind. The rule title
        // uses Utility.getFont and both item titles use Utility.getFontXiT. If the layout lacks
        // one of these ids, findViewById returns null and setTypeface throws here.
        ruleTitleView.setTypeface(Utility.getFont(itemView.getContext()));
        ruleDescView = itemView.findViewById(R.id.tv_rule_desc);
        listeningTestView = itemView.findViewById(R.id.iv_listening_test);
        itemImageView = itemView.findViewById(R.id.item_child_list_image);
        itemTitleView = itemView.findViewById(R.id.item_child_list_title);
        itemTitleView.setTypeface(Utility.getFontXiT(itemView.getContext()));
        unselectedLayout = itemView.findViewById(R.id.child_unselected);
        selectedLayout = itemView.findViewById(R.id.child_selected);
        selectedImageView = itemView.findViewById(R.id.item_child_list_image_selected);
        selectedTitleView = itemView.findViewById(R.id.item_child_list_title_selected);
        selectedTitleView.setTypeface(Utility.getFontXiT(itemView.getContext()));
        lockView = itemView.findViewById(R.id.lock_view);
    }
}
