/*
 * Makes real API calls against the test server and records what a BaseApiListener receives through
 * the Reply class. call() enqueues a request and blocks until the listener reports success or
 * failure. Before some calls, failNext sets the next answer for the configs path to a chosen
 * status and body, covering an error status, an error code inside a 200 response, a 204 and a
 * truncated body.
 */
package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.ApiResponse;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.AppConfigItem;

import org.junit.Test;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * How the app's API calls turn a reply into what their listeners get (BaseApiListener and the
 * app's Gson converter): the envelope's data on success; for a failure, the HTTP status or the
 * envelope's code with the server's message, or the generic network error when there is no usable
 * message or body.
 */
public class ApiRulesTest extends SdkHarness {

    /**
     * The app-configs path, the request that the failNext cases below override.
     */
    private static final String CONFIGS = "/api/v1/app_configs";

    @Test
    public void aSuccessfulReplyHandsOnTheEnvelopesData() {
        Reply<ArrayList<AppConfigItem>> reply = call(Api.getConfigService().getAppConfigs());
        assertNull(reply.error);
        assertTrue(reply.data.stream().anyMatch(item -> "oaid_pem_file".equals(item.getKey())));
        // all is filled only by onApiSuccessAllData, so this checks that the whole envelope
        // reached the listener along with its data.
        assertEquals(200, reply.all.code);
    }

    @Test
    public void aRefusedRequestGivesTheHttpStatusAndTheServersMessage() {
        // A bad signature is refused with HTTP 400, and the message comes from the server's body.
        ApiErrorMessage error = call(Api.getUserService().sendSmsCode("1", "13800000000", 1L, "not-a-sign")).error;
        assertEquals(400, error.getCode());
        assertEquals("签名错误", error.getMessage());

        // An HTML body holds no envelope, so the 502 status is kept but the message falls back to
        // the generic network error.
        server.failNext(CONFIGS, 502, "<html>Bad Gateway</html>");
        error = call(Api.getConfigService().getAppConfigs()).error;
        assertEquals(502, error.getCode());
        assertEquals(networkError(), error.getMessage());
    }

    @Test
    public void aSuccessfulStatusWithAFailingCodeGivesTheEnvelopesCode() {
        // HTTP 200 with an envelope code of 4003 still counts as a failure, and the error takes
        // the envelope's code and message.
        server.failNext(CONFIGS, 200, "{\"code\":4003,\"message\":\"维护中\",\"data\":null}");
        ApiErrorMessage error = call(Api.getConfigService().getAppConfigs()).error;
        assertEquals(4003, error.getCode());
        assertEquals("维护中", error.getMessage());

        // An empty message is not usable, so only the code 4004 survives and the text becomes the
        // generic one.
        server.failNext(CONFIGS, 200, "{\"code\":4004,\"message\":\"\",\"data\":null}");
        error = call(Api.getConfigService().getAppConfigs()).error;
        assertEquals(4004, error.getCode());
        assertEquals(networkError(), error.getMessage());
    }

    @Test
    public void noContentIsASuccessWithoutDataAndAMalformedBodyIsANetworkError() {
        // A 204 with an empty body still reaches onApiSuccess, with null data.
        server.failNext(CONFIGS, 204, "");
        Reply<ArrayList<AppConfigItem>> reply = call(Api.getConfigService().getAppConfigs());
        assertNull(reply.error);
        assertNull(reply.data);

        // The body is cut off in the middle of a JSON object. The parse failure shows up with code
        // 0 and the generic message.
        server.failNext(CONFIGS, 200, "{\"code\":200,\"message\":\"ok\",\"data\":[{\"key\":");
        ApiErrorMessage error = call(Api.getConfigService().getAppConfigs()).error;
        assertEquals(0, error.getCode());
        assertEquals(networkError(), error.getMessage());
    }

    private static String networkError() {
        return app().getString(R.string.message_network_error);
    }

    /** What a listener got. */
    static final class Reply<T> extends BaseApiListener<T> {
        /**
         * Set by whichever callback runs and polled by waitUntil. volatile makes the write visible
         * if the two run on different threads.
         */
        volatile boolean done;
        T data;
        ApiErrorMessage error;
        /**
         * Filled only on success, and it does not set done, so it is checked only after a success.
         */
        ApiResponse<T> all;

        @Override
        public void onApiSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onApiFailure(ApiErrorMessage error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onApiSuccessAllData(ApiResponse<T> apiResponse) {
            all = apiResponse;
        }
    }

    /**
     * Turns an asynchronous Retrofit call into a blocking one: the listener is enqueued, and the
     * method returns once either callback has set done.
     */
    static <T> Reply<T> call(Call<ApiResponse<T>> call) {
        Reply<T> reply = new Reply<>();
        call.enqueue(reply);
        waitUntil("the reply", () -> reply.done);
        return reply;
    }
}
