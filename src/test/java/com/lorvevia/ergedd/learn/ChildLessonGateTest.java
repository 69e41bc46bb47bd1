/*
 * Checks how lessons unlock in child mode for a signed-in account at level L1. The home is
 * reopened through the launcher each time so it reloads the lesson states from the server. The
 * child plays the first lesson's video until it ends in the player. The second lesson's completion
 * is reported directly through the growth plan API, using a callback and a flag that waitUntil
 * polls. The third lesson is then open, current and marked VIP, and playing it starts the
 * membership page.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Lessons;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildAbstractActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.brironix.ergedd.api.Api;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Lesson gates: a lesson opens once the one before it has been watched to its end in the
 * player, and a member's lesson sends a child without membership to the membership page.
 */
public class ChildLessonGateTest extends LearnHarness {

    @Test
    public void watchingALessonUnlocksTheNextAndAMembersLessonAsksForMembership() throws Exception {
        agree();
        logIn("13800000124");
        Preferences.getInstance(app()).setMainPageShowChildMode(true);
        // The grade is fixed to L1 so the home lists that level's four lessons.
        Preferences.getInstance(app()).setGradeCode("L1");
        ChildMainActivity first = openHome();
        List<Lessons> before = first.childItemAdapter.getItems();
        assertFalse(before.get(0).getLocked());
        assertTrue(before.get(1).getLocked());
        // At the start only the first lesson is open, and it is the current one.
        assertTrue(before.get(0).isCurrent());

        // The child watches the first lesson's video to its end.
        item(first.rcy_list, 0).performClick();
        ChildAbstractActivity firstLesson = follow(ChildAbstractActivity.class);
        waitUntil("lesson overview", () -> firstLesson.courseDetail != null);
        firstLesson.findViewById(R.id.child_play_video).performClick();
        follow(VideoPlayerActivityV5.class);
        // The 15 second limit is longer than the video's ten seconds. drive() pumps the app
        // without a microphone until uptime passes the limit.
        long end = SystemClock.uptimeMillis() + 15_000;
        drive("the video's ten seconds", null, () -> SystemClock.uptimeMillis() >= end);

        // With the second lesson reported too, the next visit opens the member's lesson.
        watched(302);
        // The launcher is run again so the home fetches the updated lesson states.
        ChildMainActivity home = openHome();
        List<Lessons> after = home.childItemAdapter.getItems();
        // Lessons two and three are now open and lesson four is still locked. The third lesson is
        // current and VIP.
        assertFalse(after.get(1).getLocked());
        assertFalse(after.get(2).getLocked());
        assertTrue(after.get(3).getLocked());
        assertTrue(after.get(2).isCurrent());
        assertTrue(after.get(2).is_vip());

        item(home.rcy_list, 2).performClick();
        ChildAbstractActivity lesson = follow(ChildAbstractActivity.class);
        waitUntil("lesson overview", () -> lesson.courseDetail != null);
        assertEquals("Red and Blue", lesson.videoTitle.getText().toString());
        lesson.findViewById(R.id.child_play_video).performClick();
        // The member's lesson sends this account to the membership page, matched by the started
        // activity's simple class name.
        DialogueBookTest.awaitStartedIntent(VipWebActivity.class.getSimpleName());
    }

    private static ChildMainActivity openHome() throws Exception {
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildMainActivity home = follow(ChildMainActivity.class);
        // The wait is for exactly four lessons, so every assertion by index has its row.
        waitUntil("lessons", () -> home.childItemAdapter.getItemCount() == 4);
        return home;
    }

    /** Reports a lesson's video watched, as the player does when its study task ends. */
    private static void watched(int lessonId) {
        // A one-element array lets the callback set a flag that the polling lambda can read, since
        // captured locals must be effectively final.
        boolean[] done = new boolean[1];
        Api.getGrowthPlanService().finishStudyUnitLesson(lessonId, Boolean.TRUE, null, null, null).enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void data) {
                done[0] = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // A failed report raises an assertion error carrying the server's message.
                throw new AssertionError(error.getMessage());
            }
        });
        // The call is asynchronous, so the test polls until the success callback has run.
        waitUntil("lesson " + lessonId + " reported", () -> done[0]);
    }
}
