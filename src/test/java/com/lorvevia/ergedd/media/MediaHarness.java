package com.lorvevia.ergedd.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevia.ergedd.AppHarness;

import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.List;

/** The harness for the audio, web page and game tests, and finding what the user sees in a view tree. */
public abstract class MediaHarness extends AppHarness {

    @BeforeClass
    public static void noPromotion() {
        // The start's promotion dialog is the shell's; these tests go past it.
        server.setNotificationAlert(null, null, false);
    }

    /** The shown text views under root whose text equals text. */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /** The first shown text view under root whose text equals text, or null. */
    static TextView text(View root, String text) {
        List<TextView> found = texts(root, text);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the nearest view at or above v that handles clicks, as a tap on v would. */
    static void tap(View v) {
        View target = v;
        while (target != null && !target.hasOnClickListeners()) {
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        if (target == null) {
            throw new AssertionError("nothing handles a tap on " + v);
        }
        target.performClick();
    }
}
