/*
 * Checks casting on Wi-Fi. Once the episode plays, the small player's cast button opens a device
 * dialog, whose list fills as TVs are found. Picking the first row casts to it, and the test then
 * checks the player's label and that the dialog has closed.
 */
package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.ui.phone.player.SmallAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** On Wi-Fi the player's cast button lists the TVs on the network and casts the episode to the one picked. */
public class CastTest extends PlayerHarness {

    @Test
    public void theEpisodeIsCastToThePickedTv() throws Exception {
        agree();
        // Wi-Fi is set before the player opens, since casting is offered on Wi-Fi.
        network(ConnectivityManager.TYPE_WIFI);
        VideoPlayerActivityV5 player = openAlbum(101);
        View screen = player.getWindow().getDecorView();
        SmallAliVideoView video = player.findViewById(R.id.small_videoView);
        playUntil("the episode to play", video::isPlaying);

        player.findViewById(R.id.ll_dlna_small).performClick();
        Dialog devices = ShadowDialog.getLatestDialog();
        ViewGroup list = devices.findViewById(R.id.device_list);
        // Each poll measures and lays out the dialog at 320 by 470, so the list is laid out and
        // the rows for found devices can be counted.
        playUntil("the TV on the network", () -> {
            View window = devices.getWindow().getDecorView();
            window.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 320, 470);
            return list.getChildCount() > 0;
        });
        list.getChildAt(0).performClick();
        // The test goes by the cast manager's own state rather than the label, and waits until it
        // reads 1.
        playUntil("the TV to play the episode", () -> LetsViewManager.getInstance(app()).getState() == 1);
        assertEquals("Now casting to Simulated TV", text(screen, R.id.tv_cur_device_vertical));
        assertFalse(devices.isShowing());
    }
}
