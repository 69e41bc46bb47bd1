/*
 * Times the fixed-length recording for ChildWordCardDetailActivity: each tick stores the remaining
 * milliseconds in recordElapsed, and the finish calls stopRecording.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.os.CountDownTimer;

/**
 * 录音倒计时：计时中记录剩余时间，结束时自动停止录音。
 */
public class RecordCountdownTimer extends CountDownTimer {

    private final ChildWordCardDetailActivity activity;

    public RecordCountdownTimer(ChildWordCardDetailActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.recordElapsed = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        // This is not reached once the activity cancels the timer, as a manual stop, onPause, a
        // card change and onDestroy all do.
        activity.stopRecording();
    }
}
