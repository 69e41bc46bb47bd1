/*
 * Starts the app through the splash screen into the main screen, waits until the home tab has
 * drawn its albums row, and then checks the home icons and the order of the category headings and
 * album titles. Texts are collected by walking the tab's view tree.
 */
package com.lorvevia.ergedd.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The home tab shows the server's home icons and, one after another, its categories each with
 * their albums, then the albums row with the tab's albums.
 */
public class HomeTabTest extends AppHarness {

    @Test
    public void theHomeTabShowsTheIconsTheCategoriesWithTheirAlbumsAndTheAlbumsRow() throws Exception {
        agree();
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = launch(MainActivity.class, nextStarted()).get();
        View home = main.collectionFragment.getView();
        // "Hello Day" is the last title in the expected order and appears twice, so seeing it
        // twice means the albums row has been drawn after the categories.
        waitUntil("the albums row", () -> Collections.frequency(texts(home), "Hello Day") == 2);

        List<String> texts = texts(home);
        assertTrue(texts.containsAll(Arrays.asList("Categories", "Word cards", "Read along", "AI chat")));
        // "Songs" is an icon that belongs to another tab, so it must not show among the home tab's
        // texts.
        assertFalse("an icon of another tab", texts.contains("Songs"));
        List<String> order = Arrays.asList("Animal Stories", "Little Fox Friends", "Color Town",
                "English Songs", "Morning Songs", "Counting Songs", "Everyday English", "Hello Day",
                "More to Watch", "Little Fox Friends", "Color Town", "Morning Songs", "Counting Songs", "Hello Day");
        // retainAll keeps every visible text that is in the expected list, including repeats, in
        // view-tree order. The comparison therefore checks the order of the titles and ignores all
        // other text.
        List<String> shown = new ArrayList<>(texts);
        shown.retainAll(order);
        assertEquals(order, shown);
    }

    /**
     * Walks the tree depth first, a parent before its children, so the list follows the layout's
     * order.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false for a view that is hidden or sits under a hidden ancestor, so text that
        // is not on screen is not collected.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
