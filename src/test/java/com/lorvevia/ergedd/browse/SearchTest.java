package com.lorvevia.ergedd.browse;

import static org.junit.Assert.*;

import android.view.View;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SearchActivity;

import org.junit.Test;

public class SearchTest extends BrowseHarness {

    @Test
    public void explore() throws Exception {
        MainActivity main = startMain();
        waitUntil("home", () -> main.findViewById(R.id.search_layout) != null);
        main.findViewById(R.id.search_layout).performClick();
        SearchActivity s = follow(SearchActivity.class);
        s.etSearch.setText("fox");
        waitUntil("tips", () -> s.recommondList.getVisibility() == View.VISIBLE);
        System.out.println("TIPS " + s.recommondAdapter.getItems());
        s.findViewById(R.id.title_search).performClick();
        waitUntil("results", () -> s.albumList.getVisibility() == View.VISIBLE);
        System.out.println("RESULTS " + s.albumResultAdapter.getItems().size());
    }
}
