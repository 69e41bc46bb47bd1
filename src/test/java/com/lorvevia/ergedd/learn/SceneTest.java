/*
 * Walks the scene tab end to end: the launcher leads to the main screen, and the grade tab button
 * brings up the scene fragment. playing() then polls until the first page's video plays, and that
 * page's word and translation must match the adapter's first card. The page's play button must ask
 * for the full video player with a static album set, and starting SceneActivity with that card
 * must show the same word alone, with a back button that finishes the screen.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SceneActivity;
import com.lorvevia.ergedd.ui.phone.adapter.SceneAdapter;
import com.lorvevia.ergedd.ui.phone.player.SceneAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Scene videos: the scene tab pages through word cards, each playing the part of a video where
 * its word is said, and opens that video's album; a single card opens on its own screen.
 */
public class SceneTest extends LearnHarness {

    @Test
    public void theSceneTabPlaysACardsSceneAndOpensItsAlbumAndACardOpensAlone() throws Exception {
        agree();
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_grade).performClick();
        idle();
        // requireView throws if the scene fragment has no view yet, which is why the tab click and
        // idle() come first.
        RecyclerView pages = main.sceneFragment.requireView().findViewById(R.id.recyclerview);
        View page = playing(pages);
        MyWordCard first = ((SceneAdapter) pages.getAdapter()).getItems().get(0);
        assertEquals(first.getText(), ((TextView) page.findViewById(R.id.scene_word)).getText().toString());
        assertEquals(first.getTranslate_text(), ((TextView) page.findViewById(R.id.scene_word_translate)).getText().toString());

        page.findViewById(R.id.scene_video_play).performClick();
        // The player screen is only looked for by class name and never launched, so only the album
        // it was handed is checked.
        DialogueBookTest.awaitStartedIntent("VideoPlayerActivityV5");
        assertNotNull(VideoPlayerActivityV5.currentAlbum);

        SceneActivity.start(main, first);
        SceneActivity alone = follow(SceneActivity.class);
        View single = alone.findViewById(R.id.container);
        assertEquals(View.VISIBLE, single.findViewById(R.id.scene_back).getVisibility());
        View own = playing(single.findViewById(R.id.recyclerview));
        assertEquals(first.getText(), ((TextView) own.findViewById(R.id.scene_word)).getText().toString());
        single.findViewById(R.id.scene_back).performClick();
        assertTrue(alone.isFinishing());
    }

    /** Waits for the first page to play its scene. */
    private static View playing(RecyclerView pages) {
        View[] page = new View[1];
        waitUntil("a scene playing", () -> {
            // Each poll moves the clock 100 ms so layout and the player's setup can go on between
            // checks.
            idleFor(100);
            page[0] = pages.getLayoutManager().findViewByPosition(0);
            if (page[0] == null) {
                return false;
            }
            // The page's video view is the first child of its container; until it is a
            // SceneAliVideoView reporting playing, the wait continues.
            View player = ((android.view.ViewGroup) page[0].findViewById(R.id.rl_container)).getChildAt(0);
            return player instanceof SceneAliVideoView && ((SceneAliVideoView) player).isPlaying();
        });
        return page[0];
    }
}
