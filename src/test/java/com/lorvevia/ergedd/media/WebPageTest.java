package com.lorvevia.ergedd.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.BaseWebActivity;
import com.lorvevia.ergedd.ui.phone.CommonWebActivity;
import com.lorvevia.ergedd.ui.phone.PlanGameWebActivity;

import org.json.JSONObject;
import org.junit.Test;

/** A web link opens the app's web page, whose bridge tells the page who is using the app; a timed game page closes when its game ends. */
public class WebPageTest extends MediaHarness {

    @Test
    public void webLinkOpensThePageTheBridgeAnswersWithTheUserAndAQuietPageTimesOut() throws Exception {
        agree();
        User user = Login.bySms("13800000231");
        // A page that asks to be closed after 3 s unless it talks to the app.
        String url = AppConfig.helpUrl + "&_timeout=3";
        UrlRouter.openUrl(url);
        CommonWebActivity page = launch(CommonWebActivity.class, Login.awaitStarted(CommonWebActivity.class)).get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());

        // The page asks the app (its "native" interface) for the user and the device.
        BaseWebActivity bridge = (BaseWebActivity) shadowOf(page.webView).getJavascriptInterface("native");
        bridge.initUserInfoAndHardware();
        JSONObject info = onInitSuccess(shadowOf(page.webView).getLastEvaluatedJavascript());
        assertEquals(1, info.getJSONObject("user").getInt("isLogined"));
        assertEquals(user.id, info.getJSONObject("user").get("userId").toString());
        assertEquals("android", info.getJSONObject("app").getString("platform"));

        UrlRouter.openUrl(url);
        CommonWebActivity quiet = launch(CommonWebActivity.class, Login.awaitStarted(CommonWebActivity.class)).get();
        idleFor(3000);
        assertTrue(quiet.isFinishing());
        assertFalse(page.isFinishing());

        // A link opened with a title, as the settings screen opens its privacy policy row.
        String title = app().getString(R.string.privacy_protocol);
        UrlRouter.openUrlWithTitle(AppConfig.privacyPolicyUrl, title);
        CommonWebActivity titled = launch(CommonWebActivity.class, Login.awaitStarted(CommonWebActivity.class)).get();
        assertEquals(title, ((TextView) titled.findViewById(R.id.title_text)).getText().toString());

        // A game page opens a web link by its plain URL, as GameWebView's nativeJumpRoute does.
        CommonWebActivity.start(app(), AppConfig.helpUrl, title);
        CommonWebActivity jumped = launch(CommonWebActivity.class, Login.awaitStarted(CommonWebActivity.class)).get();
        assertEquals(AppConfig.helpUrl, shadowOf(jumped.webView).getLastLoadedUrl());
    }

    @Test
    public void timedGamePageClosesWhenThePageSaysTheGameIsOver() {
        agree();
        // As the follow-read player opens a lesson's game page.
        String url = server.baseUrl() + "/files/games/75/index.html";
        PlanGameWebActivity.launch(app(), url, false);
        PlanGameWebActivity game = launch(PlanGameWebActivity.class, nextStarted()).get();
        assertEquals(url, shadowOf(game.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, game.findViewById(R.id.game_progress_layout).getVisibility());

        BaseWebActivity bridge = (BaseWebActivity) shadowOf(game.webView).getJavascriptInterface("native");
        bridge.gameFinish();
        assertTrue(game.isFinishing());

        // A lesson's game link that is an app link is routed, not loaded as a web page.
        PlanGameWebActivity.launch(app(), "hlerge://app.example/home/grade", false);
        PlanGameWebActivity linked = launch(PlanGameWebActivity.class, nextStarted()).get();
        assertTrue(linked.isFinishing());
    }

    /** The JSON the app hands the page's onInitSuccess, which it passes as a JavaScript string. */
    private static JSONObject onInitSuccess(String script) throws Exception {
        String prefix = "javascript:onInitSuccess(";
        assertTrue(script, script.startsWith(prefix));
        String literal = script.substring(prefix.length(), script.length() - 1);
        return new JSONObject(new JSONObject("{\"s\":" + literal + "}").getString("s"));
    }
}
