package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalnotra.attribution.AttributionSdk;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;

import org.junit.Test;

/**
 * A link with a source opened after consent attributes the install again as a deep link
 * ("deeplink" boot way), and the channel the server gives it is handed to tracking.
 */
public class DeepLinkAttributionTest extends SdkHarness {

    @Test
    public void aLinkWithASourceIsAttributedAsADeepLink() throws Exception {
        agree();
        Uri link = Uri.parse("hlerge://hula.com/home/main?source=oppo_store&back_url=oppomarket%3A%2F%2Fback");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app().getPackageManager().resolveActivity(view, 0);
        launch(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), view);

        waitUntil("attribution", () -> AttributionSdk.getAttributionManger().isAttributeSuccess());
        assertEquals(1, AttributionSdk.getAttributionManger().getAttributeType());
        waitUntil("the channel handed to tracking", () -> beacon("102", "10202") != null);
        assertEquals("deeplink", beacon("102", "10202").get("l1"));

        Intent next = nextStarted();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(link, next.getData());
    }
}
