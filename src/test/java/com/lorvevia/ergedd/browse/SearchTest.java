package com.lorvevia.ergedd.browse;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SearchActivity;

import org.junit.Test;

/** Home's search box opens the search screen: typed text brings tips, the search button albums, and the query is kept as history; offline, a search shows the network error. */
public class SearchTest extends BrowseHarness {

    @Test
    public void typedTextGivesTipsAndResultsAndIsKeptAsHistory() throws Exception {
        MainActivity main = startMain();
        waitUntil("home", () -> main.findViewById(R.id.search_layout) != null);
        main.findViewById(R.id.search_layout).performClick();
        SearchActivity s = follow(SearchActivity.class);
        s.etSearch.setText("fox");
        waitUntil("tips", () -> s.recommondList.getVisibility() == View.VISIBLE);
        assertTrue(s.recommondAdapter.getItems().contains("Fox Says Hello"));

        s.searchLayout.performClick();
        waitUntil("results", () -> s.albumList.getVisibility() == View.VISIBLE);
        assertEquals("Little Fox Friends", ((Album) s.albumResultAdapter.getItems().get(0)).getName());
        assertEquals("fox--", Preferences.getInstance(app()).getLocalSearchHistory());

        s.onBackPressed();
        assertEquals(View.VISIBLE, s.historySearchLayout.getVisibility());
        assertEquals(1, s.historyRecord.getChildCount());

        // Offline, a search shows the network error instead of asking the server.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        s.historyRecord.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, s.mErrorView.getVisibility());
        assertEquals(View.GONE, s.albumList.getVisibility());
    }
}
