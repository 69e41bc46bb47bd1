package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.player.SmallAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;

/** An album picked on the home tab plays its episodes one after another, with the server's subtitles. */
public class VideoPlayerTest extends PlayerHarness {

    @Test
    public void anAlbumPlaysEpisodeAfterEpisodeWithItsSubtitles() throws Exception {
        agree();
        VideoPlayerActivityV5 player = openAlbum(101);
        View screen = player.getWindow().getDecorView();
        SmallAliVideoView video = player.findViewById(R.id.small_videoView);
        playUntil("the first episode to play", video::isPlaying);
        assertEquals("Fox Says Hello", text(screen, R.id.player_vertical_album_name));

        // The subtitle lines under the video come from the server's English subtitles.
        PlayerLineAdapter lines = (PlayerLineAdapter) ((RecyclerView) player.findViewById(R.id.player_line_list)).getAdapter();
        playUntil("the subtitle lines", () -> !lines.getLines().isEmpty());
        assertEquals("Hello! I am a little fox.", lines.getLines().get(0).getPrimaryText());

        // The ten-second episode ends and the next one plays with its own lines.
        playUntil("the second episode", () -> "Fox Finds an Apple".equals(text(screen, R.id.player_vertical_album_name)) && video.isPlaying());
        playUntil("its lines", () -> !lines.getLines().isEmpty() && !lines.getLines().get(0).getPrimaryText().startsWith("Hello! I am"));
    }
}
