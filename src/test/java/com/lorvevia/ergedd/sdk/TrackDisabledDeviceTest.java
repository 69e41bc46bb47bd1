/*
 * Checks that a device listed in the log server's tracking config, by the last six characters of
 * its id under disable_device, stops sending beacons: the beacon count taken once the config and
 * the install beacon have arrived must stay the same while the splash and main screens start.
 */
package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;

import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.track.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A device the log server's config disables (by the end of its id) sends no more beacons. */
public class TrackDisabledDeviceTest extends SdkHarness {

    @Test
    public void aDisabledDeviceSendsNothingOnceTheConfigArrives() throws Exception {
        String deviceId = DeviceUtils.getOrCreateDeviceId(app());
        // The config is set before agree() so that it is already in place when the waits below
        // first look for it.
        server.setTrackConfig("{\"disable\":false,\"disable_device\":[\"" + deviceId.substring(deviceId.length() - 6) + "\"],\"disable_event\":[]}");
        agree();
        waitUntil("the log server's config", () -> SpUtil.getInstance(app()).getTrackServiceConfig().getDisable_device() != null);
        // Sent before the config arrived.
        waitUntil("the install beacon", () -> beacon("101", "10101") != null);
        int sent = server.trackBeacons().size();

        Robolectric.buildActivity(launcherActivity()).setup();
        launch(MainActivity.class, nextStarted());
        waitUntil("the main screen's requests", () -> server.requests().contains("GET /api/v4/tabs"));
        // The sleep gives sends begun by the screens' start time to reach the server, and idle()
        // runs what they posted to the main looper, so a beacon sent late would still show up in
        // the count.
        Thread.sleep(500);
        idle();

        assertEquals(sent, server.trackBeacons().size());
    }
}
