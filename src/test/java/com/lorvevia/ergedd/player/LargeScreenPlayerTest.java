package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.AliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a tablet: the player opens full screen in landscape, plays the album with its subtitle line, and the back button leaves. */
@Config(qualifiers = "xlarge-land")
public class LargeScreenPlayerTest extends PlayerHarness {

    @Test
    public void onALargeScreenTheAlbumPlaysFullScreenWithItsSubtitleLine() throws Exception {
        agree();
        // The full-screen player lays the subtitle over the video once "find subtitle" is on in its settings.
        Preferences.getInstance(app()).setFindSubtitleStatus(true);
        VideoPlayerActivityV5 player = openAlbum(101);
        AliVideoView video = player.findViewById(R.id.videoView);
        playUntil("the first episode to play", video::isPlaying);
        playUntil("its subtitle line", () -> "Hello! I am a little fox.".equals(text(video, R.id.tvSubtitle)));
        assertEquals("Fox Says Hello", text(player.getWindow().getDecorView(), R.id.video_player_title));
        player.findViewById(R.id.ll_back).performClick();
        assertTrue(player.isFinishing());
    }
}
