/*
 * Logs in, opens the grade page through its route, changes the baby's age in the picker from 4 to
 * 5 and confirms the level page without changing it. The test then checks that child mode starts,
 * the age screen finishes and Preferences holds the age, the grade code and the child-mode flag.
 * Last, the mine tab and the baby-info screen must both show the age, taken from the user as the
 * server returns it again.
 */
package com.lorvevia.ergedd.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.account.AccountHarness;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.ui.phone.activity.BabyInfoActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.GradeActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyAgeActivity;
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyLevelActivity;
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView;

import org.junit.Test;

/** Baby profile: age and words chosen from the grade page bind the plan, open child mode, and the age picked shows on the mine tab and in the baby's info. */
public class BabyProfileTest extends AccountHarness {

    @Test
    public void theAgeAndWordsChosenBindThePlanOpenChildModeAndShowInTheBabysInfo() throws Exception {
        MainActivity main = startMain();
        Login.bySms("13800000021");
        UrlRouter.openUrl("hlerge://app.example/home/grade");
        GradeActivity grade = launch(GradeActivity.class, Login.awaitStarted(GradeActivity.class)).get();
        // Idling lets the grade page finish its setup before its text row is clicked.
        idle();
        grade.findViewById(R.id.grade_text_layout).performClick();

        SelectBabyAgeActivity age = launch(SelectBabyAgeActivity.class, Login.awaitStarted(SelectBabyAgeActivity.class)).get();
        NumberPickerView ages = age.findViewById(R.id.baby_age);
        // 4 is the value the picker starts on before the test changes it.
        assertEquals(4, ages.getValue());
        ages.setValue(5);
        // The picker's label for the value 5, as opposed to the "5 years old" form the mine tab
        // shows.
        assertEquals("5岁", ages.getContentByCurrValue());
        age.findViewById(R.id.baby_age_recive_layout).performClick();
        SelectBabyLevelActivity level = launch(SelectBabyLevelActivity.class, Login.awaitStarted(SelectBabyLevelActivity.class)).get();
        // No level is chosen on this screen, so "L1" below is what its next button submits when
        // left unchanged.
        level.findViewById(R.id.baby_level_next_layout).performClick();

        Login.awaitStarted(ChildMainActivity.class);
        // Reaching child mode must also close the age screen that began the flow.
        assertTrue(age.isFinishing());
        Preferences preferences = Preferences.getInstance(app());
        assertEquals(5, preferences.getBabyAge());
        assertEquals("L1", preferences.getGradeCode());
        assertTrue(preferences.isMainPageShowChildMode());

        // The server keeps the plan: the mine tab fetches the user again, and the baby's info shows the age.
        View mine = openMine(main);
        // The age appears on the mine tab only after the user has been fetched again, which is why
        // this is a wait and not a direct check.
        waitUntil("the chosen age on the mine tab", () -> text(mine, R.id.baby_age).equals("5 years old"));
        // For a logged-in user, the profile fragment's login row opens the baby's info screen.
        main.profileFragment.getView().findViewById(R.id.ll_login).performClick();
        BabyInfoActivity info = launch(BabyInfoActivity.class, Login.awaitStarted(BabyInfoActivity.class)).get();
        assertEquals("5 years old", text(info, R.id.ctv_age));
    }
}
