package com.lorvevia.ergedd.player;

import android.content.Intent;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** What the player tests share: the album a user picks from a list and the player the app opens for it. */
public abstract class PlayerHarness extends AppHarness {

    @BeforeClass
    public static void asOnADevice() {
        // Retrofit delivers callbacks on the main thread, as on a device, only when the VM says
        // it is Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
    }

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

    /** Opens the player the way the album lists do (VideoPlayerActivityV5.start3) and starts it. */
    protected static VideoPlayerActivityV5 openAlbum(int id) throws Exception {
        VideoPlayerActivityV5.start3(app(), album(id));
        Intent next = nextStarted();
        return launch(VideoPlayerActivityV5.class, next).get();
    }
}
