package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.FunLearnActivity;
import com.lorvevia.ergedd.ui.phone.activity.FunLearnAlbumActivity;
import com.lorvevia.ergedd.ui.phone.fragment.FunLearnQuizFragment;
import com.lorvevia.ergedd.ui.phone.fragment.FunLearnReviewFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fun-learn: the album link lists its lessons from the server; a lesson's quiz step moves on
 * only when the picture of the word is picked, the last right answer leads to the review, and back
 * in a step asks before leaving.
 */
public class FunLearnTest extends LearnHarness {

    @Test
    public void aLessonsQuizMovesOnOnlyOnTheRightPictureThenReviews() {
        agree();
        UrlRouter.openUrl("hlerge://app.example/home/funLearnAlbumPage?id=2");
        FunLearnAlbumActivity album = awaitStarted(FunLearnAlbumActivity.class);
        waitUntil("the album's lessons", () -> album.adapter.getItemCount() == 3);
        View lesson = item(album.albumRecycler, 1);
        assertEquals("Animals", ((TextView) lesson.findViewById(R.id.itemfunlearnalbumitem_name)).getText().toString());
        lesson.findViewById(R.id.itemfunlearnalbumitem_main_lay).performClick();
        FunLearnActivity fun = follow(FunLearnActivity.class);
        waitUntil("the lesson's steps", () -> fun.itemList != null);
        assertEquals(View.GONE, fun.findViewById(R.id.fruit_to_vip_container).getVisibility());

        RecyclerView map = fun.findViewById(R.id.funlearnmap_recycler);
        item(map, 2).findViewById(R.id.funlearnmap_step_img).performClick();
        idle();
        FunLearnQuizFragment quiz = (FunLearnQuizFragment) step(fun);
        drive("the quiz after its intro", null, () -> quiz.adapter != null);
        RecyclerView questions = quiz.requireView().findViewById(R.id.funlearnquiz_recycler);

        // "fox": the fox is on the left. The moon is wrong and changes nothing.
        View first = item(questions, 0);
        first.findViewById(R.id.item_funlearnquiz_right_lay).performClick();
        idleFor(1500);
        assertEquals(View.GONE, first.findViewById(R.id.item_funlearnquiz_left_result).getVisibility());
        assertEquals(0, quiz.currentPosition);
        first.findViewById(R.id.item_funlearnquiz_left_lay).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_funlearnquiz_left_result).getVisibility());
        drive("the next question", null, () -> quiz.adapter.selectedPosition == 1);

        // "moon": on the right; the last right answer ends the quiz.
        item(questions, 1).findViewById(R.id.item_funlearnquiz_right_lay).performClick();
        drive("the review step", null, () -> step(fun) instanceof FunLearnReviewFragment);
        assertTrue(quiz.isRemoving() || !quiz.isAdded());

        // Back in a step asks before leaving it; the lesson stays open.
        View review = step(fun).requireView();
        drive("the review after its intro", null, () -> review.findViewById(R.id.funlearnreview_introduce).getVisibility() != View.VISIBLE);
        fun.onBackPressed();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(fun.isFinishing());
    }

    private static Fragment step(FunLearnActivity fun) {
        return fun.getSupportFragmentManager().findFragmentById(R.id.funlearn_container);
    }
}
