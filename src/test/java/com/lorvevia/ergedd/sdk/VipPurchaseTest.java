package com.lorvevia.ergedd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.account.AccountHarness;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.LogoutUtils;
import com.lorvevia.ergedd.util.Utility;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * A year's VIP bought from the mine tab's VIP banner: the page's buy button (the JS bridge's
 * callPayment) makes the server create an order and hands it to Alipay; back on the page the app
 * polls the order's status, which stays unpaid, so the purchase ends failed and the user is no VIP.
 */
public class VipPurchaseTest extends AccountHarness {

    @Test
    public void aPurchaseCreatesAnOrderAndPollingEndsUnpaid() throws Exception {
        MainActivity main = startMain();
        Login.bySms("13800000061");
        openMine(main).findViewById(R.id.ll_vip).performClick();
        ActivityController<VipWebActivity> page = launch(VipWebActivity.class, Login.awaitStarted(VipWebActivity.class));

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        alipay.applicationInfo = new ApplicationInfo();
        alipay.applicationInfo.packageName = alipay.packageName;
        shadowOf(app().getPackageManager()).installPackage(alipay);
        page.get().callPayment("{\"goods_id\":\"vip_year\",\"pay_type\":\"2\",\"title\":\"vip\",\"amount\":\"168.00\"}");
        Intent[] toAlipay = new Intent[1];
        waitUntil("the order handed to Alipay", () -> {
            Intent next = nextStarted();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                toAlipay[0] = next;
            }
            return toAlipay[0] != null;
        });
        String orderNo = toAlipay[0].getDataString().replaceAll(".*out_trade_no=([0-9]+).*", "$1");
        assertTrue(server.requests().contains("POST /api/v1/orders"));

        page.pause().resume();
        String poll = "GET /api/v1/orders/" + orderNo + "/status";
        waitUntil("four status checks", () -> {
            idleFor(500);
            return Collections.frequency(server.requests(), poll) == 4 && toasts().contains(app().getString(R.string.pay_failed_contact_customer_service));
        });
        assertFalse(Preferences.getInstance(app()).isPayContinuous());
        assertFalse(User.isVip());
        assertEquals(4, Collections.frequency(server.requests(), poll));

        // Logged out, the buy button asks for a login first and orders once the user is in; a
        // later login on the still open page orders nothing more.
        LogoutUtils.logout();
        page.get().callPayment("{\"goods_id\":\"vip_year\",\"pay_type\":\"2\",\"title\":\"vip\",\"amount\":\"168.00\"}");
        Login.bySms("13800000062");
        waitUntil("the order after the login", () -> Collections.frequency(server.requests(), "POST /api/v1/orders") == 2);
        LogoutUtils.logout();
        // The code button ignores a tap within CLICK_INTERVAL of the last one.
        Thread.sleep(Utility.CLICK_INTERVAL);
        Login.bySms("13800000063");
        settle();
        assertEquals(2, Collections.frequency(server.requests(), "POST /api/v1/orders"));
    }
}
