package com.lorvevia.ergedd.account;
import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.Login;
import com.lorvevia.ergedd.R;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;
import android.view.*;

import com.lorvevia.ergedd.ui.phone.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class ExploreTest extends AppHarness {
    @Test
    public void explore() throws Exception {
        agree();
        Login.bySms("13800138001");
        ExchangeCodeActivity ex = Robolectric.buildActivity(ExchangeCodeActivity.class).setup().get();
        ((EditText) ex.findViewById(R.id.et_exchange_code)).setText("ABC123");
        ex.findViewById(R.id.exchange_button).performClick();
        for (int k = 0; k < 20; k++) { idleFor(100); Thread.sleep(30); }
        System.out.println("TOASTS " + ShadowToast.shownToastCount() + " latest " + ShadowToast.getTextOfLatestToast() + " " + ShadowToast.getLatestToast());
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t.getView() != null) dump(t.getView(), "");
    }
    static void dump(View v, String ind) {
        System.out.println("VIEW " + ind + v.getClass().getSimpleName() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
