package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.MyWordCardActivity;
import com.lorvevia.ergedd.ui.phone.activity.WordCardStudyActivity;
import com.lorvevia.ergedd.ui.phone.fragment.WordCardStudyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Word cards: from the scene tab's entry to the card categories, a card studied aloud (the
 * recording is uploaded and scored by the server) and then listed among the learned cards.
 */
public class WordCardTest extends LearnHarness {

    @Test
    public void aCardReadAloudIsScoredWithStarsAndThenListedAsLearned() throws Exception {
        agree();
        logIn("13800000025");
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_grade).performClick();
        idle();
        main.findViewById(R.id.my_word_card_container).performClick();
        MyWordCardActivity cards = follow(MyWordCardActivity.class);
        // Covered by the word cards, the main screen is paused as the system would, so the scene video stops.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);

        // The entry opens the learned tab, empty for a new account.
        assertEquals(1, cards.mContainerPager.getCurrentItem());
        View learned = page(cards, 1);
        TextView emptyText = learned.findViewById(R.id.text_network_error);
        waitUntil("learned tab answered", () -> app().getString(R.string.my_word_card_empty).equals(emptyText.getText().toString()));
        assertEquals(View.VISIBLE, learned.findViewById(R.id.img_network_error_layout).getVisibility());
        assertEquals(View.GONE, learned.findViewById(R.id.rcyStudyPlan).getVisibility());

        // The categories tab lists each category with its cards; a card opens study at that card.
        cards.selectTab(0);
        idle();
        RecyclerView categories = page(cards, 0).findViewById(R.id.rcyStudyPlan);
        waitUntil("categories", () -> categories.getAdapter().getItemCount() == 3);
        RecyclerView nature = item(categories, 0).findViewById(R.id.rcy_my_word_card);
        item(nature, 0).performClick();
        WordCardStudyActivity study = follow(WordCardStudyActivity.class);
        WordCardStudyFragment[] fox = new WordCardStudyFragment[1];
        waitUntil("fox card", () -> (fox[0] = fragmentFor(study, "fox")) != null && fox[0].getView() != null);
        View card = fox[0].getView();
        assertEquals("狐狸", ((TextView) card.findViewById(R.id.tv_word_card_translate)).getText().toString());

        // Reading "fox" clearly: the recording goes up and comes back with three stars.
        Microphone mic = microphone(0.65);
        card.findViewById(R.id.word_card_record_audio).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.word_card_record_layout).getVisibility());
        idleFor(600);
        waitUntil("the child has spoken", mic::spoken);
        idleFor(1500);
        card.findViewById(R.id.word_card_record_layout).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.word_card_record_layout).getVisibility());
        LottieAnimationView third = card.findViewById(R.id.word_card_voice_start3);
        waitUntil("three stars", () -> {
            idleFor(100);
            // The third star plays last, only for three; Lottie may stop on the composition's last frame short of 1.
            return !third.isAnimating() && third.getProgress() > 0.9f && card.findViewById(R.id.word_card_play_my_voice).getVisibility() == View.VISIBLE;
        });

        // The scored card is now among the learned cards.
        cards.finish();
        MyWordCardActivity again = launch(MyWordCardActivity.class,
                new android.content.Intent(app(), MyWordCardActivity.class).putExtra("tab_index", 1)).get();
        RecyclerView grid = page(again, 1).findViewById(R.id.rcyStudyPlan);
        waitUntil("learned card", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals("fox", ((TextView) item(grid, 0).findViewById(R.id.tv_word_card)).getText().toString());
    }

    static View page(MyWordCardActivity activity, int index) {
        Fragment f = activity.pagerAdapter.getPage(index);
        assertTrue("page " + index, f != null && f.getView() != null);
        return f.getView();
    }

    static WordCardStudyFragment fragmentFor(WordCardStudyActivity activity, String word) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WordCardStudyFragment && f.getView() != null
                    && word.equals(((TextView) f.getView().findViewById(R.id.tv_word_card)).getText().toString())) {
                return (WordCardStudyFragment) f;
            }
        }
        return null;
    }
}
