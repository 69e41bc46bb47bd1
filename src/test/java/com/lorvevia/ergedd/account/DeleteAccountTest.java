/*
 * Signs in by SMS and then walks from the mine tab through settings and account and safety to the
 * delete screen. It checks that deleting logs the user out on every screen that shows the account,
 * and that the same number afterwards gets a different user id.
 */
package com.lorvevia.ergedd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.activity.AccountSafeActivity;
import com.lorvevia.ergedd.ui.phone.activity.DeleteUserActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;

import org.junit.Test;

/** A signed-in user deletes the account from settings, account and safety. */
public class DeleteAccountTest extends AccountHarness {

    @Test
    public void deletingTheAccountLogsOutAndTheServerForgetsIt() throws Exception {
        MainActivity main = startMain();
        // The id is kept so it can be compared with the account the same number gets after the
        // deletion.
        String id = Login.bySms("13900139000").id;
        View mine = openMine(main);
        mine.findViewById(R.id.ll_setting).performClick();
        // Each click only records a start, so every screen's intent is awaited and launched by
        // hand before the next click.
        SettingActivity settings = launch(SettingActivity.class, Login.awaitStarted(SettingActivity.class)).get();
        settings.findViewById(R.id.player_account_and_safe).performClick();
        AccountSafeActivity safe = launch(AccountSafeActivity.class, Login.awaitStarted(AccountSafeActivity.class)).get();
        assertEquals(User.getCurrent().nick_name, text(safe, R.id.tvEditName));
        safe.findViewById(R.id.tvDelete).performClick();
        DeleteUserActivity delete = launch(DeleteUserActivity.class, Login.awaitStarted(DeleteUserActivity.class)).get();
        delete.findViewById(R.id.tvDeleteUser).performClick();

        // The logout may follow a server reply, so the test waits for the current user to clear
        // before checking any screen.
        waitUntil("the logout", () -> User.getCurrent() == null);
        assertTrue(delete.isFinishing() && safe.isFinishing());
        assertEquals(View.GONE, settings.findViewById(R.id.logout).getVisibility());
        assertEquals(app().getString(R.string.click_login), text(mine, R.id.tv_user_name));
        // The same number now signs in to a new account.
        assertNotEquals(id, Login.bySms("13900139000").id);
    }
}
