package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.PlanGameWebActivity;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityRead;

import org.junit.Test;

/** J12: a lesson's link opens the follow-read player on the lesson's video, and its game follows the video. */
public class VideoReadTest extends PlayerHarness {

    @Test
    public void aLessonLinkPlaysItsVideoThenItsGame() throws Exception {
        agree();
        UrlRouter.openUrl("hlerge://app.example/home/videoRead?type=1&id=1&name=Say%20Hello");
        Intent opened = Login.awaitStarted(VideoPlayerActivityRead.class);
        VideoPlayerActivityRead read = launch(VideoPlayerActivityRead.class, opened).get();
        AliVideoView video = read.findViewById(R.id.videoView);
        playUntil("the lesson's video", video::isPlaying);
        assertEquals("Say Hello", text(read.getWindow().getDecorView(), R.id.video_player_title));
        Intent[] game = new Intent[1];
        playUntil("the lesson's game", () -> (game[0] = nextStarted()) != null);
        assertEquals(PlanGameWebActivity.class.getName(), game[0].getComponent().getClassName());
    }
}
