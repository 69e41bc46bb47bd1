package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.helper.UserTokenStore;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.LoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The token interceptor's login-required branches: a 402 answer, and a 401 with no fresh token,
 * make the main screen log the user out, open again and turn to the Mine tab; the caller still
 * gets the refusal.
 */
public class LoginRequiredTest extends SdkHarness {

    @Test
    public void a402OrA401WithoutAFreshTokenLogsTheUserOut() throws Exception {
        agree();
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = launch(MainActivity.class, nextStarted()).get();
        idle();

        login(main, "13800000031");
        server.failNext("/api/v1/me", 402, "{\"code\":402,\"message\":\"登录已失效\",\"data\":null}");
        ApiErrorMessage[] refused = new ApiErrorMessage[1];
        LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {
            @Override
            public void onFailure(ApiErrorMessage errorMessage) {
                refused[0] = errorMessage;
            }

            @Override
            public void onSuccess(User resp) {
            }
        });
        waitUntil("the refusal", () -> refused[0] != null);
        assertEquals(402, refused[0].getCode());
        assertLoggedOutAndMineTabShown(main);

        login(main, "13800000031");
        String token = UserTokenStore.getUserToken();
        // A token the server did not sign (its signature altered).
        UserTokenStore.setUserToken(token.substring(0, token.length() - 2) + (token.endsWith("AA") ? "BB" : "AA"));
        LoginUtils.fetchUserInfo(null);
        assertLoggedOutAndMineTabShown(main);
    }

    private static void assertLoggedOutAndMineTabShown(MainActivity main) {
        waitUntil("logout", () -> User.getCurrent() == null);
        assertEquals("", UserTokenStore.getUserToken());
        Intent again = nextStarted();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        main.currentTabIndex = 0;
        idleFor(800);
        assertEquals(3, main.currentTabIndex);
    }
}
