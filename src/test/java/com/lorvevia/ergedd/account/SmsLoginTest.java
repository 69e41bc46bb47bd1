/*
 * Logs in from the mine tab with mobile data off, so the button leads to the phone number screen.
 * Once the number is entered, the code screen shows it masked, and a wrong code raises the error
 * view and leaves the user signed out. The code the server issued then signs in, stores the token,
 * closes both screens and fills in the mine tab.
 */
package com.lorvevia.ergedd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.helper.UserTokenStore;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.VerifyCodeActivity;

import org.junit.Test;

/** SMS login from the mine tab (no one-tap login without mobile data). */
public class SmsLoginTest extends AccountHarness {

    @Test
    public void mineTabLoginSendsACodeRefusesAWrongOneAndLogsInWithTheIssuedCode() throws Exception {
        MainActivity main = startMain();
        View mine = openMine(main);
        assertEquals(app().getString(R.string.click_login), text(mine, R.id.tv_user_name));
        // While signed out the study counters block is hidden; the last wait checks that it comes
        // back.
        assertEquals(View.GONE, mine.findViewById(R.id.my_study_layout).getVisibility());
        mine.findViewById(R.id.ll_login).performClick();
        idle();

        PhoneNumberVerifyActivity phone = launch(PhoneNumberVerifyActivity.class, Login.awaitStarted(PhoneNumberVerifyActivity.class)).get();
        Login.enterNumber(phone, "13800138000");
        VerifyCodeActivity code = launch(VerifyCodeActivity.class, Login.awaitStarted(VerifyCodeActivity.class)).get();
        assertTrue(text(code, R.id.tvPhoneNumber).contains("138****8000"));
        // The issued code is read from the harness's server for this number, as Login.bySms does.
        String issued = server.smsCode("13800138000");

        // The wrong code only has to differ from the issued one: it is 000000, unless that was the
        // issued code, in which case it is 111111.
        String wrong = issued.equals("000000") ? "111111" : "000000";
        Login.enterCode(code, wrong);
        waitUntil("the refusal", () -> code.findViewById(R.id.loginErrorView).getVisibility() == View.VISIBLE);
        assertNull(User.getCurrent());
        assertFalse(code.isFinishing());

        Login.enterCode(code, issued);
        waitUntil("the login", () -> User.getCurrent() != null);
        assertEquals("138****8000", User.getCurrent().mask_mobile);
        // The token store must hold the same token as the signed-in user.
        assertEquals(User.getCurrent().jwt_token, UserTokenStore.getUserToken());
        waitUntil("the login screens to close", () -> code.isFinishing() && phone.isFinishing());
        assertEquals(User.getCurrent().nick_name, text(mine, R.id.tv_user_name));
        // Signed in, the mine tab shows the study counters again.
        waitUntil("the study counters", () -> mine.findViewById(R.id.my_study_layout).getVisibility() == View.VISIBLE);
    }
}
