package com.lorvevia.ergedd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.brironix.ergedd.util.SdkInitializer;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * What the app's tests share: the server stand-in runs in-process and the app points at it
 * (ergedd.server), Robolectric creates App from the manifest before each test, and the main
 * looper is paused, so tests idle it to let posted work and network results arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected static StandinServer server;

    @BeforeClass
    public static void startServer() {
        // Retrofit and OkHttp take their Android paths (Retrofit then delivers callbacks on the
        // main thread, as on a device) only when the VM says it is Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        server = StandinServer.startForApp();
    }

    /** A device has an ANDROID_ID (the attribution server identifies the device by it); Robolectric leaves it unset. */
    @Before
    public void deviceId() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
    }

    /**
     * What a device has and Robolectric leaves out: free storage (its StatFs reports none), and the
     * manifest's content providers created at start (OkDownload's hands the library its context).
     */
    @Before
    public void storageAndProviders() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.lorvevia.hula.com.liulishuo.okdownload");
    }

    /** Launches the app as a user who agreed before and returns the main screen it opens. */
    protected static MainActivity startMain() throws Exception {
        agree();
        Robolectric.buildActivity(launcherActivity()).setup();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, next).get();
        idle();
        return main;
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread's clock run on, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main thread until the condition holds: replies from the server come on other
     * threads and post their results back to it.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The user agrees to the privacy policy as the splash screen's consent dialog records it. */
    protected static void agree() {
        Preferences.getInstance(app()).setBooleanPreference("key_user_agreement", true);
        SdkInitializer.initIfAgreed(app(), true);
    }

    /** The activity the manifest names as the launcher. */
    protected static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
        return Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as the system would. */
    protected static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }
}
