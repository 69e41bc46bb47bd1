/*
 * Checks the history screen against records the test writes into the local database itself. Album
 * 101 and only its first two videos are saved, as the player would save them after playback
 * starts. The history screen must list exactly those two, and tapping one starts the player on
 * that video. Selecting the album and passing the parent check then deletes its records, which
 * empties both tables and shows the empty view.
 */
package com.lorvevia.ergedd.browse;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.brironix.ergedd.api.ApiClientV2;
import com.brironix.ergedd.api.service.AlbumService;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.phone.activity.HistoryRecordActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Videos the player kept on the device are listed under home's history button, grouped by
 * album; a tapped one plays; a parent can delete an album's records.
 */
public class HistoryCacheTest extends BrowseHarness {

    @Test
    public void keptVideosAreListedByAlbumAndAParentCanDeleteThem() throws Exception {
        // The main screen starts before the records are saved. The history screen is only opened
        // later, after the seeding is done.
        MainActivity main = startMain();
        // What the player keeps once a video of the album has started playing.
        Album album = ApiClientV2.INSTANCE.createService(AlbumService.class).getAlbum(101).execute().body().getData();
        album.saveDb();
        // Only the first two videos are saved, so the third title, Fox and the Moon, must not be
        // listed. Each video is given the album's id so the screen can group it under that album.
        for (Video video : album.getVideos().subList(0, 2)) {
            video.setAlbumId(album.getId());
            video.saveDb();
        }

        main.findViewById(R.id.history_container).performClick();
        HistoryRecordActivity history = awaitStarted(HistoryRecordActivity.class);
        View screen = history.getWindow().getDecorView();
        waitUntil("the kept videos", () -> shownText(screen, "Fox Finds an Apple") != null);
        assertNotNull(shownText(screen, "Fox Says Hello"));
        assertNull(shownText(screen, "Fox and the Moon"));

        // The album's second row (the latest watched is listed first).
        tap(screen, "Fox Says Hello");
        // The controller is kept so the player can be paused, stopped and destroyed once it is
        // checked, before the history screen is used again.
        ActivityController<VideoPlayerActivityV5> player = launch(VideoPlayerActivityV5.class, nextStarted());
        waitUntil("the tapped video", () -> "Fox Says Hello".contentEquals(((TextView) player.get().findViewById(R.id.player_vertical_album_name)).getText()));
        player.pause().stop().destroy();

        // The clear button switches the screen into selection mode. idle() lets the album rows
        // redraw before one is tapped.
        history.clearBtn.performClick();
        idle();
        tap(history.findViewById(R.id.rv_album), "Little Fox Friends");
        history.findViewById(R.id.tv_profile_delete).performClick();
        // The parent check shows two numbers, and the answer is their product, entered as a tens
        // digit and then a units digit. For example, 7 and 8 give 56, so number_5 is tapped and
        // then number_6. A product under 10 is entered as 0 followed by the digit.
        Dialog check = ShadowDialog.getLatestDialog();
        int a = Integer.parseInt(((TextView) check.findViewById(R.id.unlock_question_before)).getText().toString());
        int b = Integer.parseInt(((TextView) check.findViewById(R.id.unlock_question_last)).getText().toString());
        for (int digit : new int[] {a * b / 10, a * b % 10}) {
            // The digit button's id is looked up by its resource name at run time.
            check.findViewById(app().getResources().getIdentifier("number_" + digit, "id", app().getPackageName())).performClick();
        }
        // The videos table is polled because the deletion finishes asynchronously. The albums
        // table must then be empty as well.
        waitUntil("the records to go", () -> LocalDatabaseHelper.getHelper().getVideosDao().countOf() == 0);
        assertEquals(0, LocalDatabaseHelper.getHelper().getAlbumsDao().countOf());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
    }
}
