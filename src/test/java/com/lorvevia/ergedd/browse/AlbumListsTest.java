/*
 * Opens album lists four ways from a started main screen and checks that each shows the server's
 * albums: a home section title, the first category icon with its filter list, a tag link, and a
 * child-category link routed through UrlRouter. The filter screen's counts follow the data: five
 * albums in all, one for L2, and none for L2 with 儿歌. With none, the empty notice replaces the
 * list while the filters stay.
 */
package com.lorvevia.ergedd.browse;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.CategoryActivity;
import com.lorvevia.ergedd.ui.phone.activity.CategoryAlbumActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildCategoryActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity;

import org.junit.Test;

/**
 * Albums by category (a home section's title), by filter (the home "分类" icon, and the child
 * mode's category link) and by tag (a tag's link), each list from the server.
 */
public class AlbumListsTest extends BrowseHarness {

    @Test
    public void categoryFilterAndTagScreensListTheirAlbums() throws Exception {
        MainActivity main = startMain();
        View home = main.getWindow().getDecorView();
        waitUntil("home sections", () -> shownText(home, "Animal Stories") != null);
        // Drains every start recorded so far, so the waits below cannot pick up an earlier screen.
        while (nextStarted() != null) {
        }
        tap(home, "Animal Stories");
        VideoAlbumActivity category = awaitStarted(VideoAlbumActivity.class);
        View categoryScreen = category.getWindow().getDecorView();
        waitUntil("the category's albums", () -> shownText(categoryScreen, "Color Town") != null);
        assertNotNull(shownText(categoryScreen, "Little Fox Friends"));
        // Hello Day is the L2 album found later, so its absence here shows the list holds only
        // this section's albums.
        assertNull(shownText(categoryScreen, "Hello Day"));

        RecyclerView icons = main.findViewById(R.id.rcyCategory);
        icons.getChildAt(0).performClick();
        CategoryActivity filter = awaitStarted(CategoryActivity.class);
        // Five is the count with no filter picked.
        waitUntil("all albums", () -> filter.videoList.getAdapter().getItemCount() == 5);
        // Filters are picked by their shown text in categoryList; each pick reloads videoList,
        // hence the waits on its item count.
        tap(filter.categoryList, "L2");
        waitUntil("the L2 albums", () -> filter.videoList.getAdapter().getItemCount() == 1);
        assertNotNull(shownText(filter.videoList, "Hello Day"));
        // No L2 songs: the empty notice shows under the filters, which stay to pick again.
        tap(filter.categoryList, "儿歌");
        waitUntil("the empty notice", () -> filter.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, filter.videoList.getVisibility());
        assertEquals(View.VISIBLE, filter.categoryList.getVisibility());

        // The tag screen is opened by routing a link, as a tapped tag link would.
        UrlRouter.openUrl("hlerge://app.example/home/tag?id=1");
        CategoryAlbumActivity tag = awaitStarted(CategoryAlbumActivity.class);
        View tagScreen = tag.getWindow().getDecorView();
        waitUntil("the tag's albums", () -> shownText(tagScreen, "Morning Songs") != null);
        assertNotNull(shownText(tagScreen, "Little Fox Friends"));

        UrlRouter.openUrl("kidsapp://router.example/home/childCategory");
        ChildCategoryActivity child = awaitStarted(ChildCategoryActivity.class);
        // The child category screen lists all five albums, as the unfiltered filter screen did.
        waitUntil("the child's albums", () -> child.videoList.getAdapter().getItemCount() == 5);
    }
}
