package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.data.GameModel;
import com.lorvevia.ergedd.player.PlayerHarness;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.GameTransitActivity;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

/**
 * Downloads and the video cache: a game the home screen links to is downloaded (OkDownload),
 * checked and unzipped where the app plays it from; a video the player plays goes through the
 * video cache proxy, which keeps the whole source, so the same URL is then served from the cache
 * file without asking the origin again.
 */
public class DownloadAndCacheTest extends PlayerHarness {

    @Test
    public void aGameDownloadUnzipsAndAPlayedVideoIsServedFromTheCache() throws Exception {
        agree();
        Robolectric.buildActivity(launcherActivity()).setup();
        UrlRouter.openUrl("hlerge://app.example/home/gameTransitPage?id=75&orientation=landscape");
        launch(GameTransitActivity.class, Login.awaitStarted(GameTransitActivity.class));
        waitUntil("the game unzipped", () -> GameModel.getDownloadInfo("75") != null);
        assertTrue(new File(GameModel.getDownloadInfo("75").getGame_local_path(), "index.html").isFile());

        openAlbum(101);
        String[] video = new String[1];
        waitUntil("a video fetched", () -> {
            idleFor(100);
            for (String r : server.requests()) {
                if (r.startsWith("GET /media/video/") && r.endsWith(".mp4")) {
                    video[0] = server.baseUrl() + r.substring(4);
                }
            }
            return video[0] != null;
        });
        waitUntil("the video cached", () -> ProxyCacheServerUtils.INSTANCE.getVideoServer().getProxyUrl(video[0]).startsWith("file:"));
        File cached = new File(Uri.parse(ProxyCacheServerUtils.INSTANCE.getVideoServer().getProxyUrl(video[0])).getPath());
        byte[] origin;
        try (InputStream in = new URL(video[0]).openStream()) {
            origin = in.readAllBytes();
        }
        assertArrayEquals(origin, Files.readAllBytes(cached.toPath()));
        assertEquals(2, Collections.frequency(server.requests(), "GET " + video[0].substring(server.baseUrl().length())));
    }
}
