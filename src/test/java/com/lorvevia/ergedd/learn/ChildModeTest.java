/*
 * Launches the app twice with the child play mode preference set. The first launch is signed out,
 * and the child album screen must open from the lock source with its empty state and its parent
 * button. The second launch follows signing in and liking album 102. There the single listed album
 * must start the player with that album and a videoId of 0. likeAlbum waits for the server's
 * reply, so the second launch already sees the like.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity;
import com.brironix.ergedd.api.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Child album list: started by the play-in-child-mode preference, it lists the albums the
 * account likes (none while signed out) and an album opens the player.
 */
public class ChildModeTest extends LearnHarness {

    @Test
    public void childAlbumModeStartListsTheLikedAlbumsAndAnAlbumOpensThePlayer() throws Exception {
        agree();
        Preferences.getInstance(app()).setPlayShowChildMode(true);
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildModeActivity signedOut = follow(ChildModeActivity.class);
        // The source is checked right after the screen opens, before any album data has arrived.
        assertEquals(ChildModeActivity.UNLOCK_SOURCE_LOCK, signedOut.source);
        waitUntil("empty list", () -> signedOut.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.collection_empty_title), signedOut.erroTitleText.getText().toString());
        assertEquals(View.VISIBLE, signedOut.parent_mode_btn.getVisibility());
        // The signed-out screen is closed before signing in, so only the second launch's screen
        // stays open.
        signedOut.finish();

        logIn("13800000024");
        likeAlbum(102);
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildModeActivity albums = follow(ChildModeActivity.class);
        waitUntil("liked album", () -> albums.adapter.getItemCount() == 1);
        View album = item(albums.rcy_child, 0);
        assertEquals("Color Town", ((TextView) album.findViewById(R.id.tv_video)).getText().toString());
        album.performClick();
        Intent player = DialogueBookTest.awaitStartedIntent("VideoPlayerActivityV5");
        assertEquals("102", linkParameter(player, "albumId"));
        // No episode is named, so the player starts at the one last played.
        assertEquals("0", linkParameter(player, "videoId"));
    }

    /** Likes an album as the album page's heart does. */
    static void likeAlbum(int id) {
        // A one-element array lets the anonymous listener set a flag that the waiting lambda can
        // read, since both may capture only effectively final locals.
        boolean[] done = new boolean[1];
        Api.getAlbumService().updateAlbumLike(String.valueOf(id), 1).enqueue(new BaseApiListener<CollectionStatusData>() {
            @Override
            public void onApiSuccess(CollectionStatusData data) {
                done[0] = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // A failed like throws from the callback, and the flag stays unset.
                throw new AssertionError(error.getMessage());
            }
        });
        waitUntil("liked album " + id, () -> done[0]);
    }
}
