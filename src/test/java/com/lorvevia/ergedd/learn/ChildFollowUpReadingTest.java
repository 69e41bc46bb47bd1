package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.ChildAbstractActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildFollowUpReadingActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildReadCompleteActivity;
import com.lorvevia.ergedd.view.record.AudioRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Child follow-up reading: a lesson's word cards are read aloud (after the word plays and the
 * countdown, recording starts by itself), scored with stars, and completing marks the lesson's
 * reading done.
 */
public class ChildFollowUpReadingTest extends LearnHarness {

    @Test
    public void aLessonsWordIsReadAloudScoredAndCompletingMarksTheLessonsReadingDone() throws Exception {
        agree();
        logIn("13800000031");
        Preferences.getInstance(app()).setMainPageShowChildMode(true);
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildMainActivity home = follow(ChildMainActivity.class);
        waitUntil("lessons", () -> home.childItemAdapter.getItemCount() > 0);
        item(home.rcy_list, 0).performClick();
        ChildAbstractActivity lesson = follow(ChildAbstractActivity.class);
        waitUntil("lesson overview", () -> lesson.courseDetail != null);
        assertEquals(View.GONE, lesson.readScoreComplete.getVisibility());

        lesson.findViewById(R.id.child_read_score).performClick();
        ChildFollowUpReadingActivity reading = follow(ChildFollowUpReadingActivity.class);
        waitUntil("card", () -> "fox".equals(reading.readWord.getText().toString()));
        assertEquals(View.VISIBLE, reading.completeBtn.getVisibility());

        // The word plays, the countdown runs out, the child says "fox": three stars.
        Microphone mic = microphone(0.65);
        LottieAnimationView third = reading.star3;
        drive("three stars", mic, () -> mic.takes() == 1 && third.getVisibility() == View.VISIBLE && !third.isAnimating() && third.getProgress() > 0.9f);
        assertEquals(3, reading.currentCard.getStar());

        // Completing shows the cards read, and closing it marks the lesson's reading done.
        reading.completeBtn.performClick();
        ChildReadCompleteActivity done = follow(ChildReadCompleteActivity.class);
        assertEquals(1, done.adapter.getItemCount());
        assertEquals("fox", ((TextView) item(done.word_list, 0).findViewById(R.id.item_child_word_text)).getText().toString());
        done.completeBtn.performClick();
        waitUntil("reading marked done", () -> lesson.readScoreComplete.getVisibility() == View.VISIBLE);
        waitUntil("reading screen closed", reading::isFinishing);

        // Reading again starts from the stars the server kept.
        lesson.findViewById(R.id.child_read_score).performClick();
        ChildFollowUpReadingActivity again = follow(ChildFollowUpReadingActivity.class);
        waitUntil("kept stars", () -> again.star3.getVisibility() == View.VISIBLE);

        // Leaving during the countdown records nothing in the background; back again, the
        // countdown runs anew and the recording starts.
        drive("countdown", null, () -> again.autoLayout.getVisibility() == View.VISIBLE);
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(again);
        idleFor(5000);
        assertFalse(AudioRecorder.getInstance().recording);
        system.callActivityOnResume(again);
        drive("recording after the countdown", mic, () -> mic.takes() == 2);
    }
}
