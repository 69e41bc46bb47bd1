/*
 * Draws one plan row and forwards taps on it. The adapter calls bind for each position, passing
 * the bean, its position, the shared listener and the list size. bind sets the bottom warning, the
 * selected colors and the texts, then installs a click handler that reports the bean and its
 * position.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.PlanDataBean;
import com.lorvevia.ergedd.view.CommonTextView;

import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.Utility;

public class PlanViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout levelItemBg;
    public final CommonTextView levelText;
    public final CommonTextView levelContentText;
    public final CommonTextView bottomWarn;
    public ItemClickedListener listener;

    public PlanViewHolder(@NonNull View parent) {
        super(parent);
        levelItemBg = parent.findViewById(R.id.baby_level_item_bg);
        levelText = parent.findViewById(R.id.baby_level_text);
        levelContentText = parent.findViewById(R.id.baby_level_content_text);
        bottomWarn = parent.findViewById(R.id.bab_level_bottom_warn);
    }

    /**
     * Every branch sets both states explicitly, because the holder is recycled across positions
     * and would otherwise keep the previous row's look.
     */
    public void bind(PlanDataBean bean, int position, ItemClickedListener listener, int size) {
        this.listener = listener;
        // Only the final row shows the warning. With size 4, position 3 shows it and positions 0
        // to 2 hide it.
        if (position == size - 1) {
            bottomWarn.setVisibility(View.VISIBLE);
        }else {
            bottomWarn.setVisibility(View.GONE);
        }

        // A selected row gets a selected background and white text for both labels. An unselected
        // row gets black title text and a grey description.
        if (bean.isSelected) {
            levelItemBg.setSelected(true);
            levelText.setTextColor(itemView.getContext().getResources().
                    getColor(R.color.white));
            levelContentText.setTextColor(itemView.getContext().getResources().
                    getColor(R.color.white));

        }else {
            levelItemBg.setSelected(false);
            levelText.setTextColor(itemView.getContext().getResources().
                    getColor(R.color.black));
            levelContentText.setTextColor(itemView.getContext().getResources().
                    getColor(R.color.color_494949));

        }
        levelText.setText(bean.title);
        levelContentText.setText(bean.desc);
        // A new handler replaces the old one on each bind. It captures the bean and position given
        // to this call, and tracks the click before invoking the listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.trackViewClick(v);
                if (listener != null) {
                    listener.onItemClicked(itemView, bean, position);
                }
            }
        });
    }
}
