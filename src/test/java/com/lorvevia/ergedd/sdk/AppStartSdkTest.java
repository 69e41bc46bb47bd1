/*
 * Starts the launcher activity without consent and checks that no tracking beacons, config
 * requests or attribution requests go out. It then clicks agree in the privacy dialog and waits
 * for the tracking config fetch and for a successful attribution. Last, it checks that the
 * attributed channel reaches tracking in event 102/10202 and that the install and agreement
 * beacons carry the expected fields.
 */
package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnotra.attribution.AttributionSdk;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * The SDK setup App.onCreate starts. Before the user agrees to the privacy policy only the
 * tracking SDK's pre-init runs and nothing goes out; the agree button starts tracking (its config
 * request and beacons) and attribution, whose channel is handed on to tracking.
 */
public class AppStartSdkTest extends SdkHarness {

    @Test
    public void nothingIsSentBeforeConsentAndAgreeingStartsTrackingAndAttribution() throws Exception {
        // Hawk is already built at this point, before any activity has been created.
        assertTrue(Hawk.isBuilt());
        Robolectric.buildActivity(launcherActivity()).setup();
        // Idling for 500 ms, sleeping 300 ms of real time for background threads and idling again
        // for any work they posted gives early traffic every chance to show up before the
        // emptiness checks.
        idleFor(500);
        Thread.sleep(300);
        idle();
        assertTrue(server.trackBeacons().isEmpty());
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/config/") || r.contains("/api/v1/attributes")));

        // The right-hand button of the privacy dialog is the agree button.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();

        waitUntil("the tracking config request", () -> server.requests().contains("GET /config/" + ChannelUtils.getAppId() + ".json"));
        waitUntil("attribution", () -> AttributionSdk.getAttributionManger().isAttributeSuccess());
        assertTrue(server.requests().contains("POST /api/v1/attributes"));
        // Type 0 is an ordinary launch; DeepLinkAttributionTest expects 1 for a link with a
        // source.
        assertEquals(0, AttributionSdk.getAttributionManger().getAttributeType());
        String channel = ChannelUtils.getChannel(app());
        // Event 102/10202 carries the channel in l1 and is sent only after attribution has handed
        // the channel to tracking.
        waitUntil("the attributed channel handed to tracking", () -> beacon("102", "10202") != null);
        assertEquals(channel, beacon("102", "10202").get("l1"));

        // The install beacon carries 1 in l1, the app id in a and the channel in c.
        Map<String, String> install = beacon("101", "10101");
        assertEquals("1", install.get("l1"));
        assertEquals(ChannelUtils.getAppId(), install.get("a"));
        assertEquals(channel, install.get("c"));
        waitUntil("the agreement event", () -> beacon("app", "privacyagreement") != null);
        assertEquals("_c1", beacon("app", "privacyagreement").get("m"));
    }
}
