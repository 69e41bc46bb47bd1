package com.lorvevia.ergedd.sdk;

import android.app.Activity;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.LoginUtils;

import java.util.Map;

/** What the SDK and plumbing tests share: tracking beacons by page and key, and an SMS login. */
abstract class SdkHarness extends AppHarness {

    /** The first beacon the log server received with this page and key, or null. */
    static Map<String, String> beacon(String page, String key) {
        for (Map<String, String> b : server.trackBeacons()) {
            if (page.equals(b.get("p")) && key.equals(b.get("k"))) {
                return b;
            }
        }
        return null;
    }

    /** Logs in as the SMS code screen does: asks for a code, then signs in with the code the server sent. */
    static User login(Activity activity, String mobile) {
        LoginUtils.sendSmsCode(activity, mobile, 0, null);
        waitUntil("an SMS code", () -> server.smsCode(mobile) != null);
        User[] user = new User[1];
        LoginUtils.loginByPasswordResp(mobile, server.smsCode(mobile), new LoginUtils.ApiCallback<User>() {
            @Override
            public void onFailure(ApiErrorMessage errorMessage) {
                throw new AssertionError(errorMessage.getMessage());
            }

            @Override
            public void onSuccess(User resp) {
                user[0] = resp;
            }
        });
        waitUntil("login", () -> user[0] != null);
        return user[0];
    }
}
