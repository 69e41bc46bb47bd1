/*
 * Enforces the time limit on a WordCardStudyFragment recording. Each tick stores the remaining
 * milliseconds in the fragment's package-visible remainingMillis field, and when time runs out it
 * calls onRecordStopped to end the recording.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.CountDownTimer;

/**
 * 录音的计时器
 */
public class RecordCountdownTimer extends CountDownTimer {
    private final WordCardStudyFragment fragment;

    public RecordCountdownTimer(WordCardStudyFragment fragment, long totalMillis, long interval) {
        super(totalMillis, interval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // 更新剩余时间
        fragment.remainingMillis = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        // 录音时间结束，停止录音
        fragment.onRecordStopped();
    }
}
