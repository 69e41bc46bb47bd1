package com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener;

import com.lorvevia.ergedd.data.funlearn.FunLearnSource;

/**
 * FunLearn 列表中Review的监听器（接口）
 */
public interface FunLearnReviewListener {
    /**
     * 点击了单词卡面板
     */
    void onCardClick(FunLearnSource source, int position);
}
