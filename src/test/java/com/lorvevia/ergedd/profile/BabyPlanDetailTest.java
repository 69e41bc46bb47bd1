/*
 * Follows the plan route from the plan list into one plan's detail. The test waits for the plan's
 * parts and checks that the first part shows its album list and a child-mode button. Tapping that
 * button should start ChildModeActivity with the data-list source and one entry for each album
 * shown. The row helper makes sure each item is laid out before the test reaches into its views.
 */
package com.lorvevia.ergedd.profile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.account.AccountHarness;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity;
import com.lorvevia.ergedd.ui.phone.activity.PathListActivity;

import org.junit.Test;

import java.util.List;

/** Plan detail: a plan's parts are listed, and its album list (template 2) is offered in child mode. */
public class BabyPlanDetailTest extends AccountHarness {

    @Test
    public void aPlansDetailShowsItsPartsAndOffersItsAlbumsInChildMode() throws Exception {
        startMain();
        UrlRouter.openUrl("hlerge://app.example/home/plan");
        PathListActivity plans = launch(PathListActivity.class, Login.awaitStarted(PathListActivity.class)).get();
        RecyclerView categories = plans.findViewById(R.id.path_list);
        waitUntil("the plans", () -> categories.getAdapter().getItemCount() > 0);
        // Each category row holds a nested list of plan sheets, and the test clicks the first
        // sheet of the first category.
        RecyclerView sheets = row(categories, 0).findViewById(R.id.rcy_path);
        row(sheets, 0).performClick();

        BabyLevelDetailActivity detail = launch(BabyLevelDetailActivity.class, Login.awaitStarted(BabyLevelDetailActivity.class)).get();
        RecyclerView parts = detail.findViewById(R.id.rcy_baby_detail);
        waitUntil("the plan's parts", () -> parts.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.scroll_view).getVisibility());
        View albums = row(parts, 0);
        assertEquals(View.VISIBLE, albums.findViewById(R.id.rcy_detail_album).getVisibility());
        View childMode = albums.findViewById(R.id.tv_detail_child_mode);
        assertEquals(View.VISIBLE, childMode.getVisibility());
        childMode.performClick();
        Intent child = Login.awaitStarted(ChildModeActivity.class);
        // getIntExtra falls back to 0 when the extra is absent, so a child-mode start without a
        // source fails this check.
        assertEquals(ChildModeActivity.UNLOCK_SOURCE_DATA_LIST, child.getIntExtra("source", 0));
        // The child-mode screen must receive exactly as many entries in dataList as the album list
        // shows, no more and no fewer.
        assertEquals(((RecyclerView) albums.findViewById(R.id.rcy_detail_album)).getAdapter().getItemCount(),
                ((List<?>) child.getSerializableExtra("dataList")).size());
    }

    /**
     * Scrolls first so the item gets laid out, and idles so that layout pass runs.
     * findViewByPosition returns null for any position that is still not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }
}
