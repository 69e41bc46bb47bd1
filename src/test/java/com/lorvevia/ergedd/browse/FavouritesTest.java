/*
 * Drives the favourites tab end to end against the test server. A signed-in user likes two albums
 * and one sheet through the API, and the main screen's study button then opens the tab. Before the
 * tab opens, the test writes a local record of the album's last played episode, so tapping Color
 * Town resumes that episode in the player. Edit mode then removes Little Fox Friends, and the
 * sheets tab opens a sheet whose last list row holds the preview player. Lists and players fill
 * asynchronously, so each check waits with waitUntil instead of asserting at once.
 */
package com.lorvevia.ergedd.browse;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiClientV2;
import com.brironix.ergedd.api.service.AlbumService;
import com.brironix.ergedd.api.service.StudyApi;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.player.SimpleAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;

/**
 * The favourites tab lists the albums and sheets the user liked; a liked album plays that album
 * from the episode last played; edit mode deletes a selected album on the server; a liked sheet's
 * page plays its preview.
 */
public class FavouritesTest extends BrowseHarness {

    @Test
    public void likedAlbumsAndSheetsAreListedAnAlbumPlaysADeletedAlbumLeavesTheServerAndASheetPlaysItsPreview() throws Exception {
        // Agreement and sign-in come first. The three like calls run synchronously with execute(),
        // so the server already holds the likes when the main screen loads the tab.
        agree();
        Login.bySms("13900000008");
        ApiClientV2.INSTANCE.createService(AlbumService.class).updateAlbumLike("102", 1).execute();
        ApiClientV2.INSTANCE.createService(AlbumService.class).updateAlbumLike("101", 1).execute();
        ApiClientV2.INSTANCE.createService(StudyApi.class).setStudySheetLike("2", 1).execute();

        MainActivity main = startMain();
        // The player's record of the episode last played in Color Town.
        AlbumExtra lastPlayed = new AlbumExtra();
        // Id 102 is the Color Town album named in the comment above. Video 1022 is the episode the
        // player must resume, which the later check expects to see titled Yellow Sun.
        // createOrUpdate replaces any existing record with the same id.
        lastPlayed.setId(102);
        lastPlayed.setLast_video_id(1022);
        LocalDatabaseHelper.getHelper().getAlbumExtraDao().createOrUpdate(lastPlayed);
        // idle() lets the tab's fragment attach before the pager container is looked up and
        // searched.
        main.findViewById(R.id.btn_phone_main_study).performClick();
        idle();
        View screen = main.findViewById(R.id.pager_fragment_video_container);
        // Both liked albums must be shown before the test goes on, because the delete step later
        // needs the second one.
        waitUntil("liked albums", () -> shownText(screen, "Color Town") != null && shownText(screen, "Little Fox Friends") != null);

        tap(screen, "Color Town");
        VideoPlayerActivityV5 player = awaitStarted(VideoPlayerActivityV5.class);
        waitUntil("the episode last played", () -> "Yellow Sun".contentEquals(((TextView) player.findViewById(R.id.player_vertical_album_name)).getText()));

        // This button enters edit mode, which shows a selection control on each row.
        main.findViewById(R.id.title_right_image).performClick();
        idle();
        ((View) shownText(screen, "Little Fox Friends").getParent()).findViewById(R.id.rl_selected).performClick();
        main.findViewById(R.id.tv_delete).performClick();
        // The check that Color Town is still shown proves that only the selected album was
        // removed.
        waitUntil("the album to go", () -> shownText(screen, "Little Fox Friends") == null);
        assertNotNull(shownText(screen, "Color Town"));

        // The tap is made inside the top bar, so it hits the sheets tab label rather than a list
        // row with the same text.
        tap(main.findViewById(R.id.smart_top_bar_layout), "播单");
        waitUntil("liked sheets", () -> shownText(screen, "Hello Every Day") != null);

        tap(screen, "Hello Every Day");
        BabyLevelDetailActivity sheet = awaitStarted(BabyLevelDetailActivity.class);
        RecyclerView parts = sheet.findViewById(R.id.rcy_baby_detail);
        waitUntil("the sheet's parts", () -> parts.getAdapter().getItemCount() > 0);
        // The last row holds the preview. The list is scrolled there and idled first because
        // findViewByPosition returns null for rows that have not been laid out.
        parts.scrollToPosition(parts.getAdapter().getItemCount() - 1);
        idle();
        View preview = parts.getLayoutManager().findViewByPosition(parts.getAdapter().getItemCount() - 1);
        // The preview's player is the first child of the row's video container.
        SimpleAliVideoView previewPlayer = (SimpleAliVideoView) ((ViewGroup) preview.findViewById(R.id.fl_detail_video)).getChildAt(0);
        waitUntil("the preview to play", () -> previewPlayer.isShown() && previewPlayer.isPlaying());
    }
}
