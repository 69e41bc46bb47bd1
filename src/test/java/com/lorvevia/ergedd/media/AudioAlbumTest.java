/*
 * Walks an audio album from its app link to background playback and the lyrics screen. The link
 * starts AudiosActivity, whose list and labels come from the server. Each playback click only
 * records a service intent, so the test hands each one to a single AudioService instance it builds
 * itself. The test reads the result through the static AudioService.PlaybackController. Reusing
 * that instance for the second command lets ACTION_NEXT advance from the song already playing.
 */
package com.lorvevia.ergedd.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.activity.LrcActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An audio album opened by its link, its songs from the server, playing in the background. */
public class AudioAlbumTest extends MediaHarness {

    @Test
    public void audioAlbumListsItsSongsAndPlaysThemInTheBackground() throws Exception {
        agree();
        launch(MainActivity.class, new Intent(app(), MainActivity.class));
        UrlRouter.openUrl("hlerge://app.example/home/audioAlbum?albumId=201");
        // The router records the album screen's intent rather than showing it, so waitForStarted
        // polls until one appears and the test launches it itself.
        Intent opened = waitForStarted();
        assertEquals(AudiosActivity.class.getName(), opened.getComponent().getClassName());
        AudiosActivity audios = launch(AudiosActivity.class, opened).get();
        View screen = audios.getWindow().getDecorView();
        waitUntil("the album's songs", () -> text(screen, "Wake Up Song") != null);
        assertNotNull(text(screen, "Morning Songs"));
        // The count label must agree with the three songs the server lists for album 201.
        assertNotNull(text(screen, "共3首"));
        assertNotNull(text(screen, "Breakfast Song"));
        // The album lets two songs play free; the third is for members.
        assertEquals(1, texts(screen, "会员").size());

        // Play all does not start playback itself; it sends ACTION_PLAY to AudioService, which the
        // next lines pick up.
        audios.findViewById(R.id.ll_play_all).performClick();
        Intent command = shadowOf(app()).getNextStartedService();
        assertEquals("ACTION_PLAY", command.getAction());
        // The service is created from the same intent and then given the command with startId 1,
        // as the system would do on a real start.
        AudioService service = Robolectric.buildService(AudioService.class, command).create().get();
        service.onStartCommand(command, 0, 1);
        waitUntil("the first song playing", AudioService.PlaybackController::isPlaying);
        assertEquals("Wake Up Song", AudioService.PlaybackController.getCurrentAudio().getName());
        // Playing in the background: a foreground service with its media notification.
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id, 12, is both the posted media notification and the one passed to
        // startForeground, so the service runs in the foreground.
        assertNotNull(shadowOf(notifications).getNotification(12));
        assertEquals(12, shadowOf(service).getLastForegroundNotificationId());

        // The bar under the list shows the song; a tap on it opens the lyrics.
        View bar = audios.findViewById(R.id.audio_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNotNull(text(bar, "Wake Up Song"));
        bar.performClick();
        Intent lyrics = nextStarted();
        assertEquals(LrcActivity.class.getName(), lyrics.getComponent().getClassName());
        LrcActivity lrc = launch(LrcActivity.class, lyrics).get();
        waitUntil("the song's lyrics", () -> text(lrc.getWindow().getDecorView(), "The sun is up") != null);
        assertNotNull(text(lrc.getWindow().getDecorView(), "Morning Songs"));

        // Next plays the second song.
        lrc.findViewById(R.id.ivNext).performClick();
        Intent next = shadowOf(app()).getNextStartedService();
        assertEquals("ACTION_NEXT", next.getAction());
        // The command goes to the same service with the next startId, 2, so the next song follows
        // on from the one already playing.
        service.onStartCommand(next, 0, 2);
        waitUntil("the second song playing", () -> AudioService.PlaybackController.isPlaying() && "Brush Your Teeth".equals(AudioService.PlaybackController.getCurrentAudio().getName()));
        assertTrue(text(lrc.getWindow().getDecorView(), "Brush Your Teeth") != null);
        // The lyrics follow the song now playing.
        waitUntil("the second song's lyrics", () -> text(lrc.getWindow().getDecorView(), "Up and down, round and round") != null);
        // The first song's lyric line must be gone, not just joined by the new one.
        assertNull(text(lrc.getWindow().getDecorView(), "The sun is up"));
    }

    /**
     * A one-element array lets the lambda store the intent it polls for, since a lambda may only
     * capture effectively final locals; the assignment inside the condition both records it and
     * tests it for null.
     */
    private static Intent waitForStarted() {
        Intent[] started = new Intent[1];
        waitUntil("the next screen", () -> (started[0] = nextStarted()) != null);
        return started[0];
    }
}
