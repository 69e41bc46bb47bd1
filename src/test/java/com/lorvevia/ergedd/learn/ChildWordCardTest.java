/*
 * Opens the child home from the launcher with the main-page child mode preference set, then walks
 * the word-card screen. It checks the first category's four cards, a second category's two, an
 * empty category served by a replaced response, and the return to a category with cards. It then
 * opens the blue card and uses a scripted microphone to check three things: one take earns the
 * third star, the previous card hides the record button, and pausing during the countdown holds
 * off recording until the screen resumes. The microphone's take count measures every recording
 * step.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildWordCardActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildWordCardDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Child word cards: the child home's word cards list categories and their cards; a card is
 * played, then recorded by itself after the countdown, and scored with stars.
 */
public class ChildWordCardTest extends LearnHarness {

    @Test
    public void aCategorysCardIsPlayedThenRecordedByItselfAndScored() throws Exception {
        agree();
        Preferences.getInstance(app()).setMainPageShowChildMode(true);
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildMainActivity home = follow(ChildMainActivity.class);
        home.findViewById(R.id.ll_word_card).performClick();
        ChildWordCardActivity cards = follow(ChildWordCardActivity.class);
        RecyclerView categories = cards.findViewById(R.id.category_header_list);
        RecyclerView grid = cards.findViewById(R.id.category_video_list);
        waitUntil("cards of the first category", () -> grid.getAdapter().getItemCount() == 4);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("动物与自然", ((TextView) item(categories, 0).findViewById(R.id.category_text)).getText().toString());

        // Another category lists its own cards.
        item(categories, 1).performClick();
        waitUntil("colours", () -> grid.getAdapter().getItemCount() == 2
                && "blue".equals(((TextView) item(grid, 1).findViewById(R.id.item_child_word_text)).getText().toString()));

        // A category without cards shows the empty state instead of the cards shown before.
        server.failNext("/api/v4/category/20/word_cards", 200, "{\"code\":200,\"data\":[]}");
        item(categories, 2).performClick();
        waitUntil("empty category", () -> cards.findViewById(R.id.img_network_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grid.getVisibility());
        // Returning to a category that has cards must hide the empty state and show the grid
        // again, which catches a grid left hidden.
        item(categories, 1).performClick();
        waitUntil("colours again", () -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 2);

        item(grid, 1).performClick();
        ChildWordCardDetailActivity detail = follow(ChildWordCardDetailActivity.class);
        TextView word = detail.findViewById(R.id.child_read_word);
        waitUntil("card shown", () -> "blue".equals(word.getText().toString()));

        Microphone mic = microphone(0.65);
        LottieAnimationView third = detail.findViewById(R.id.read_voice_start3);
        try {
            // The third star counts only once its animation has stopped near its end, so a star
            // that has merely started animating does not pass.
            drive("three stars", mic, () -> mic.takes() == 1 && third.getVisibility() == View.VISIBLE && !third.isAnimating() && third.getProgress() > 0.9f
                    && detail.findViewById(R.id.child_read_record).getVisibility() == View.VISIBLE);
        } catch (AssertionError e) {
            // When the wait fails, the message adds the take count and the state of all three
            // stars, to show how far the scoring got.
            throw new AssertionError(e.getMessage() + ": takes " + mic.takes() + stars(detail.findViewById(R.id.read_voice_start1),
                    detail.findViewById(R.id.read_voice_start2), third), e);
        }

        // The card before replays neither blue's recording nor anything of its own.
        detail.findViewById(R.id.child_read_pre).performClick();
        waitUntil("the card before", () -> !"blue".equals(word.getText().toString()));
        assertEquals(View.GONE, detail.findViewById(R.id.child_read_record).getVisibility());

        // Leaving the screen during the countdown records nothing until the child is back.
        View countdown = detail.findViewById(R.id.auto_layout);
        drive("the countdown", mic, () -> countdown.getVisibility() == View.VISIBLE);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pausing through Instrumentation runs the activity's onPause without finishing it.
        system.callActivityOnPause(detail);
        idleFor(5000);
        // Five seconds paused still leave only the take from the blue card, so the countdown
        // recorded nothing while paused.
        assertEquals(1, mic.takes());
        system.callActivityOnResume(detail);
        // The second take comes only after onResume.
        drive("a recording once back", mic, () -> mic.takes() == 2);
    }
}
