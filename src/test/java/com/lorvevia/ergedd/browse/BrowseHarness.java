package com.lorvevia.ergedd.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** The browse jobs' tests start where a returning user does: the launcher, then the main screen. */
public abstract class BrowseHarness extends AppHarness {

    /**
     * Retrofit and OkHttp take their Android paths (Retrofit then delivers callbacks on the main
     * thread, as on a device) only when the VM says it is Dalvik.
     */
    @BeforeClass
    public static void dalvik() {
        System.setProperty("java.vm.name", "Dalvik");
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

    /** Starts the activity the app asked for last, checking its class. */
    protected static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next).get();
    }
}
