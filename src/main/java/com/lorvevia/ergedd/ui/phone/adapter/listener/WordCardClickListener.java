package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

import com.lorvevia.ergedd.data.MyWordCard;

/**
 * Same argument shape as ItemClickListener, but typed to a word card.
 */
public interface WordCardClickListener {

    /**
     * 单词卡片点击
     * @param view 当前view
     * @param myWordCard 当前数据实体
     * @param position 当前位置坐标
     * @param resId 当前view资源id
     */
    void onWordCardClick(View view, MyWordCard myWordCard, int position, int resId);
}
