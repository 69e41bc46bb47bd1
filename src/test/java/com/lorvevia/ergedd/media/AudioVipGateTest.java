/*
 * Checks that the third song of album 201, which only members may play, does not play for this
 * user and leads to the server's VIP page instead. A Wi-Fi network is set before anything opens,
 * so no mobile-data question is shown. The only dialog the tap brings up is therefore the
 * membership offer. The song tap's service intent is handed to an AudioService the test builds,
 * and the offer's OK button starts VipWebActivity.
 */
package com.lorvevia.ergedd.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A members-only song does not play for a user who is not a member; it offers the VIP page from the server. */
public class AudioVipGateTest extends MediaHarness {

    @Test
    public void membersOnlySongOffersTheVipPageInsteadOfPlaying() {
        agree();
        // On Wi-Fi a song plays without asking a parent about mobile data.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch(MainActivity.class, new Intent(app(), MainActivity.class));
        UrlRouter.openUrl("hlerge://app.example/home/audioAlbum?albumId=201");
        AudiosActivity audios = launch(AudiosActivity.class, Login.awaitStarted(AudiosActivity.class)).get();
        waitUntil("the album's songs", () -> text(audios.getWindow().getDecorView(), "Breakfast Song") != null);

        // The album lets two songs play free; the third is tapped.
        tap(text(audios.getWindow().getDecorView(), "Breakfast Song"));
        Intent command = shadowOf(app()).getNextStartedService();
        AudioService service = Robolectric.buildService(AudioService.class, command).create().get();
        service.onStartCommand(command, 0, 1);
        idle();
        // After the command has run, nothing is playing; the members-only song was refused.
        assertFalse(AudioService.PlaybackController.isPlaying());
        // With Wi-Fi set, the latest dialog is the membership offer rather than a data prompt.
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.button_ok).performClick();

        Intent vip = Login.awaitStarted(VipWebActivity.class);
        VipWebActivity page = launch(VipWebActivity.class, vip).get();
        assertEquals(server.baseUrl() + "/vip", shadowOf(page.webView).getLastLoadedUrl());
        // The album id travels from the link through the offer to the VIP page.
        assertEquals("201", page.albumId);
    }
}
