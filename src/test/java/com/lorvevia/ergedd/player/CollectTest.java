package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.player.SmallAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;

/** Collecting the album from the player asks a guest to log in first; a user's collect reaches the server. */
public class CollectTest extends PlayerHarness {

    @Test
    public void collectAsksAGuestToLogInThenCollectsTheAlbum() throws Exception {
        agree();
        VideoPlayerActivityV5 player = openAlbum(101);
        View screen = player.getWindow().getDecorView();
        SmallAliVideoView video = player.findViewById(R.id.small_videoView);
        playUntil("the episode to play", video::isPlaying);
        while (nextStarted() != null) {
            // screens the start opened before
        }
        View collect = player.findViewById(R.id.player_vertical_collection);
        collect.performClick();
        Intent[] login = new Intent[1];
        waitUntil("the login screen", () -> (login[0] = nextStarted()) != null);
        assertEquals(PhoneNumberVerifyActivity.class.getName(), login[0].getComponent().getClassName());
        assertFalse(Api.getAlbumService().getAlbumLikeStatus("101").execute().body().getData().isLiked());

        Login.bySms("13900001111");
        collect.performClick();
        waitUntil("the album collected", () -> player.getString(R.string.collection_success_title).equals(text(screen, R.id.player_vertical_collection)));
        assertTrue(Api.getAlbumService().getAlbumLikeStatus("101").execute().body().getData().isLiked());
    }
}
