/*
 * After consent and a successful attribution, the test logs in twice with the same number. It
 * checks that the attribution server gets exactly one register_callback event, whose user field is
 * the device id, so a second login is not called back again.
 */
package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalnotra.attribution.AttributionSdk;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DeviceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Once the install is attributed (on consent), the app's events are called back to the
 * attribution server, each one once: a login calls back "register_callback", a second login nothing.
 */
public class AttributionEventsTest extends SdkHarness {

    @Test
    public void aLoginAfterAttributionIsCalledBackOnce() throws Exception {
        Activity splash = Robolectric.buildActivity(launcherActivity()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick();
        waitUntil("attribution", () -> AttributionSdk.getAttributionManger().isAttributeSuccess());

        login(splash, "13800000011");
        waitUntil("the register callback", () -> registerCallbacks() == 1);
        Map<String, String> event = server.attributionEvents().stream()
                .filter(e -> "register_callback".equals(e.get("event"))).findFirst().get();
        // The callback names the user by the device id from DeviceUtils, not by the phone number
        // used to log in.
        assertEquals(DeviceUtils.getOrCreateDeviceId(app()), event.get("user"));

        login(splash, "13800000011");
        // The sleep and idle give a late second callback time to arrive, so the count of 1 shows
        // that none was sent.
        Thread.sleep(300);
        idle();
        assertEquals(1, registerCallbacks());
    }

    /**
     * Counts only register_callback events among everything the attribution server has received.
     */
    private static long registerCallbacks() {
        return server.attributionEvents().stream().filter(e -> "register_callback".equals(e.get("event"))).count();
    }
}
