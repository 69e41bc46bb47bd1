/*
 * Shows one review card with a card picture, an English picture and a Chinese picture. The item at
 * position 0 gets a wider left padding. The selected card gets its own background and starts or
 * stops the horn depending on autoPlay, while every other card keeps its horn stopped. A tap on
 * the card reports the source and the position given to bind. There are no annotated click
 * methods; the card's listener is installed again on every bind.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnReviewListener;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;

/**
 * FunLearn 列表中Review的ViewHolder
 */
public class FunLearnReviewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.item_funlearnreview_main)
    View mainView; // 主面板View

    @BindView(R.id.item_funlearnreview_lay)
    View layView; // 卡牌面板Lay

    @BindView(R.id.item_funlearnreview_title_horn)
    ImageView titleHornView; // 标题喇叭

    @BindView(R.id.item_funlearnreview_img)
    ImageView imgView; // 图片

    @BindView(R.id.item_funlearnreview_txt_01)
    ImageView txtView01; // 英文图片

    @BindView(R.id.item_funlearnreview_txt_02)
    ImageView txtView02; // 中文图片

    public int firstPadding; // 第一个面板的左边padding
    public int otherPadding; // 其他面板的左边padding
    public FunLearnReviewListener listener; // 监听器接口
    public FunLearnSource source; // 数据源（供监听器使用）


    /**
    * ViewHolder构造函数
    */
    public FunLearnReviewHolder(View itemView, FunLearnReviewListener listener) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.listener = listener;
        // The padding values are converted from dp once per holder: 16dp for the first item and
        // 10dp for the others.
        this.firstPadding = DisplayUtils.dpToPx(16.0F);
        this.otherPadding = DisplayUtils.dpToPx(10.0F);
    }

    /**
     * 绑定数据，更新UI
     */
    public void bind(FunLearnSource source, boolean isSelected, int position, boolean autoPlay) {
        this.source = source;
        // setPadding also sets top, right and bottom to 0, which replaces any padding from the
        // layout.
        if (position == 0) { // 在列表的第一个位置
            mainView.setPadding(firstPadding, 0, 0, 0);
        } else { // 在列表的其他位置
            mainView.setPadding(otherPadding, 0, 0, 0);
        }
        bindImage(imgView, this.source.word_card); // 加载卡面
        bindImage(txtView01, this.source.word_en); // 加载英文
        bindImage(txtView02, this.source.word_zh); // 加载中文
        // Only the selected card can animate its horn; an unselected card always has it stopped
        // and reset.
        if (isSelected) { // 如果当前选中
            layView.setBackgroundResource(R.drawable.ic_funlearn_review_card_select_bg);
            if (autoPlay) {
                startHornAnimation();
            } else {
                stopHornAnimation();
            }
        } else { // 如果当前未选中
            layView.setBackgroundResource(R.drawable.ic_funlearn_review_card_normal_bg);
            stopHornAnimation(); // 停下喇叭动画
        }
        // 设置单词卡点击
        layView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.onViewClick(view);
                if (listener != null) {
                    listener.onCardClick(FunLearnReviewHolder.this.source, position);
                }
            }
        });
    }

    /**
     * CENTER_INSIDE is used here, where the quiz holder stretches its pictures with FIT_XY.
     */
    public final void bindImage(ImageView imageView, String path) {
        if (imageView.getTag() != null && imageView.getTag().equals(path)) { return; }
        imageView.setTag(path);
        ImageLoader.loadImageWithScale(path, imageView, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * 开始Horn动画
     */
    public final void startHornAnimation() {
        AnimationDrawable drawable = (AnimationDrawable) titleHornView.getDrawable();
        if (drawable != null) {
            // There is no stop before start, unlike in the quiz holder, so an animation that is
            // already running just keeps going rather than restarting.
            drawable.start(); // 开始动画
        }
    }

    /**
     * 结束Horn动画
     */
    public final void stopHornAnimation() {
        // 停止动画并重置喇叭图片
        AnimationDrawable drawable = (AnimationDrawable) titleHornView.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }
        // Resetting the resource puts the horn back on a fresh drawable at its first frame.
        titleHornView.setImageResource(R.drawable.funlearn_horn_anim);
    }
}
