/*
 * Sets a quarter-hour rest interval, records that much play, opens the rest screen and checks that
 * Back does not close it. The unlock dialog asks for the product of two numbers: a wrong first
 * digit leaves the input empty and the screen open, and the right digits close the screen and
 * reset the play time check.
 */
package com.lorvevia.ergedd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.util.PlayTimer;
import com.lorvevia.ergedd.util.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Once the play time reaches the rest interval the rest screen locks until a parent answers the sum. */
public class RestLockTest extends AccountHarness {

    /**
     * KEYS[d] is the keypad button for digit d, so an answer is typed by indexing with its digits.
     */
    private static final int[] KEYS = {R.id.number_0, R.id.number_1, R.id.number_2, R.id.number_3, R.id.number_4,
            R.id.number_5, R.id.number_6, R.id.number_7, R.id.number_8, R.id.number_9};

    @Test
    public void restScreenStaysUntilTheProductIsTypedAndThenTheTimerStartsOver() throws Exception {
        MainActivity main = startMain();
        // The rest duration and the accumulated time are set equal, so isPlayTimeUp must already
        // hold at exactly the limit.
        Preferences.getInstance(app()).setRestDuration(15 * 60 * 1000L);
        PlayTimer.getInstance().resume();
        PlayTimer.getInstance().accumulatedTime = 15 * 60 * 1000L; // a quarter of an hour watched
        assertTrue(Utility.isPlayTimeUp());
        RestActivity.start(main, 1); // as the player does before the next video
        RestActivity rest = launch(RestActivity.class, nextStarted()).get();
        rest.onBackPressed();
        assertFalse(rest.isFinishing());

        rest.findViewById(R.id.button).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        int product = product(unlock);
        // (product / 10 + 1) % 10 never equals the answer's first digit: for 42 it presses 5, for
        // 90 it wraps to 0, and for a one-digit 6 it presses 1.
        unlock.findViewById(KEYS[(product / 10 + 1) % 10]).performClick();
        assertEquals("", text(unlock.getWindow().getDecorView(), R.id.unlock_input));
        assertFalse(rest.isFinishing());

        product = product(unlock); // a wrong key brings a new question
        // The answer is typed as tens then units, so 42 presses 4 and then 2.
        unlock.findViewById(KEYS[product / 10]).performClick();
        unlock.findViewById(KEYS[product % 10]).performClick();
        assertTrue(rest.isFinishing());
        assertFalse(unlock.isShowing());
        // Closing the lock also restarts the count, so the limit is no longer reached.
        assertFalse(Utility.isPlayTimeUp());
    }

    /**
     * Multiplies the two numbers shown in the dialog's question.
     */
    private static int product(Dialog unlock) {
        return Integer.parseInt(text(unlock.getWindow().getDecorView(), R.id.unlock_question_before))
                * Integer.parseInt(text(unlock.getWindow().getDecorView(), R.id.unlock_question_last));
    }
}
