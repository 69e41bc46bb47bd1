package com.lorvevia.ergedd.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** What the player tests share: the album a user picks from a list and the player the app opens for it. */
public abstract class PlayerHarness extends AppHarness {

    /**
     * A device creates the content providers the manifest declares when the app starts (the
     * download library takes its context from its own); Robolectric does not by default.
     */
    @Before
    public void installProviders() throws Exception {
        ProviderInfo[] providers = app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
    }

    /** The album as the album lists receive it from the server. */
    protected static Album album(int id) throws Exception {
        return Api.getAlbumService().getAlbum(id).execute().body().getData();
    }

    /** Opens the player the way the home tab's album lists do (VideoPlayerActivityV5.start3) and starts it. */
    protected static VideoPlayerActivityV5 openAlbum(int id) throws Exception {
        VideoPlayerActivityV5.start3(app(), album(id));
        Intent next = nextStarted();
        // A device gives the window it shows the focus.
        return launch(VideoPlayerActivityV5.class, next).windowFocusChanged(true).get();
    }

    /** Lets the player's clock run, half a second at a time, until the condition holds. */
    protected static void playUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idleFor(500);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The device's network: Wi-Fi or mobile data. */
    protected static void network(int type) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
