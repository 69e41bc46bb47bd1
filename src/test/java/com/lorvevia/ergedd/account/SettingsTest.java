/*
 * Flips switches on the settings, player and privacy screens and picks a 15-minute rest interval.
 * It then relaunches each screen from its own intent to check what was kept, and expects sleep
 * control to stay off for a free user. Finally it taps linked accounts while logged out, which
 * leads to the SMS login. After that login, the bind screen must show the phone as bound and
 * answer a tap on the unbound row with a toast.
 */
package com.lorvevia.ergedd.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.activity.PrivacySetActivity;
import com.lorvevia.ergedd.ui.phone.activity.BindInfoActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.PlayerSettingActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;
import com.lorvevia.ergedd.ui.phone.activity.SystemPermissionActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The switches of the settings screens keep what the user chose when the screens open again, and the linked accounts after a login. */
public class SettingsTest extends AccountHarness {

    @Test
    public void switchesAndTheRestIntervalPersistSleepControlNeedsVipLinkedAccountsNeedALogin() throws Exception {
        View mine = openMine(startMain());
        mine.findViewById(R.id.ll_setting).performClick();
        SettingActivity settings = launch(SettingActivity.class, Login.awaitStarted(SettingActivity.class)).get();
        // Each switch gets one tap; the relaunch expects sound to read on and sleep control to
        // still read off.
        toggle(settings, R.id.setting_sound_enable).performClick();
        toggle(settings, R.id.sleep_toggle).performClick();
        settings.findViewById(R.id.setting_rest).performClick();
        // pick matches the row text exactly, and rest_text is then expected to show the same
        // label.
        pick(ShadowDialog.getLatestDialog(), "15分钟");
        assertEquals("15分钟", text(settings, R.id.rest_text));

        settings.findViewById(R.id.player_setting).performClick();
        PlayerSettingActivity player = launch(PlayerSettingActivity.class, Login.awaitStarted(PlayerSettingActivity.class)).get();
        // wifi_switch and personal_switch both start on, so one tap each turns them off, which the
        // relaunches below check.
        assertTrue(toggle(player, R.id.wifi_switch).getToggleOn());
        toggle(player, R.id.wifi_switch).performClick();
        settings.findViewById(R.id.privacy_protocol_set).performClick();
        PrivacySetActivity privacy = launch(PrivacySetActivity.class, Login.awaitStarted(PrivacySetActivity.class)).get();
        assertTrue(toggle(privacy, R.id.personal_switch).getToggleOn());
        toggle(privacy, R.id.personal_switch).performClick();
        privacy.findViewById(R.id.system_permission_ly).performClick();
        // The system permission screen is launched only to show that the privacy screen's row
        // leads there; nothing on it is checked.
        launch(SystemPermissionActivity.class, Login.awaitStarted(SystemPermissionActivity.class));

        // Relaunching from the same intents gives fresh activities, whose switches can only show
        // what was stored.
        SettingActivity again = launch(SettingActivity.class, settings.getIntent()).get();
        assertTrue(toggle(again, R.id.setting_sound_enable).getToggleOn());
        assertEquals("15分钟", text(again, R.id.rest_text));
        // Sleep control is for VIP members: a free user's choice does not take effect.
        assertFalse(toggle(again, R.id.sleep_toggle).getToggleOn());
        assertFalse(toggle(launch(PlayerSettingActivity.class, player.getIntent()).get(), R.id.wifi_switch).getToggleOn());
        assertFalse(toggle(launch(PrivacySetActivity.class, privacy.getIntent()).get(), R.id.personal_switch).getToggleOn());

        // Linked accounts need a login first; the screen opens once the user has logged in.
        assertEquals(View.GONE, again.findViewById(R.id.logout).getVisibility());
        // With no user signed in (logout hidden), the bind row opens the phone number screen
        // instead of the bind screen.
        again.findViewById(R.id.player_account_bind).performClick();
        Login.awaitStarted(PhoneNumberVerifyActivity.class);
        // bySms builds its own login screens, so the awaited phone screen intent is only consumed;
        // the bind screen is expected to start after the login.
        Login.bySms("13700137000");
        BindInfoActivity bind = launch(BindInfoActivity.class, Login.awaitStarted(BindInfoActivity.class)).get();
        assertEquals(app().getString(R.string.bind_ok), text(bind, R.id.bind_phone_status));
        assertEquals(app().getString(R.string.bind_no), text(bind, R.id.bind_wechat_status));
        Thread.sleep(Utility.CLICK_INTERVAL); // taps closer together than this are ignored
        bind.findViewById(R.id.bind_wechat_layout).performClick();
        idle();
        // toasts() reads the texts out of the toasts' views, so the message is found even though
        // the toast shows it in a custom layout.
        assertTrue(toasts().contains(app().getString(R.string.weixin_bind_not_installed)));
    }

    private static ToggleButton toggle(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    /** Taps the row of a list dialog that reads the given text. */
    private static void pick(Dialog dialog, String row) {
        // Each row of dialog_list_frame holds a dialog_list_item_text view; the first one whose
        // text equals the wanted row is clicked and the search stops.
        ViewGroup rows = dialog.findViewById(R.id.dialog_list_frame);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View item = rows.getChildAt(i).findViewById(R.id.dialog_list_item_text);
            if (row.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        // Reached only when no row matched, which fails the test and names the row.
        throw new AssertionError("no row " + row);
    }
}
