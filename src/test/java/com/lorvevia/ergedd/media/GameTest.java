package com.lorvevia.ergedd.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.GameTransitActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.fragment.GameWebFragment;
import com.lorvevia.ergedd.view.GameWebView;
import com.lorvevia.ergedd.view.dialog.GameExitDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;

/** A game link downloads the game from the server, unpacks it and plays it in its web fragment. */
public class GameTest extends MediaHarness {

    @Test
    public void gameLinkOpensTheGameWhosePageTheBridgeAnswers() throws Exception {
        agree();
        launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // With the server down and no copy on the device, the game screen gives up and closes.
        server.failNext("/api/v3/games/76", 500, "{\"code\":500,\"message\":\"down\",\"data\":null}");
        UrlRouter.openUrl("hlerge://app.example/home/gameTransitPage?id=76&orientation=portrait");
        GameTransitActivity broken = launch(GameTransitActivity.class, Login.awaitStarted(GameTransitActivity.class)).get();
        waitUntil("the game screen to close", broken::isFinishing);

        // The link the home tab's game row carries (config v3_games_data).
        UrlRouter.openUrl("hlerge://app.example/home/gameTransitPage?id=75&orientation=landscape");
        Intent opened = Login.awaitStarted(GameTransitActivity.class);
        GameTransitActivity game = launch(GameTransitActivity.class, opened).get();

        waitUntil("the game fragment", () -> game.getSupportFragmentManager().findFragmentById(R.id.fl_container) != null);
        GameWebFragment fragment = (GameWebFragment) game.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        idle();
        ViewGroup container = fragment.getView().findViewById(R.id.webview_container);
        GameWebView web = (GameWebView) container.getChildAt(0);
        ShadowWebView page = shadowOf(web);
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.contains("/index.html?td_channelid=cherry_"));
        // The page is the game unpacked from the server's archive.
        File index = new File(new URI(url.substring(0, url.indexOf('?'))));
        assertTrue(index.getPath(), index.isFile());

        // The page loads: the loading cover goes away and the bridge is installed.
        page.getWebChromeClient().onProgressChanged(web, 100);
        page.getWebViewClient().onPageFinished(web, url);
        idle();
        assertEquals(View.GONE, ((ViewGroup) game.findViewById(R.id.container)).getChildAt(0).getVisibility());

        // The page asks for its start data through the bridge's initGame handler.
        Object nativeSide = page.getJavascriptInterface("JsBridgeNative");
        Method send = nativeSide.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(nativeSide, "{\"handlerName\":\"initGame\",\"data\":\"\",\"callbackId\":\"js_1\"}");
        idle();
        String reply = page.getLastEvaluatedJavascript();
        String json = reply.substring(reply.indexOf('(') + 1, reply.lastIndexOf(')'));
        JSONObject message = new JSONObject(new JSONObject("{\"m\":" + json + "}").getString("m"));
        assertEquals("js_1", message.getString("responseId"));
        JSONObject init = new JSONObject(message.getString("responseData"));
        assertEquals("Android", init.getString("osName"));
        assertTrue(init.has("gameId"));

        // The page's close button asks before leaving; leaving closes the game.
        container.getChildAt(1).performClick();
        GameExitDialog exit = (GameExitDialog) ShadowDialog.getLatestDialog();
        exit.leftButton.performClick();
        idleFor(200);
        assertTrue(game.isFinishing());
    }
}
