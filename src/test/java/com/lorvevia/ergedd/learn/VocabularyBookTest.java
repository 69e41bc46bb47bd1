package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.VocabularyActivity;
import com.brironix.ergedd.api.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Vocabulary book: the mine tab's entry needs an account, lists the words liked, opens one, unlikes one. */
public class VocabularyBookTest extends LearnHarness {

    @Test
    public void theMineTabsVocabularyBookListsLikedWordsAndUnlikingOneRemovesIt() throws Exception {
        agree();
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        idle();

        // Signed out, the entry asks to sign in.
        main.findViewById(R.id.rv_vocabulary).performClick();
        assertSignIn(awaitNext());

        logIn("13800000027");
        like("fox");
        like("apple");
        main.findViewById(R.id.rv_vocabulary).performClick();
        VocabularyActivity book = follow(VocabularyActivity.class);
        RecyclerView words = book.findViewById(R.id.vocabulary_book_list);
        waitUntil("liked words", () -> words.getVisibility() == View.VISIBLE && words.getAdapter().getItemCount() > 0);
        View newest = item(words, 0);
        assertEquals("apple", ((TextView) newest.findViewById(R.id.word_text)).getText().toString());

        // Tapping the word opens it with its phonetics; edit mode redraws the rows and the opened
        // word keeps its open look. Leaving edit mode goes back to the plain list.
        newest.performClick();
        idle();
        assertEquals(View.VISIBLE, item(words, 0).findViewById(R.id.word_pronounce).getVisibility());
        book.findViewById(R.id.title_right_image).performClick();
        idle();
        assertEquals(View.VISIBLE, item(words, 0).findViewById(R.id.word_select).getVisibility());
        assertEquals(View.VISIBLE, item(words, 0).findViewById(R.id.word_pronounce).getVisibility());
        book.findViewById(R.id.title_right_text).performClick();
        idle();
        newest = item(words, 0);

        // Tapping its star unlikes "apple"; the book reloads with "fox" alone.
        newest.findViewById(R.id.word_collection).performClick();
        waitUntil("apple gone", () -> "fox".equals(((TextView) item(words, 0).findViewById(R.id.word_text)).getText().toString()));

        // With the last one gone, the book says it is empty.
        item(words, 0).findViewById(R.id.word_collection).performClick();
        waitUntil("empty book", () -> book.findViewById(R.id.img_network_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.vocabulary_empty_content),
                ((TextView) book.findViewById(R.id.text_network_error)).getText().toString());
    }

    /** Likes a word as the player's word dialog does. */
    static void like(String word) {
        boolean[] done = new boolean[1];
        Api.getVideoService().likeWord("101", "1011", 0L, word).enqueue(new BaseApiListener<Integer>() {
            @Override
            public void onApiSuccess(Integer data) {
                done[0] = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitUntil("liked " + word, () -> done[0]);
    }

    /** The screen started is one of the app's two sign-in screens. */
    static void assertSignIn(android.content.Intent next) {
        String name = next.getComponent().getClassName();
        org.junit.Assert.assertTrue(name, name.equals(PhoneNumberVerifyActivity.class.getName())
                || name.equals(com.lorvevia.ergedd.ui.phone.activity.ELoginActivity.class.getName()));
    }

    static android.content.Intent awaitNext() {
        android.content.Intent[] next = new android.content.Intent[1];
        waitUntil("next screen", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }
}
