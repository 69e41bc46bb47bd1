package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.data.AppConfigItem;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The offline cache interceptor: with no network, a request the app made before is answered from
 * the HTTP cache without reaching the server; one it never made fails.
 */
public class OfflineCacheTest extends SdkHarness {

    @Test
    public void offlineARequestMadeBeforeIsAnsweredFromTheCacheAndANewOneFails() {
        ApiRulesTest.Reply<ArrayList<AppConfigItem>> online = ApiRulesTest.call(Api.getConfigService().getAppConfigs());
        assertNull(online.error);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int sent = server.requests().size();

        ApiRulesTest.Reply<ArrayList<AppConfigItem>> offline = ApiRulesTest.call(Api.getConfigService().getAppConfigs());
        assertNull(offline.error);
        assertEquals(online.data, offline.data);

        ApiRulesTest.Reply<?> never = ApiRulesTest.call(Api.getConfigService().getFloatIcons());
        assertEquals(504, never.error.getCode());
        assertEquals(sent, server.requests().size());
    }
}
