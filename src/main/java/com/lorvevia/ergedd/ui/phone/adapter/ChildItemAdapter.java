/*
 * Binds Lessons items into horizontally arranged cards. A wider layout is used on large screens,
 * and each card's abstractLayout is sized in code, with the first card given a larger leading
 * margin. Each bind fills an unselected and a selected copy of the image and title and shows one
 * of the two according to isCurrent. It also shows a lock badge unless the lesson is unlocked, and
 * can show a module header and a footer view. Row taps go to commonItemClickListener and footer
 * taps go to clickListener2. Both fields are read when the tap happens, so setting them after
 * binding still takes effect.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Lessons;
import com.lorvevia.ergedd.ui.base.BaseRecyclerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ViewClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.ChildItemHolder;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

public class ChildItemAdapter extends BaseRecyclerAdapter<Lessons> {

    /**
     * Receives taps on the footer view; it is stored by setOnClickListener, which overrides the
     * base adapter's setter.
     */
    public ViewClickListener clickListener2;

    public ChildItemAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemCount() {
        // Counts straight from the base adapter's items list, with no header or footer rows added.
        return items.size();
    }

    public ItemClickListener commonItemClickListener;

    public void setOnCommonItemClickListener(ItemClickListener itemClickListener) {
        this.commonItemClickListener = itemClickListener;
    }

    /**
     * Forwards a row tap with the bound position in both index arguments; does nothing when no
     * listener is set.
     */
    private void dispatchItemClick(Lessons lessons, int position, View view) {
        if (commonItemClickListener != null) commonItemClickListener.onItemClick(view, lessons, position, position);
    }

    @Override
    public void setOnClickListener(ViewClickListener viewClickListener) {
        this.clickListener2 = viewClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checked each time a holder is created: item_child_horizontal on large screens,
        // item_child otherwise.
        if (DeviceUtils.isLargeScreen(parent.getContext())) {
            return new ChildItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_horizontal, parent, false));
        }else {
            return new ChildItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildItemHolder itemHolder = (ChildItemHolder)holder;

        // The element may be null; each use below then falls back to empty text, no image, a shown
        // lock, the unselected state and a hidden header and footer.
        final Lessons lessons = items.get(position);

        // 设置子项宽度
        if (DeviceUtils.isLargeScreen(itemHolder.itemView.getContext())) {
            // Large screens: cards are 224dp wide, with a 30dp leading margin on the first card,
            // 5dp on the others and 5dp trailing, so neighbouring cards sit 10dp apart.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(Utility.dp2px(224), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position == 0) {
                itemParams.leftMargin = Utility.dp2px(30);
            } else {
                itemParams.leftMargin = Utility.dp2px(5);
            }
            itemParams.rightMargin = Utility.dp2px(5);
            itemHolder.abstractLayout.setLayoutParams(itemParams);
        } else {
            // Normal screens: cards are 189dp wide, with a 15dp leading margin on the first card
            // and 10dp on the others; no trailing margin is set, so the gap between cards is the
            // 10dp leading margin alone.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(Utility.dp2px(189), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (position == 0) {
                itemParams.leftMargin = Utility.dp2px(15);
            } else {
                itemParams.leftMargin = Utility.dp2px(10);
            }
            itemHolder.abstractLayout.setLayoutParams(itemParams);
        }

        // 加载图片
        String imagePath = lessons != null ? lessons.getImage() : "";
        // Both image views get the same path; loadImage skips a view whose tag already equals the
        // path, so rebinding the same lesson does not reload.
        if (!TextUtils.isEmpty(imagePath)) {
            loadImage(imagePath, itemHolder.itemImageView);
            loadImage(imagePath, itemHolder.selectedImageView);
        } else {
            // Clearing the tag as well as the drawable lets a later bind with a real path pass
            // loadImage's tag check and load again.
            itemHolder.itemImageView.setTag(null);
            itemHolder.itemImageView.setImageDrawable(null);
            itemHolder.selectedImageView.setTag(null);
            itemHolder.selectedImageView.setImageDrawable(null);
        }

        String titles = lessons != null ? lessons.getTitle() : "";
        itemHolder.itemTitleView.setText(titles);
        itemHolder.selectedTitleView.setText(titles);

        // 是否需要锁定
        final boolean islock = lessons != null ? lessons.getLocked() : true;
        if (!islock) {
            itemHolder.lockView.setVisibility(View.GONE);
        } else {
            itemHolder.lockView.setVisibility(View.VISIBLE);
        }

        //标识是否选中
        boolean isSelected = lessons != null && lessons.isCurrent();
        if (isSelected) {
            itemHolder.unselectedLayout.setVisibility(View.GONE);
            itemHolder.selectedLayout.setVisibility(View.VISIBLE);
        } else {
            itemHolder.unselectedLayout.setVisibility(View.VISIBLE);
            itemHolder.selectedLayout.setVisibility(View.GONE);
        }

        // position is captured at bind time, so the callback receives the index this row had when
        // it was last bound.
        itemHolder.itemView.setOnClickListener(v -> dispatchItemClick(lessons, position, v));

        // Only abstractLayout's visibility is toggled here; its width and margins were already set
        // above. The title and description rows are each hidden on their own when their text is
        // empty.
        if (lessons != null && lessons.isShowHeader()) {
            itemHolder.abstractLayout.setVisibility(View.VISIBLE);
            // 模块标题
            String pTitle = lessons.getParentTitle();
            if (!TextUtils.isEmpty(pTitle)) {
                itemHolder.ruleTitleView.setText(pTitle);
                itemHolder.ruleTitleLayout.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ruleTitleLayout.setVisibility(View.GONE);
            }
            // 模块描述
            String pDesc = lessons.getParentDescription();
            if (!TextUtils.isEmpty(pDesc)) {
                itemHolder.ruleDescView.setText(pDesc);
                itemHolder.ruleDescView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.ruleDescView.setVisibility(View.GONE);
            }
        } else {
            itemHolder.abstractLayout.setVisibility(View.GONE);
        }

        if (lessons != null && lessons.isShowFoot()) {
            itemHolder.listeningTestView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.listeningTestView.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, replacing the previous one on the recycled
        // view.
        itemHolder.listeningTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleClick(v);
                if (clickListener2 != null) {
                    clickListener2.onViewClicked(position, v);
                }
            }
        });
    }

    /**
     * Uses the view's tag as the last requested path: if the tag already equals the path, no call
     * is made; otherwise the tag is updated before ImageLoader.loadCenterCropImage starts the
     * load.
     */
    public final void loadImage(String image, ImageView view) {
        if (view.getTag() != null && view.getTag().equals(image)) {
            return;
        }
        view.setTag(image);
        ImageLoader.loadCenterCropImage(image, view);
    }
}
