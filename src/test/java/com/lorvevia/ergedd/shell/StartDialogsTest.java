/*
 * Opens the main screen three times and checks the dialogs shown at each start. On the first start
 * no upgrade is offered, so the activity dialog appears, and tapping its image closes it and opens
 * a course album. Then the server offers a newer version, and the upgrade dialog is cancelled. On
 * the third start nothing may be shown.
 */
package com.lorvevia.ergedd.shell;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.CourseAlbumActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.view.ActivityDialog;
import com.lorvevia.ergedd.view.UpgradeDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's start shows the server's activity dialog (its image opens its link) when
 * no upgrade is offered; an offered upgrade comes instead, and an optional one the user cancelled
 * is not offered again.
 */
public class StartDialogsTest extends AppHarness {

    @Test
    public void activityDialogWithoutAnUpgradeAndACancelledOptionalUpgradeIsNotOfferedAgain() throws Exception {
        agree();
        MainActivity main = openMain();
        waitUntil("the activity dialog", () -> ShadowDialog.getLatestDialog() instanceof ActivityDialog);
        Dialog activity = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.actvity_image).performClick();
        // Tapping the image both dismisses the dialog and opens its link.
        assertFalse(activity.isShowing());
        Login.awaitStarted(CourseAlbumActivity.class);

        server.setLatestVersion("9.0.0", 1);
        // Clearing the shadow's record makes getLatestDialog answer only for dialogs shown from
        // now on.
        ShadowDialog.reset();
        main = openMain();
        waitUntil("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        upgrade.findViewById(R.id.button_cancel).performClick();
        assertFalse(upgrade.isShowing());
        // Cancelling the upgrade leaves the main screen running rather than closing the app.
        assertFalse(main.isFinishing());

        ShadowDialog.reset();
        openMain();
        // Waiting for the third version check ensures the assertion below follows this start's own
        // check, not an earlier one.
        waitUntil("the third check", () -> server.requests().stream().filter(r -> r.endsWith("v1/app_versions")).count() == 3);
        Thread.sleep(300); // lets the reply arrive
        idle();
        // Null means no dialog at all was shown on this start, so neither the upgrade dialog nor
        // the activity dialog appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static MainActivity openMain() {
        return launch(MainActivity.class, new Intent(app(), MainActivity.class)).get();
    }
}
