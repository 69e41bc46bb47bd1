/*
 * Turns mobile data on so the mine tab's login button opens the one-tap screen showing the masked
 * number. It checks the agreement links, that a tap without the ticked agreement raises a dialog
 * instead of logging in, that agreeing there logs in and updates the mine tab, and that logout
 * from settings clears the user again. All steps share one login screen and one mine view: the
 * dialog exists only after the unticked tap, and the settings logout needs the login before it.
 */
package com.lorvevia.ergedd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.CommonWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.CommonWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;
import com.lorvevia.ergedd.view.LinkSpan;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** One-tap login from the mine tab (SIM and mobile data on), then logout from the settings. */
public class OneTapLoginTest extends AccountHarness {

    @Test
    public void oneTapLoginAsksForTheAgreementLogsInAndSettingsLogsOut() throws Exception {
        // Mobile data being on is the condition for one-tap login; without it the login button
        // leads to the SMS screens, as SmsLoginTest shows.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        MainActivity main = startMain();
        View mine = openMine(main);
        assertEquals(app().getString(R.string.study_duration_home_no_login), text(mine, R.id.study_duration_text));
        mine.findViewById(R.id.ll_login).performClick();
        idle();

        ELoginActivity login = launch(ELoginActivity.class, Login.awaitStarted(ELoginActivity.class)).get();
        idle();
        // The number is masked to its first three and last four digits.
        assertEquals("138****0000", text(login, R.id.login_phone_number));
        // The "Terms" link opens the terms page, as the start's consent dialog does.
        Spanned agreement = (Spanned) login.tvAgreement.getText();
        // Only the span whose text equals the user_agreement string is clicked; any other link in
        // the text is left alone.
        for (LinkSpan link : agreement.getSpans(0, agreement.length(), LinkSpan.class)) {
            if (app().getString(R.string.user_agreement).equals(link.text)) {
                link.onClick(login.tvAgreement);
            }
        }
        CommonWebActivity terms = launch(CommonWebActivity.class, Login.awaitStarted(CommonWebActivity.class)).get();
        // This web screen is checked through its WebView's last loaded URL, while the dialog's
        // links below are checked through the url extra of the intents they start.
        assertEquals(AppConfig.userAgreementUrl, shadowOf(terms.webView).getLastLoadedUrl());
        // Without the agreement ticked the tap only asks for it; agreeing logs in.
        login.findViewById(R.id.login_layout).performClick();
        // The agreement box is still unticked at this tap, so a null user shows that no login
        // happened.
        idle();
        assertNull(User.getCurrent());
        // The dialog's links open the terms for the user agreement and the privacy policy for the
        // privacy agreement.
        TextView desc = ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_desc);
        LinkSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.getText().length(), LinkSpan.class);
        // Exactly two links are expected; the loop treats every link not named user_agreement as
        // the privacy one, so any third link would fail there.
        assertEquals(2, links.length);
        for (LinkSpan link : links) {
            link.onClick(desc);
            // awaitStarted passes over other started activities, so each link click must start a
            // CommonWebActivity or the wait fails.
            String url = Login.awaitStarted(CommonWebActivity.class).getStringExtra("url");
            if (app().getString(R.string.user_agreement).equals(link.text)) {
                assertEquals(AppConfig.userAgreementUrl, url);
            } else {
                assertEquals(app().getString(R.string.privacy_agreement), link.text);
                assertEquals(AppConfig.privacyPolicyUrl, url);
            }
        }
        // Agreeing in the dialog starts the login, which is why the next two steps wait rather
        // than assert.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil("the one-tap login", () -> User.getCurrent() != null);
        waitUntil("the login screen to close", login::isFinishing);
        String name = User.getCurrent().nick_name;
        assertEquals(name, text(mine, R.id.tv_user_name));
        // For this account the VIP line shows the click_open_vip prompt.
        assertEquals(app().getString(R.string.click_open_vip), text(mine, R.id.vip_date));
        // The week's study time now comes from the account.
        waitUntil("the week's study time", () -> text(mine, R.id.study_duration_text).equals(app().getString(R.string.study_duration_home_title, 0)));

        mine.findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = launch(SettingActivity.class, Login.awaitStarted(SettingActivity.class)).get();
        View logout = settings.findViewById(R.id.logout);
        // The logout label puts the nickname into the exit_login format string.
        assertEquals(app().getString(R.string.exit_login, name), ((android.widget.TextView) logout).getText().toString());
        logout.performClick();
        idle();
        // Unlike the login, the logout is checked right after the click and idle(), with no wait.
        assertNull(User.getCurrent());
        assertEquals(View.GONE, logout.getVisibility());
        assertTrue(toasts().contains(app().getString(R.string.exit_login_success)));
        assertEquals(app().getString(R.string.click_login), text(mine, R.id.tv_user_name));
    }
}
