/*
 * Handles the end of the one-time warning clip, or a playback error. It keeps the question's
 * prompt URL and, unless the activity is paused, sets state 2 and schedules that prompt after the
 * usual delay.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import com.lorvevia.ergedd.base.SimpleCallback;

public class WarningAudioListener implements SimpleCallback {

    private final FollowUpReadingVoiceActivity activity;
    private final String promptUrl;

    public WarningAudioListener(FollowUpReadingVoiceActivity activity, String promptUrl) {
        this.activity = activity;
        this.promptUrl = promptUrl;
    }

    @Override
    public void onEvent() {
        if (activity.isPause) {
            return;
        }

        activity.state = 2;
        activity.schedulePrompt(promptUrl);
    }
}
