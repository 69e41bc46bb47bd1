package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Lessons;
import com.lorvevia.ergedd.ui.phone.activity.ChildAbstractActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildCategoryActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Child home: started by preference, levels, locked and open lessons, a lesson's overview; its
 * all-categories button lists the albums.
 */
public class ChildHomeTest extends LearnHarness {

    @Test
    public void childModeStartShowsLevelsAndLessonsAndAnOpenLessonShowsItsOverview() throws Exception {
        agree();
        Preferences.getInstance(app()).setMainPageShowChildMode(true);
        Robolectric.buildActivity(launcherActivity()).setup();
        ChildMainActivity home = follow(ChildMainActivity.class);

        // First run: the level picker is open and the default level's lessons are listed.
        waitUntil("lessons", () -> home.childItemAdapter.getItemCount() > 0);
        assertEquals("启蒙级", home.levelText.getText().toString());
        assertEquals(View.VISIBLE, home.leveListLayout.getVisibility());
        assertEquals(3, home.levelAdapter.getItemCount());
        List<Lessons> lessons = home.childItemAdapter.getItems();
        assertEquals(4, lessons.size());
        assertEquals("Fox Says Hello", lessons.get(0).getTitle());
        assertFalse(lessons.get(0).getLocked());
        assertTrue(lessons.get(1).getLocked());

        // Picking another level saves it, closes the picker and lists that level's lessons.
        item(home.level_list, 1).performClick();
        assertEquals(View.GONE, home.leveListLayout.getVisibility());
        assertEquals("L2", Preferences.getInstance(app()).getGradeCode());
        waitUntil("L2 lessons", () -> home.childItemAdapter.getItemCount() == 2
                && "Good Night".equals(home.childItemAdapter.getItems().get(0).getTitle()));
        assertEquals("基础级", home.levelText.getText().toString());

        // A locked lesson only says why; an open one opens its overview.
        item(home.rcy_list, 1).performClick();
        assertNull(nextStarted());
        assertEquals("请先完成前一课程观看！", lastToast());
        item(home.rcy_list, 0).performClick();
        ChildAbstractActivity lesson = follow(ChildAbstractActivity.class);
        waitUntil("lesson overview", () -> lesson.courseDetail != null);
        assertEquals(View.VISIBLE, lesson.contentLayout.getVisibility());
        assertEquals("Good Night", lesson.videoTitle.getText().toString());
        assertEquals("night", lesson.coreWord.getText().toString());
        assertEquals(View.VISIBLE, lesson.readScore.getVisibility());
        assertEquals(View.VISIBLE, lesson.parctiseBtn.getVisibility());
        assertEquals(View.VISIBLE, lesson.aiBtn.getVisibility());
        assertEquals(View.GONE, lesson.playComplete.getVisibility());

        // Its entries need an account: signed out, a tap leads to signing in.
        lesson.findViewById(R.id.child_read_score).performClick();
        waitUntil("sign-in screen", () -> {
            android.content.Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(PhoneNumberVerifyActivity.class.getName())
                    || next != null && next.getComponent().getClassName().endsWith("ELoginActivity");
        });

        // All categories: the child's category screen lists the albums of the first options.
        home.findViewById(R.id.ll_all_category).performClick();
        ChildCategoryActivity categories = awaitStarted(ChildCategoryActivity.class);
        waitUntil("the albums", () -> categories.videoList.getAdapter().getItemCount() == 5);
        assertEquals("Little Fox Friends", ((TextView) item(categories.videoList, 0).findViewById(R.id.tv_video_name)).getText().toString());
    }
}
