package com.lorvevia.ergedd.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/** The browse jobs' tests start where a returning user does: the launcher, then the main screen. */
public abstract class BrowseHarness extends AppHarness {

    /** Waits until the app starts an activity, checks its class and starts it. */
    protected static <T extends Activity> T awaitStarted(Class<T> type) {
        Intent[] next = new Intent[1];
        waitUntil("the app to start " + type.getSimpleName(), () -> (next[0] = nextStarted()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return launch(type, next[0]).get();
    }

    /** The shown view under root whose text is text, or null. */
    protected static TextView shownText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown text under root: the nearest view at or above it that handles clicks gets the click. */
    protected static void tap(View root, String text) {
        View target = shownText(root, text);
        assertNotNull("shown: " + text, target);
        while (!target.hasOnClickListeners()) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** Starts the activity the app asked for last, checking its class. */
    protected static <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next).get();
    }
}
