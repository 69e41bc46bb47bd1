/*
 * Drives a first app start under Robolectric: the launcher activity shows a consent dialog,
 * agreeing stores the choice in preferences and starts the main screen, and three bottom-bar
 * buttons then switch the visible fragment away from home. A second launch of the same launcher
 * must skip the dialog. That second half depends on the preference written by the first, so both
 * launches have to stay in this order inside one test.
 */
package com.lorvevia.ergedd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.fragment.FilmListFragment;
import com.lorvevia.ergedd.ui.phone.fragment.HomeFragment;
import com.lorvevia.ergedd.ui.phone.fragment.ProfileFragment;
import com.lorvevia.ergedd.ui.phone.fragment.SceneFragment;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** App start, and the splash with consent. */
public class StartTest extends AppHarness {

    @Test
    public void firstLaunchAsksConsentAgreeOpensTheMainScreenWithFourTabsAndALaterLaunchSkipsIt() throws Exception {
        // The launcher must be the splash; both launches below go through the same lookup.
        assertEquals(SplashActivity.class, launcherActivity());
        ActivityController<? extends android.app.Activity> splash = Robolectric.buildActivity(launcherActivity()).setup();
        // getLatestDialog gives the dialog shown most recently, so the consent dialog is expected
        // to be the last one raised during setup.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog", consent);
        assertTrue(consent.isShowing());

        // tv_right_btn is the agree button: its click must both dismiss the dialog and store
        // key_user_agreement as true, which is what lets the later launch skip the dialog.
        consent.findViewById(R.id.tv_right_btn).performClick();
        assertFalse(consent.isShowing());
        assertTrue(Preferences.getInstance(app()).getBooleanPreference("key_user_agreement"));
        // Robolectric only records started activities without creating them, so the main screen is
        // launched by hand from this intent.
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        MainActivity main = launch(MainActivity.class, next).get();
        // Every click is followed by idle() before the visibility checks, so work queued by the
        // tab switch has run first.
        idle();
        assertTrue(main.collectionFragment instanceof HomeFragment);
        assertTrue(main.collectionFragment.isVisible());
        // Home is already showing, so only the other three tabs need buttons here; only the first
        // press checks that the previous fragment is hidden.
        int[] tabs = {R.id.btn_phone_main_grade, R.id.btn_phone_main_study, R.id.btn_phone_main_profile};
        main.findViewById(tabs[0]).performClick();
        idle();
        assertTrue(main.sceneFragment instanceof SceneFragment);
        assertTrue(main.sceneFragment.isVisible());
        assertFalse(main.collectionFragment.isVisible());
        main.findViewById(tabs[1]).performClick();
        idle();
        assertTrue(main.filmFragment instanceof FilmListFragment);
        assertTrue(main.filmFragment.isVisible());
        main.findViewById(tabs[2]).performClick();
        idle();
        assertTrue(main.profileFragment instanceof ProfileFragment);
        assertTrue(main.profileFragment.isVisible());

        // A later launch goes straight on, without the dialog.
        ShadowDialog.reset();
        // ShadowDialog.reset cleared the latest-dialog record, so the null below means this launch
        // showed no dialog rather than reading the old consent one.
        ActivityController<? extends android.app.Activity> again = Robolectric.buildActivity(launcherActivity()).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The splash finishes itself after handing off to the main screen, on the first launch and
        // on this one.
        assertTrue(again.get().isFinishing());
    }
}
