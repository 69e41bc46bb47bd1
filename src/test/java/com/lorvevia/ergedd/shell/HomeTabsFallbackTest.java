package com.lorvevia.ergedd.shell;

import android.content.Intent;
import android.view.View;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Test;

/** When the home tabs can't be fetched the home tab falls back to the tabs kept from the last fetch, or shows the network error when none were kept. */
public class HomeTabsFallbackTest extends AppHarness {

    private static final String TABS = "/api/v4/tabs";

    @Test
    public void aFailedFetchShowsTheKeptTabsOrTheNetworkError() throws Exception {
        agree();
        server.failNext(TABS, 502, "<html>Bad Gateway</html>");
        View home = startHome();
        waitUntil("the network error", () -> home.findViewById(R.id.img_network_error_layout).isShown());

        View fetched = startHome();
        waitUntil("the fetched tabs", () -> fetched.findViewById(R.id.content_layout).isShown());

        server.failNext(TABS, 502, "<html>Bad Gateway</html>");
        View kept = startHome();
        waitUntil("the third fetch", () -> server.requests().stream().filter(("GET " + TABS)::equals).count() == 3);
        waitUntil("the kept tabs", () -> kept.findViewById(R.id.content_layout).isShown());
    }

    private static View startHome() {
        return launch(MainActivity.class, new Intent(app(), MainActivity.class)).get().collectionFragment.getView();
    }
}
