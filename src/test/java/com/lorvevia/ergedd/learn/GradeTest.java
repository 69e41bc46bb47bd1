package com.lorvevia.ergedd.learn;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.GradeActivity;

import org.junit.Test;

/**
 * Growth plan: the grade page (reached by its link) shows the chosen level and its categories
 * of albums, and the hours of the time studied.
 */
public class GradeTest extends LearnHarness {

    @Test
    public void theGradePageShowsTheChosenLevelAndItsCategoriesOfAlbums() throws Exception {
        agree();
        // The chosen level applies in child mode; the parent mode's page reads its own code.
        Preferences.getInstance(app()).setMainPageShowChildMode(true);
        Preferences.getInstance(app()).setGradeCode("L2");
        // Signed out, the time studied is the device's own count (the player and audio add to it).
        Preferences.getInstance(app()).addTotalStudyDuration(2 * 3600 + 60);
        UrlRouter.openUrl("hlerge://app.example/home/grade");
        GradeActivity grade = awaitStarted(GradeActivity.class);
        TextView level = grade.findViewById(R.id.grade_text);
        RecyclerView plans = grade.findViewById(R.id.rcyStudyPlan);
        waitUntil("plans", () -> plans.getAdapter().getItemCount() == 3 && level.getText().toString().equals("基础级"));
        assertEquals(View.VISIBLE, plans.getVisibility());
        assertEquals("2小时1分钟", ((TextView) grade.findViewById(R.id.cv_accumulate_time)).getText().toString());
    }
}
