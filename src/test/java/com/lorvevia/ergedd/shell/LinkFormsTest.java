package com.lorvevia.ergedd.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.CommonWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;

import org.junit.Test;

/** The other link forms the app opens: its web site's links reach their routes, other web links open the in-app web page, and a route this version lacks is met with a notice. */
public class LinkFormsTest extends AppHarness {

    @Test
    public void siteLinksRouteWebLinksOpenTheWebPageAndAnUnknownRouteIsMetWithANotice() {
        agree();
        UrlRouter.openUrl("https://www.app-site.example/home/audioAlbum?albumId=202");
        assertEquals(202, Login.awaitStarted(AudiosActivity.class).getIntExtra("albumId", 0));

        UrlRouter.openUrl("https://example.org/read?a=1&b=2");
        assertEquals("https://example.org/read?a=1&b=2", Login.awaitStarted(CommonWebActivity.class).getStringExtra("url"));

        int toasts = shadowOf(app()).getShownToasts().size();
        UrlRouter.openUrl("hlerge://hula.com/home/noSuchPage");
        waitUntil("the notice", () -> shadowOf(app()).getShownToasts().size() == toasts + 1);
        assertNull(nextStarted());
    }
}
