/*
 * Launches the app without prior consent and taps the left button of the consent dialog. It checks
 * that the splash finishes, that no other activity starts and that no agreement is saved. It then
 * launches again and expects the dialog to show.
 */
package com.lorvevia.ergedd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Disagreeing with the privacy policy closes the app, and the next launch asks again. */
public class ConsentDisagreeTest extends AppHarness {

    @Test
    public void disagreeClosesTheAppAndTheNextLaunchAsksAgain() throws Exception {
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcherActivity()).setup();
        // This test never calls agree(), so the latest dialog is the consent dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left_btn).performClick();
        assertTrue(splash.get().isFinishing());
        assertNull(nextStarted());
        assertFalse(Preferences.getInstance(app()).getBooleanPreference("key_user_agreement"));

        // After the reset, getLatestDialog can only return a dialog from the second launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(launcherActivity()).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
    }
}
