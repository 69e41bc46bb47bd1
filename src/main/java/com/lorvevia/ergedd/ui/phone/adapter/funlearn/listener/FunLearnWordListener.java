package com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener;

import com.lorvevia.ergedd.data.funlearn.FunLearnSource;

/**
 * FunLearn 列表中Word的监听器（接口）
 */
public interface FunLearnWordListener {

    /**
     * 播放
     */
    void onPlay(FunLearnSource source);

    /**
     * 点击了下一个
     */
    void onNext(int position);

    /**
     * 按下了录制按钮
     */
    void onRecordStart();

    /**
     * 抬起了录制按钮
     */
    void onRecordStop();

    /**
     * 点击了上一个
     */
    void onPrevious(int position);
}
