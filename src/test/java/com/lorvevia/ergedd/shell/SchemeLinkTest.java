package com.lorvevia.ergedd.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.router.SchemeFilterActivity;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.activity.CourseAlbumActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * An hlerge:// link opened from outside passes the splash and the main screen and reaches its
 * route's screen; while the main screen runs, the link is handed to it directly.
 */
public class SchemeLinkTest extends AppHarness {

    @Test
    public void aLinkReachesItsRoutesScreenWithItsParameters() throws Exception {
        agree();
        Uri link = Uri.parse("hlerge://hula.com/home/audioAlbum?albumId=201");
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest's intent filter for a
        // browsable VIEW of this scheme, not just the class the test would pick.
        String handler = app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(SchemeFilterActivity.class.getName(), handler);
        launch(Class.forName(handler).asSubclass(Activity.class), view);

        Intent splash = Login.awaitStarted(SplashActivity.class);
        // The splash and the main screen each receive the original Uri as their data, so the route
        // is still known after both hops.
        assertEquals(link, splash.getData());
        launch(SplashActivity.class, splash);
        Intent main = Login.awaitStarted(MainActivity.class);
        assertEquals(link, main.getData());
        ActivityController<MainActivity> running = launch(MainActivity.class, main);

        Intent route = Login.awaitStarted(AudiosActivity.class);
        // The route's albumId reaches AudiosActivity as an int extra; 0 would mean it was missing.
        assertEquals(201, route.getIntExtra("albumId", 0));

        // With the main screen running, a link goes straight to it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        // Faking a task whose base activity is MainActivity makes the filter activity see the main
        // screen as already running.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Uri course = Uri.parse("hlerge://hula.com/home/courseAlbumPage?id=1");
        launch(SchemeFilterActivity.class, new Intent(Intent.ACTION_VIEW, course));
        Intent again = Login.awaitStarted(MainActivity.class);
        assertEquals(course, again.getData());
        // newIntent delivers the intent to the main screen that is already running, as onNewIntent
        // would, instead of creating a second instance.
        running.newIntent(again);
        // Here the route's id arrives as a String extra.
        assertEquals("1", Login.awaitStarted(CourseAlbumActivity.class).getStringExtra("id"));
    }
}
