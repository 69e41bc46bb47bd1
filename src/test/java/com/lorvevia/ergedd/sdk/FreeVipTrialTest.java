package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.blankj.utilcode.util.TimeUtils;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.account.AccountHarness;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-VIP trial check after a login: with no trial the server is asked whether one can be
 * taken (never, here); a trial that has ended shows the expired dialog once and tells the server;
 * a check while that dialog is up shows nothing, and once it is closed checks run again (a trial
 * ending within a day shows the one-day dialog).
 */
public class FreeVipTrialTest extends AccountHarness {

    @Test
    public void anEndedTrialShowsTheExpiredDialogOnceAndLaterChecksStillRun() throws Exception {
        startMain();
        Login.bySms("13800000062");
        assertTrue(server.requests().contains("GET /api/v3/free_vip_status"));
        assertEquals(0, freeVipDialogs().size());

        User.getCurrent().free_vip_expire_at = TimeUtils.millis2String(System.currentTimeMillis() - 3600_000L);
        User.getCurrent().show_free_vip_dialog = true;
        EventBus.getDefault().post(new CheckFreeVipEvent(23717111));
        idle();
        FreeVipDialog expired = freeVipDialogs().get(0);
        assertEquals(FreeVipManager.TYPE_FREE_EXPIRED, expired.getType());
        waitUntil("the report", () -> server.requests().contains("DELETE /api/v3/free_vip_dialog"));

        EventBus.getDefault().post(new CheckFreeVipEvent(23717111));
        idle();
        assertEquals(1, freeVipDialogs().size());

        expired.findViewById(R.id.ivClose).performClick();
        User.getCurrent().free_vip_expire_at = TimeUtils.millis2String(System.currentTimeMillis() + 2 * 3600_000L);
        EventBus.getDefault().post(new CheckFreeVipEvent(23717111));
        idle();
        assertEquals(FreeVipManager.TYPE_FREE_ONE, freeVipDialogs().get(1).getType());
    }

    private static List<FreeVipDialog> freeVipDialogs() {
        List<FreeVipDialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof FreeVipDialog) {
                shown.add((FreeVipDialog) d);
            }
        }
        return shown;
    }
}
