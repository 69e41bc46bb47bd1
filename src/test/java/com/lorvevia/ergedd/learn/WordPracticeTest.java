package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.WordPracticeActivity;
import com.lorvevia.ergedd.ui.phone.activity.WordPracticeCompleteActivity;
import com.lorvevia.ergedd.util.ConfigUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Word practice: the mine tab's listening test (shown while the server's switch is on) opens
 * the practice; each word's question clip plays, then the word and its clip; after the last word
 * the completion page offers another round.
 */
public class WordPracticeTest extends LearnHarness {

    @Test
    public void theListeningTestAsksEachWordOfACategoryThenCompletesAndOffersAnotherRound() throws Exception {
        agree();
        logIn("13800000029");
        Robolectric.buildActivity(launcherActivity()).setup();
        waitUntil("app configs", () -> "1".equals(ConfigUtils.INSTANCE.getStringConfig("v2_listen_word_test_enable", "0")));
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        idle();
        View entry = main.findViewById(R.id.ll_listen_test);
        assertEquals(View.VISIBLE, entry.getVisibility());
        // The first question clip fails to load; the round goes on without it.
        server.failNext("/video/question1.mp4", 404, "");
        entry.performClick();
        WordPracticeActivity practice = awaitStarted(WordPracticeActivity.class);

        TextView question = practice.findViewById(R.id.practice_question);
        waitUntil("first question", () -> practice.findViewById(R.id.practice_content_layout).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.practice_question_text), question.getText().toString());

        // Leaving the page as the card shows, for longer than its steps take: the round goes on
        // once the page is back.
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(practice);
        idleFor(20000);
        system.callActivityOnResume(practice);

        // Every word of the category is asked in turn, then the completion page opens.
        Set<String> asked = new LinkedHashSet<>();
        WordPracticeCompleteActivity complete = drive(WordPracticeCompleteActivity.class, null, () -> {
            asked.add(question.getText().toString());
        });
        asked.remove(app().getString(R.string.practice_question_text));
        assertTrue(asked.toString(), asked.size() >= 2);

        // Another round: a new practice starts and this one closes.
        complete.findViewById(R.id.practice_next).performClick();
        awaitStarted(WordPracticeActivity.class);
        assertTrue(practice.isFinishing());
        assertTrue(complete.isFinishing());
    }
}
