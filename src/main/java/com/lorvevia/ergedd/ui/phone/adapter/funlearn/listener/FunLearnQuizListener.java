package com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener;

import com.lorvevia.ergedd.data.funlearn.FunLearnSource;

/**
 * FunLearn 列表中Quiz的监听器（接口）
 */
public interface FunLearnQuizListener {

    /**
     * 播放Horn（喇叭按钮）
     */
    void onPlay(FunLearnSource source);
    /**
     * 答对了
     */
    void onCorrect(FunLearnSource source, int position);
    /**
     * 答错了
     */
    void onWrong(FunLearnSource source);
}
