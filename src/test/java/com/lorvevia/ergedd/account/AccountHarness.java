package com.lorvevia.ergedd.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevia.ergedd.AppHarness;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the account jobs' tests share: the app started as a user does, the mine tab, toasts. */
public abstract class AccountHarness extends AppHarness {

    /** Opens the mine tab and returns its view. */
    protected static View openMine(MainActivity main) {
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        idle();
        return main.profileFragment.getView();
    }

    /** Lets replies from the server and what they start run for a while. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            idleFor(50);
            Thread.sleep(20);
        }
    }

    /** The texts of the toasts shown so far, oldest first (the app's toasts carry their text in a view). */
    protected static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            if (toast.getView() != null) {
                collectTexts(toast.getView(), texts);
            }
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
