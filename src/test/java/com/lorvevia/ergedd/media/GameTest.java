package com.lorvevia.ergedd.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.GameTransitActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.fragment.GameWebFragment;
import com.lorvevia.ergedd.view.GameWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;

/** J35: a game link downloads the game from the server, unpacks it and plays it in its web fragment. */
public class GameTest extends MediaHarness {

    @Test
    public void gameLinkOpensTheGameWhosePageTheBridgeAnswers() throws Exception {
        agree();
        launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // The link the home tab's game row carries (config v3_games_data).
        UrlRouter.openUrl("hlerge://app.example/home/gameTransitPage?id=75&orientation=landscape");
        Intent opened = Login.awaitStarted(GameTransitActivity.class);
        GameTransitActivity game = launch(GameTransitActivity.class, opened).get();

        waitUntil("the game fragment", () -> game.getSupportFragmentManager().findFragmentById(R.id.fl_container) != null);
        GameWebFragment fragment = (GameWebFragment) game.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        idle();
        GameWebView web = findGameView(fragment.getView());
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
        assertEquals(View.GONE, ((View) findLoadingView(game)).getVisibility());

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
        assertEquals(75, init.getInt("gameId"));
    }

    private static GameWebView findGameView(View root) {
        if (root instanceof GameWebView) {
            return (GameWebView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                GameWebView found = findGameView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object findLoadingView(GameTransitActivity game) {
        android.view.ViewGroup container = game.findViewById(R.id.container);
        return container.getChildAt(0);
    }
}
