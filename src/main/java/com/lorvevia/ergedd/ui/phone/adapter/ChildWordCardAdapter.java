/*
 * Binds WordCard items into horizontally spaced cards that show an image and text, inflating a
 * wider layout on large screens. Sizing is applied in code to mainLayout as ConstraintLayout
 * parameters pinned to the parent's top, and the first card gets a much larger leading margin than
 * the rest. Image loading uses the same tag check as ChildItemAdapter, and row taps go to
 * itemClickListener.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.ChildWordHolder;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

/**
 * @Description 选卡列表Adapter
 */
public class ChildWordCardAdapter extends BaseRecyclerAdapter<WordCard> {

    public ChildWordCardAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Read when a row is tapped, not when it is bound, so it can be set at any time.
     */
    public ItemClickedListener itemClickListener;

    public void setOnItemClickListener(ItemClickedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * With a null listener, taps are ignored.
     */
    private void dispatchItemClick(WordCard wordCard, int position, View view) {
        if (itemClickListener != null)
            itemClickListener.onItemClicked(view, wordCard, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (DeviceUtils.isLargeScreen(parent.getContext())) {
            return new ChildWordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_word_card_horizontal, parent, false));
        }else {
            return new ChildWordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_word_card, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildWordHolder wordHolder = (ChildWordHolder) holder;
        if (DeviceUtils.isLargeScreen(wordHolder.itemView.getContext())) {
            // Large screens: cards are 179dp wide, with a 60dp leading margin on the first card,
            // 5dp on the others and 5dp trailing, so neighbours end up 10dp apart.
            ConstraintLayout.LayoutParams itemParams = new ConstraintLayout.LayoutParams(Utility.dp2px(179),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // topToTop anchors the card to the top of its ConstraintLayout parent; these new
            // params replace whatever constraints the layout file had set on mainLayout.
            itemParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            if (position == 0) {
                itemParams.leftMargin = Utility.dp2px(60);
            } else {
                itemParams.leftMargin = Utility.dp2px(5);
            }
            itemParams.rightMargin = Utility.dp2px(5);
            wordHolder.mainLayout.setLayoutParams(itemParams);
        } else {
            // Normal screens: cards are 143dp wide, with 81dp before the first card, 5dp before
            // the others and 5dp after each.
            ConstraintLayout.LayoutParams itemParams = new ConstraintLayout.LayoutParams(Utility.dp2px(143),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            itemParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            if (position == 0) {
                itemParams.leftMargin = Utility.dp2px(81);
            } else {
                itemParams.leftMargin = Utility.dp2px(5);
            }
            itemParams.rightMargin = Utility.dp2px(5);
            wordHolder.mainLayout.setLayoutParams(itemParams);
        }

        // 加载图片
        final WordCard wordCard = items.get(position);
        String imagePath = wordCard != null ? wordCard.getImage() : "";
        if (!TextUtils.isEmpty(imagePath)) {
            loadImage(imagePath, wordHolder.wordImageView);
        } else {
            // The tag is cleared together with the drawable so that loadImage does not skip the
            // next non-empty path.
            wordHolder.wordImageView.setTag(null);
            wordHolder.wordImageView.setImageDrawable(null);
        }

        String titles = wordCard != null ? wordCard.getText() : "";
        wordHolder.wordTextView.setText(titles);

        // Captures the bound position; if the row later moves, the callback does not see the new
        // position until the row is rebound.
        wordHolder.itemView.setOnClickListener(v -> dispatchItemClick(wordCard, position, v));
    }

    /**
     * Skips the request when the tag already holds this path; otherwise it records the path in the
     * tag and then loads it center-cropped.
     */
    public final void loadImage(String image, ImageView view) {
        if (view.getTag() != null && view.getTag().equals(image)) {
            return;
        }
        view.setTag(image);
        ImageLoader.loadCenterCropImage(image, view);
    }
}
