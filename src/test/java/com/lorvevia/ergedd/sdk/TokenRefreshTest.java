package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.helper.UserTokenStore;

import org.junit.Test;

/**
 * The token interceptor's 401 branch with a refresh: when the server refuses an expired token and
 * sends a fresh one in its Authorization header, the app stores that token and repeats the request
 * with it, so the caller gets the answer and the user stays logged in.
 */
public class TokenRefreshTest extends SdkHarness {

    @Test
    public void anExpiredTokenIsReplacedByTheServersFreshOneAndTheRequestRepeated() {
        agree();
        User user = login(null, "13800000021");
        String expired = UserTokenStore.getUserToken();
        server.expireToken(expired);
        int before = server.requests().size();

        ApiRulesTest.Reply<User> reply = ApiRulesTest.call(Api.getUserService().getMe());

        assertNull(reply.error);
        assertEquals(user.id, reply.data.id);
        assertNotEquals(expired, UserTokenStore.getUserToken());
        assertEquals(2, server.requests().subList(before, server.requests().size()).stream().filter("GET /api/v1/me"::equals).count());
        assertEquals(user.id, User.getCurrent().id);
    }
}
