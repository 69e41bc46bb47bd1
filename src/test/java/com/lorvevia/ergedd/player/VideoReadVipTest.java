/*
 * Opens a members' lesson through its link as a user who is not a member. The test checks that the
 * VIP view appears, that the video stays stopped and that no further activity is started.
 */
package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityRead;

import org.junit.Test;

/** A members' lesson opened by its link shows the VIP page to a non-member and plays nothing. */
public class VideoReadVipTest extends PlayerHarness {

    @Test
    public void aMembersLessonShowsTheVipPage() throws Exception {
        agree();
        UrlRouter.openUrl("hlerge://app.example/home/videoRead?type=1&id=2&name=Colors");
        Intent opened = Login.awaitStarted(VideoPlayerActivityRead.class);
        VideoPlayerActivityRead read = launch(VideoPlayerActivityRead.class, opened).get();
        playUntil("the VIP page", () -> read.findViewById(R.id.clVipView).getVisibility() == android.view.View.VISIBLE);
        // Five idle seconds give any delayed playback or screen start time to happen before the
        // two negative checks.
        idleFor(5000);
        assertFalse(((AliVideoView) read.findViewById(R.id.videoView)).isPlaying());
        // A null here means nothing, such as the lesson's game, was started after the VIP page.
        assertEquals(null, nextStarted());
    }
}
