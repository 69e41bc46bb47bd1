/*
 * Checks collecting from the player, first as a guest and then as a logged-in user, each time
 * against the server's stored state. The guest's click only opens phone verification; after an SMS
 * login the same button collects album 101. A subtitle line's star then collects and uncollects
 * that sentence. Before each star tap, the test waits until the Retrofit client's OkHttp
 * dispatcher has no running calls, so taps do not overlap the line's status requests.
 */
package com.lorvevia.ergedd.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.api.ApiClientV2;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.player.SmallAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Collecting the album from the player asks a guest to log in first; a user's collect reaches the server, and so does a subtitle line's collect and uncollect. */
public class CollectTest extends PlayerHarness {

    @Test
    public void collectAsksAGuestToLogInThenCollectsTheAlbum() throws Exception {
        agree();
        VideoPlayerActivityV5 player = openAlbum(101);
        View screen = player.getWindow().getDecorView();
        SmallAliVideoView video = player.findViewById(R.id.small_videoView);
        playUntil("the episode to play", video::isPlaying);
        // Start-up may have recorded other screens; draining them makes the next recorded intent
        // the one the collect click causes.
        while (nextStarted() != null) {
            // screens the start opened before
        }
        View collect = player.findViewById(R.id.player_vertical_collection);
        collect.performClick();
        Intent[] login = new Intent[1];
        waitUntil("the login screen", () -> (login[0] = nextStarted()) != null);
        assertEquals(PhoneNumberVerifyActivity.class.getName(), login[0].getComponent().getClassName());
        // The guest's click must not have collected anything on the server.
        assertFalse(Api.getAlbumService().getAlbumLikeStatus("101").execute().body().getData().isLiked());

        Login.bySms("13900001111");
        collect.performClick();
        // Success shows as the button's text changing to the collection success title.
        waitUntil("the album collected", () -> player.getString(R.string.collection_success_title).equals(text(screen, R.id.player_vertical_collection)));
        assertTrue(Api.getAlbumService().getAlbumLikeStatus("101").execute().body().getData().isLiked());

        // A subtitle line's star collects the sentence; a second tap takes it out again.
        RecyclerView list = player.findViewById(R.id.player_line_list);
        PlayerLineAdapter lines = (PlayerLineAdapter) list.getAdapter();
        playUntil("the subtitle lines", () -> !lines.getLines().isEmpty());
        // RecyclerView only creates view holders in a layout pass, so without this
        // findViewHolderForAdapterPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View star = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.line_collection);
        // The star is tapped once the selected line's collect status has come back, as a user sees it.
        Dispatcher calls = ((OkHttpClient) ApiClientV2.INSTANCE.getRetrofit().callFactory()).dispatcher();
        // A dispatcher with no running calls means the line's collect status request has finished.
        waitUntil("the line's collect status", () -> calls.runningCallsCount() == 0);
        star.performClick();
        waitUntil("the line collected", () -> lines.getLines().get(0).isVisible());
        // The first page of liked sentences, 20 per page, holds exactly the one line.
        assertEquals(1, Api.getVideoService().getLikedSentences(1, 20).execute().body().getData().size());
        // Waiting again keeps the second tap from overlapping the collect request.
        waitUntil("the line's collect status", () -> calls.runningCallsCount() == 0);
        star.performClick();
        waitUntil("the line uncollected", () -> !lines.getLines().get(0).isVisible());
        assertTrue(Api.getVideoService().getLikedSentences(1, 20).execute().body().getData().isEmpty());
    }
}
