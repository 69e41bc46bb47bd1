/*
 * Drives the follow-read player in two ways. A lesson link goes through UrlRouter, and the test
 * checks that the lesson's video plays under its title and that a game screen is started once the
 * video is over. A direct launch with the same extras runs while the video's play-info request
 * answers with an error, and the test checks that the loading spinner goes away and nothing plays.
 * Each test calls agree() before opening anything.
 */
package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.PlanGameWebActivity;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityRead;

import org.junit.Test;

/** A lesson's link opens the follow-read player on the lesson's video, and its game follows the video. */
public class VideoReadTest extends PlayerHarness {

    @Test
    public void aLessonLinkPlaysItsVideoThenItsGame() throws Exception {
        agree();
        // The link's query carries type, id and name, the same three values the second test puts
        // on its Intent as extras.
        UrlRouter.openUrl("hlerge://app.example/home/videoRead?type=1&id=1&name=Say%20Hello");
        // The Intent the router started is the one handed to launch, so the activity receives
        // whatever extras the router put on it.
        Intent opened = Login.awaitStarted(VideoPlayerActivityRead.class);
        VideoPlayerActivityRead read = launch(VideoPlayerActivityRead.class, opened).get();
        AliVideoView video = read.findViewById(R.id.videoView);
        playUntil("the lesson's video", video::isPlaying);
        assertEquals("Say Hello", text(read.getWindow().getDecorView(), R.id.video_player_title));
        // A one-element array lets the lambda below keep the Intent it finds, since a lambda may
        // only capture effectively final locals.
        Intent[] game = new Intent[1];
        // The assignment inside the condition stores each nextStarted() result, so the first
        // non-null Intent is still available for the class-name check below.
        playUntil("the lesson's game", () -> (game[0] = nextStarted()) != null);
        assertEquals(PlanGameWebActivity.class.getName(), game[0].getComponent().getClassName());
    }

    @Test
    public void aVideoWhosePlayInfoFailsStopsLoading() throws Exception {
        agree();
        // The video's play-info path is set to answer with HTTP 500 and an error envelope whose
        // data is null.
        server.failNext("/api/v1/videos/1011", 500, "{\"code\":500,\"message\":\"down\",\"data\":null}");
        // The lesson's route, as its link opens it.
        Intent opened = new Intent(app(), VideoPlayerActivityRead.class).putExtra("type", 1).putExtra("id", 1).putExtra("name", "Say Hello");
        VideoPlayerActivityRead read = launch(VideoPlayerActivityRead.class, opened).get();
        View spinner = read.findViewById(R.id.pbar_network_error_loading);
        // Requiring the request as well as the hidden spinner stops a spinner that was never shown
        // from passing the wait on its own.
        playUntil("the spinner to go", () -> server.requests().contains("GET /api/v1/videos/1011") && spinner.getVisibility() != View.VISIBLE);
        assertFalse(((AliVideoView) read.findViewById(R.id.videoView)).isPlaying());
    }
}
