package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.FollowUpReadingActivity;
import com.lorvevia.ergedd.ui.phone.activity.FollowUpReadingListActivity;
import com.lorvevia.ergedd.ui.phone.activity.FollowUpReadingResultActivity;
import com.lorvevia.ergedd.ui.phone.activity.FollowUpReadingVoiceActivity;
import com.lorvevia.ergedd.ui.phone.adapter.WordAdapter;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityRead;

import org.junit.Test;

/**
 * Follow-up reading: the home icon's link lists the topics; a topic plays its key words, then
 * its video, then asks each question, records the child's answer, has it scored and shows the
 * session's result.
 */
public class FollowUpReadingTest extends LearnHarness {

    @Test
    public void aTopicPlaysItsWordsAndVideoThenEachAnswerIsRecordedAndScoredAndTheSessionResultShown() throws Exception {
        agree();
        UrlRouter.openUrl("hlerge://app.example/home/followUpReadingList");
        FollowUpReadingListActivity list = awaitStarted(FollowUpReadingListActivity.class);
        RecyclerView topics = list.findViewById(R.id.course_list);
        waitUntil("topics", () -> topics.getAdapter().getItemCount() == 2);

        item(topics, 0).performClick();
        FollowUpReadingActivity words = follow(FollowUpReadingActivity.class);
        RecyclerView keywords = words.findViewById(R.id.word_list);
        waitUntil("key words", () -> keywords.getAdapter() != null && keywords.getAdapter().getItemCount() == 3);

        // The intro and each word play through, then the topic's video.
        Microphone mic = microphone(1.5);
        drive(VideoPlayerActivityRead.class, mic);
        FollowUpReadingVoiceActivity voice = drive(FollowUpReadingVoiceActivity.class, mic);
        TextView sentence = voice.findViewById(R.id.read_voice_sentence);
        waitUntil("first question", () -> "hello".equals(sentence.getText().toString()));

        // Each question: its audio, then the recording, which is played back, uploaded and scored.
        FollowUpReadingResultActivity result = drive(FollowUpReadingResultActivity.class, mic);
        assertEquals(3, mic.takes());
        TextView title = result.findViewById(R.id.read_result_title);
        waitUntil("session result", () -> title.getText().length() > 0);
        assertEquals("Fox Says Hello", title.getText().toString());
        assertEquals("3次", ((TextView) result.findViewById(R.id.read_result_talk_count)).getText().toString());
        assertEquals("hello, fox, friend", ((TextView) result.findViewById(R.id.read_result_key_word)).getText().toString());
        assertEquals(View.VISIBLE, result.findViewById(R.id.read_result_start_layout).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.read_result_start2).getVisibility());

        // Left as the first word has played, the page plays no more words until it is back;
        // skipping them then opens the video once, though the words go on.
        item(topics, 0).performClick();
        FollowUpReadingActivity again = follow(FollowUpReadingActivity.class);
        RecyclerView againWords = again.findViewById(R.id.word_list);
        waitUntil("key words again", () -> againWords.getAdapter() != null && againWords.getAdapter().getItemCount() == 3);
        WordAdapter highlight = (WordAdapter) againWords.getAdapter();
        drive("the first word", null, () -> highlight.selectedPosition == 0);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(again);
        long back = SystemClock.uptimeMillis() + 3000;
        drive("3 s away", null, () -> SystemClock.uptimeMillis() > back);
        assertEquals(0, highlight.selectedPosition);
        system.callActivityOnResume(again);
        drive("the next word", null, () -> highlight.selectedPosition == 1);
        again.findViewById(R.id.title_right_image).performClick();
        int[] videos = {0};
        long later = SystemClock.uptimeMillis() + 60000;
        drive("a minute on", null, () -> {
            for (Intent next; (next = nextStarted()) != null; ) {
                videos[0] += VideoPlayerActivityRead.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
            }
            return SystemClock.uptimeMillis() > later;
        });
        assertEquals(1, videos[0]);
    }
}
