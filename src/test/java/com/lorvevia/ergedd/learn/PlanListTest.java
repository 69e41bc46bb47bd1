/*
 * Opens the plan list by its route and waits for the two sheet categories to arrive. It checks the
 * first category's title and that category's two nested sheets, then clicks the second sheet and
 * expects the detail screen to be started with extras. The harness's awaitStarted and follow start
 * the screens the app asks for, and item lays rows out so their nested views can be found.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity;
import com.lorvevia.ergedd.ui.phone.activity.GradeActivity;
import com.lorvevia.ergedd.ui.phone.activity.PathListActivity;

import org.junit.Test;

/** Growth plan: the plan list (reached by its link) shows each category's sheets; a sheet opens its detail. */
public class PlanListTest extends LearnHarness {

    @Test
    public void thePlanListShowsEachCategorysSheetsAndASheetOpensItsDetail() throws Exception {
        agree();
        UrlRouter.openUrl("hlerge://app.example/home/plan");
        PathListActivity list = awaitStarted(PathListActivity.class);
        RecyclerView categories = list.findViewById(R.id.path_list);
        // The categories come back asynchronously, so the test polls until there are two instead
        // of asserting once.
        waitUntil("sheet categories", () -> categories.getAdapter().getItemCount() == 2);
        View first = item(categories, 0);
        assertEquals("启蒙计划", ((TextView) first.findViewById(R.id.path_title)).getText().toString());
        RecyclerView sheets = first.findViewById(R.id.rcy_path);
        assertEquals(2, sheets.getAdapter().getItemCount());
        item(sheets, 1).performClick();
        BabyLevelDetailActivity detail = follow(BabyLevelDetailActivity.class);
        assertTrue(detail.getIntent().getExtras() != null);
    }
}
