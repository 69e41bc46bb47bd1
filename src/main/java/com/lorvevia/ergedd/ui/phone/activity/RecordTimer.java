/*
 * Measures one recording window: each tick stores the remaining milliseconds in the activity's
 * recordDuration for the too-short check, and reaching zero stops the recording.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.os.CountDownTimer;

public class RecordTimer extends CountDownTimer {
    public final ChildFollowUpReadingActivity activity;

    public RecordTimer(ChildFollowUpReadingActivity act, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = act;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.recordDuration = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        activity.stopRecording();
    }
}
