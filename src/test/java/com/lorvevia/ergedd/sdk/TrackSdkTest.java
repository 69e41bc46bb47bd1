package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.track.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

/**
 * The tracking SDK sends the app's events and page views to the log server as signed
 * beacons, and leaves out the events its remote config disables.
 */
public class TrackSdkTest extends SdkHarness {

    @Test
    public void pagesAndEventsAreSentSignedAndTheConfigsDisabledEventIsLeftOut() throws Exception {
        server.setTrackConfig("{\"disable\":false,\"disable_device\":[],\"disable_event\":[{\"m\":\"_c1\",\"k\":\"device.type\"}]}");
        agree();
        waitUntil("the log server's config", () -> SpUtil.getInstance(app()).getTrackServiceConfig().getDisable_event() != null);

        // A later launch: the splash screen starts the app's init (which tracks the device type) and goes on.
        Robolectric.buildActivity(launcherActivity()).setup();
        Intent next = nextStarted();
        launch(MainActivity.class, next);
        waitUntil("the main screen's page view", () -> page("MainActivity") != null);

        assertEquals("SplashActivity", page("MainActivity").get("l2"));
        assertTrue(page("SplashActivity") != null);
        assertTrue(beacon("101", "10102") != null);
        assertNull(beacon("app", "device.type"));
        String deviceId = DeviceUtils.getOrCreateDeviceId(app());
        for (Map<String, String> b : server.trackBeacons()) {
            assertEquals(b.toString(), "true", b.get("_valid"));
            assertEquals(deviceId, b.get("d"));
        }
    }

    /** The page-view beacon (page start) of this activity, or null. */
    private static Map<String, String> page(String activity) {
        return server.trackBeacons().stream()
                .filter(b -> "50101".equals(b.get("k")) && activity.equals(b.get("l1")))
                .findFirst().orElse(null);
    }
}
