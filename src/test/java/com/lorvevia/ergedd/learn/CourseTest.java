/*
 * Covers three course paths against the test server. First, a course page closed while it is being
 * created must not show its common error toast when its steps arrive later. Second, the course
 * album link lists three courses. The free one plays its cartoon to the completion dialog and
 * moves on to the game step. Its report lights three cartoon stars and none for sentences. Third,
 * after the course page is torn down, the album marks that course to continue. The VIP course then
 * opens behind a mask, and the mask's button starts the VIP page for album 1.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.CourseActivity;
import com.lorvevia.ergedd.ui.phone.activity.CourseAlbumActivity;
import com.lorvevia.ergedd.ui.phone.fragment.CourseGameFragment;
import com.lorvevia.ergedd.ui.phone.fragment.CourseReportFragment;
import com.lorvevia.ergedd.ui.phone.fragment.CourseVideoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Courses: the album link lists the album's courses from the server; a course shows its four
 * steps, a watched cartoon scores in the report, and a VIP course stays masked for a non-VIP.
 */
public class CourseTest extends LearnHarness {

    @Test
    public void aCourseFromTheAlbumPlaysItsStepsTheReportScoresTheCartoonAndAVipCourseIsMasked() throws Exception {
        agree();
        // A course closed at once: the steps the server sends then reach a closed page, which
        // shows no error.
        Intent open = new Intent(app(), CourseActivity.class).putExtra("intent_course_id", "501").putExtra("intent_course_name", "Letter A");
        // Only create runs, so the request for course 501 goes out, but the page is closed and
        // destroyed before it is ever shown.
        ActivityController<CourseActivity> closed = Robolectric.buildActivity(CourseActivity.class, open).create();
        closed.get().findViewById(R.id.close_layout).performClick();
        closed.destroy();
        // Fifty rounds of idling with 20 ms sleeps give the pending reply at least a second of
        // real time to arrive and reach the destroyed page.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotEquals(app().getString(R.string.course_page_common_error_msg), lastToast());

        UrlRouter.openUrl("hlerge://app.example/home/courseAlbumPage?id=1");
        // The album and course pages run through their controllers, so the test can pause, resume
        // and destroy them by hand.
        ActivityController<CourseAlbumActivity> albumPage = launch(CourseAlbumActivity.class, DialogueBookTest.awaitStartedIntent("CourseAlbumActivity"));
        CourseAlbumActivity album = albumPage.get();
        waitUntil("the album's courses", () -> album.adapter.getItemCount() == 3);
        assertEquals("Phonics Fun", album.titleView.getText().toString());
        View free = item(album.recyclerView, 1);
        assertEquals("Letter A", ((TextView) free.findViewById(R.id.itemcoursealbumitem_name)).getText().toString());
        free.findViewById(R.id.itemcoursealbumitem_main_lay).performClick();
        // Pausing the album matches its being covered by the course page, so its later resume is a
        // real return.
        albumPage.pause();
        ActivityController<CourseActivity> coursePage = launch(CourseActivity.class, DialogueBookTest.awaitStartedIntent("CourseActivity"));
        CourseActivity course = coursePage.get();
        waitUntil("the course's steps", () -> course.courses != null);
        assertEquals(View.GONE, course.findViewById(R.id.fruit_to_vip_container).getVisibility());

        course.findViewById(R.id.courseloading_step1_img).performClick();
        idle();
        CourseVideoFragment video = (CourseVideoFragment) step(course);
        // No microphone is passed; the cartoon step counts as ended once the completion dialog is
        // showing.
        drive("the cartoon to end", null, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.coursecomplete_next).performClick();
        idle();
        // Tapping next must remove the video fragment, whether it is already gone or still being
        // removed.
        assertTrue(video.isRemoving() || !video.isAdded());
        assertTrue(step(course) instanceof CourseGameFragment);

        course.findViewById(R.id.courseloading_step5_img).performClick();
        idle();
        CourseReportFragment report = (CourseReportFragment) step(course);
        // litStars compares drawable resources, so these counts are the filled star icons: three
        // for the watched cartoon and none for the sentence step that was never taken.
        assertEquals(3, litStars(report.requireView().findViewById(R.id.coursereport_cartoontime)));
        assertEquals(0, litStars(report.requireView().findViewById(R.id.coursereport_sentence)));

        // Back on the album, the course just taken leads the list; the VIP course stays masked
        // for a non-VIP and the mask offers VIP.
        // The course is left at once, before the step marker starts bobbing half a second after
        // the tap.
        course.finish();
        // The course controller goes through pause, stop and destroy, followed by a second of
        // idling, so the course's lifecycle callbacks finish before the album resumes.
        coursePage.pause().stop().destroy();
        idleFor(1000);
        albumPage.resume();
        assertEquals(View.VISIBLE, item(album.recyclerView, 1).findViewById(R.id.itemcoursealbumitem_continue_lay).getVisibility());
        View vip = item(album.recyclerView, 3);
        assertEquals("Letter B", ((TextView) vip.findViewById(R.id.itemcoursealbumitem_name)).getText().toString());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.iv_vip_sign).getVisibility());
        vip.findViewById(R.id.itemcoursealbumitem_main_lay).performClick();
        CourseActivity locked = follow(CourseActivity.class);
        waitUntil("the VIP course's steps", () -> locked.courses != null);
        View mask = locked.findViewById(R.id.fruit_to_vip_container);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.findViewById(R.id.tv_fruit_to_vip_btn).performClick();
        assertEquals("1", DialogueBookTest.awaitStartedIntent("VipWebActivity").getStringExtra("PARAM_ALBUM_ID"));
    }

    /**
     * Returns the fragment currently in the course container, which is the step being shown.
     */
    private static androidx.fragment.app.Fragment step(CourseActivity course) {
        return course.getSupportFragmentManager().findFragmentById(R.id.course_container);
    }

    /** Stars a score view lights. */
    private static int litStars(View score) {
        int lit = 0;
        for (int id : new int[] {R.id.viewscore_first, R.id.viewscore_second, R.id.viewscore_third}) {
            ImageView star = score.findViewById(id);
            // Robolectric's shadow records which resource a drawable was built from. A star counts
            // as lit only when it came from the selected star drawable, so the result runs from 0
            // to 3.
            if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.ic_course_score_select) {
                lit++;
            }
        }
        return lit;
    }
}
