/*
 * Signs in and likes two subtitle lines through the video API. It then opens the dialogue book
 * from the main screen's profile tab and checks three things: the newest like comes first with its
 * album caption, tapping the older line starts the player at that video and time, and deleting in
 * edit mode leaves only the older line. awaitStartedIntent is shared with the other learning
 * tests, which use it to catch the activity that a tap starts.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.ui.phone.activity.DialogueBookActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.brironix.ergedd.api.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Dialogue book: the mine tab's entry lists the lines liked in videos; a line opens its video
 * at that line, and lines selected in edit mode are deleted.
 */
public class DialogueBookTest extends LearnHarness {

    @Test
    public void theMineTabsDialogueBookListsLikedLinesOpensOneAndDeletesTheSelected() throws Exception {
        agree();
        logIn("13800000028");
        likeLine(1011, 3, "Hello, fox! Nice to meet you.");
        likeLine(1012, 0, "Look! A red apple.");
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        idle();
        main.findViewById(R.id.rv_dialogue).performClick();
        DialogueBookActivity book = follow(DialogueBookActivity.class);
        RecyclerView lines = book.findViewById(R.id.dialogue_book_list);
        waitUntil("liked lines", () -> lines.getAdapter().getItemCount() == 2);
        // The red-apple line was liked last and leads the list, so the newest like comes first.
        View newest = item(lines, 0);
        assertEquals("Look! A red apple.", ((TextView) newest.findViewById(R.id.sentence_text)).getText().toString());
        assertEquals("From Little Fox Friends", ((TextView) newest.findViewById(R.id.album_text)).getText().toString());

        // A line opens its video at that line.
        item(lines, 1).performClick();
        Intent video = awaitStartedIntent("VideoPlayerActivityV5");
        assertEquals("1011", linkParameter(video, "videoId"));
        // start_at carries the 3 that was given when this line was liked.
        assertEquals("3", linkParameter(video, "start_at"));

        // Edit mode: select the newest line and delete it.
        book.findViewById(R.id.title_right_image).performClick();
        item(lines, 0).findViewById(R.id.sentence_select).performClick();
        book.findViewById(R.id.tv_delete).performClick();
        waitUntil("one line left", () -> lines.getAdapter().getItemCount() == 1
                && "Hello, fox! Nice to meet you.".equals(((TextView) item(lines, 0).findViewById(R.id.sentence_text)).getText().toString()));
    }

    /** Likes a subtitle line as the player's line list does. */
    static void likeLine(int videoId, long startAt, String sentence) {
        boolean[] done = new boolean[1];
        // Division binds before the string concatenation, so the first argument is videoId divided
        // by ten with integer division: 1011 and 1012 both send "101".
        Api.getVideoService().likeSentence(videoId / 10 + "", videoId + "", startAt, sentence).enqueue(new BaseApiListener<Integer>() {
            @Override
            public void onApiSuccess(Integer data) {
                done[0] = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // A failed like throws from the callback, and the flag stays unset.
                throw new AssertionError(error.getMessage());
            }
        });
        waitUntil("liked " + sentence, () -> done[0]);
    }

    static Intent awaitStartedIntent(String simpleName) {
        Intent[] next = new Intent[1];
        // The condition consumes every started intent it drains, so intents started before the
        // wanted one are dropped rather than kept for a later call.
        waitUntil(simpleName + " started", () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                // Matching on a dot plus the simple name rejects a class whose name merely ends
                // with the same letters.
                if (i.getComponent().getClassName().endsWith("." + simpleName)) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Holds the matching intent that the condition stored when it returned true.
        return next[0];
    }
}
