/*
 * Logs in, goes from the mine tab through the settings to the exchange-code screen and submits a
 * code. The test checks that the button is enabled only once text is entered, that the server's
 * refusal is shown as a toast, and that the code stays in the field while the user remains a
 * non-member.
 */
package com.lorvevia.ergedd.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.account.AccountHarness;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;

import org.junit.Test;

/** Exchange code: a code typed in from the settings goes to the server, whose refusal the user reads. */
public class ExchangeCodeTest extends AccountHarness {

    @Test
    public void aCodeFromTheSettingsIsRefusedAndTheServersReasonIsShown() throws Exception {
        MainActivity main = startMain();
        Login.bySms("13800000020");
        openMine(main).findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = launch(SettingActivity.class, Login.awaitStarted(SettingActivity.class)).get();
        settings.findViewById(R.id.vip_exchange).performClick();
        ExchangeCodeActivity screen = launch(ExchangeCodeActivity.class, Login.awaitStarted(ExchangeCodeActivity.class)).get();

        View button = screen.findViewById(R.id.exchange_button);
        // The button starts disabled while the code field is empty.
        assertFalse(button.isEnabled());
        ((EditText) screen.findViewById(R.id.et_exchange_code)).setText("HULA2026");
        assertTrue(button.isEnabled());
        button.performClick();
        // The toast text is the server's refusal message, so the wait fails if the app shows a
        // message of its own instead.
        waitUntil("the refusal", () -> toasts().contains("兑换码无效或已被使用"));
        // A refused code stays in the field so the user can correct it.
        assertEquals("HULA2026", text(screen, R.id.et_exchange_code));
        assertFalse(User.isVip());
    }
}
