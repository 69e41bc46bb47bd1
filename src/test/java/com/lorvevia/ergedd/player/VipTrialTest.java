package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.SmallAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;

/** A members' episode plays its free seconds to a non-member, then stops behind the VIP mask. */
public class VipTrialTest extends PlayerHarness {

    @Test
    public void aTrialEndsAtItsFreeSecondsBehindTheVipMask() throws Exception {
        agree();
        VideoPlayerActivityV5 player = openAlbum(101);
        View screen = player.getWindow().getDecorView();
        SmallAliVideoView video = player.findViewById(R.id.small_videoView);
        View mask = player.findViewById(R.id.clVipSmallView);
        // Two free episodes play through to the third, of which six seconds of twelve are free.
        playUntil("the third episode", () -> "Fox and the Moon".equals(text(screen, R.id.player_vertical_album_name)) && video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_try_watch_layout_small).getVisibility());
        assertTrue(text(screen, R.id.video_try_watch_text_small).contains("6"));
        assertNotEquals(View.VISIBLE, mask.getVisibility());

        playUntil("the trial to end", () -> mask.getVisibility() == View.VISIBLE);
        assertFalse(video.isPlaying());
        idleFor(5000);
        assertFalse(video.isPlaying());
        assertEquals("Fox and the Moon", text(screen, R.id.player_vertical_album_name));
    }
}
