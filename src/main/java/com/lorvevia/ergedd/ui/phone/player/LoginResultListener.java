/*
 * Callback for the video player's pre-login check. Success opens the login screen and failure
 * opens phone-number verification. Both screens are started from the player activity with the same
 * 0, 0, true arguments.
 */
package com.lorvevia.ergedd.ui.phone.player;

import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.util.LoginUtils;

public class LoginResultListener implements LoginUtils.LoginCallback {

    private final VideoPlayerActivityRead activity;

    public LoginResultListener(VideoPlayerActivityRead activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        ELoginActivity.startLoginWithOptions(
                activity,
                0,
                0,
                true
        );
    }

    @Override
    public void onFailed(String reason) {
        PhoneNumberVerifyActivity.startWithParams(
                activity,
                0,
                0,
                true
        );
    }
}
