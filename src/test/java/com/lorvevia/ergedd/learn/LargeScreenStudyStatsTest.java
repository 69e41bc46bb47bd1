/*
 * Signs in and opens the learning-time screen from the profile tab under an extra-large landscape
 * configuration, then measures its tab strip. The three tabs must sit edge to edge, share one
 * width and fit inside the strip. The indicator must be as wide as the first tab's inner item
 * view.
 */
package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.StudyDruationActivity;
import com.lorvevia.ergedd.view.CustomSmartTab1Strip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** On a tablet: signing in works, and the learning-time screen shows its three period tabs side by side with the indicator as wide as each tab. */
@Config(qualifiers = "xlarge-land")
public class LargeScreenStudyStatsTest extends LearnHarness {

    @Test
    public void onALargeScreenTheLearningTimeTabsSitSideBySideUnderTheirIndicator() throws Exception {
        agree();
        logIn("13800000036");
        Robolectric.buildActivity(launcherActivity()).setup();
        MainActivity main = follow(MainActivity.class);
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        main.findViewById(R.id.study_duration_layout).performClick();
        StudyDruationActivity stats = follow(StudyDruationActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) stats.findViewById(R.id.smart_top_bar)).getChildAt(0);
        // A nonzero width on the last tab shows that layout has run, so the measurements below are
        // taken after layout.
        waitUntil("the period tabs", () -> tabs.getChildCount() == 3 && tabs.getChildAt(2).getWidth() > 0);
        for (int i = 1; i < 3; i++) {
            // With i at 1 and then 2, each tab's left edge must equal the previous tab's right
            // edge, so there is neither a gap nor an overlap.
            assertEquals(tabs.getChildAt(i - 1).getRight(), tabs.getChildAt(i).getLeft());
            assertEquals(tabs.getChildAt(0).getWidth(), tabs.getChildAt(i).getWidth());
        }
        assertTrue(tabs.getChildAt(2).getRight() <= tabs.getWidth());
        CustomSmartTab1Strip indicator = stats.findViewById(R.id.smart_indicator);
        // The indicator is compared with the tab_item view inside the first tab, not with the
        // whole tab.
        assertEquals(tabs.getChildAt(0).findViewById(R.id.tab_item).getWidth(), indicator.getIndicatorWidth());
    }
}
