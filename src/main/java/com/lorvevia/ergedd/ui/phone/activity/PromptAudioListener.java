/*
 * Handles the end of the prompt audio, and also a playback error. Unless the activity is paused,
 * it sets state 4, swaps the speaking animation for the idle icon and starts recording.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;

import com.lorvevia.ergedd.base.SimpleCallback;

public class PromptAudioListener implements SimpleCallback {

    private final FollowUpReadingVoiceActivity activity;

    public PromptAudioListener(FollowUpReadingVoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent() {
        if (activity.isPause) {
            return;
        }

        activity.state = 4;
        activity.voiceStopImgLayout.setVisibility(View.VISIBLE);
        activity.voiceLayout.setVisibility(View.GONE);
        activity.voiceImg.cancelAnimation();

        activity.startRecording();
    }
}
