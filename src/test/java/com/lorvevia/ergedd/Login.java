package com.lorvevia.ergedd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.VerifyCodeActivity;
import com.lorvevia.ergedd.view.PhoneCodeView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Signs a user in through the app's own SMS login, for tests that need one (call it from a test
 * class extending AppHarness): the phone number screen asks the server stand-in for a code, the
 * code screen sends back the code the server issued, and both screens are closed again. The
 * account is the server's user for that number (created on its first login).
 */
public final class Login {

    private Login() {
    }

    /** Signs in with the given mainland mobile number (11 digits, starting with 1) and returns the current user. */
    public static User bySms(String mobile) {
        PhoneNumberVerifyActivity.start(AppHarness.app(), 0);
        ActivityController<PhoneNumberVerifyActivity> phone =
                Robolectric.buildActivity(PhoneNumberVerifyActivity.class, started(PhoneNumberVerifyActivity.class)).setup();
        enterNumber(phone.get(), mobile);
        Intent codeScreen = awaitStarted(VerifyCodeActivity.class);
        ActivityController<VerifyCodeActivity> code = Robolectric.buildActivity(VerifyCodeActivity.class, codeScreen).setup();
        enterCode(code.get(), AppHarness.server.smsCode(mobile));
        AppHarness.waitUntil("the SMS login", () -> User.getCurrent() != null);
        AppHarness.waitUntil("the code screen to close", () -> code.get().isFinishing());
        close(code);
        close(phone);
        return User.getCurrent();
    }

    /** Types the number on the phone number screen, ticks the agreement and asks for a code. */
    public static void enterNumber(PhoneNumberVerifyActivity screen, String mobile) {
        ((EditText) screen.findViewById(R.id.et_phone_number)).setText(mobile);
        ((CheckBox) screen.findViewById(R.id.phone_number_agreement_toggle)).setChecked(true);
        screen.findViewById(R.id.elogin_verify_code_button).performClick();
    }

    /** Types the code into the code screen's boxes; a whole code is sent at once. */
    public static void enterCode(VerifyCodeActivity screen, String code) {
        PhoneCodeView boxes = screen.findViewById(R.id.loginPhoneCodeView);
        boxes.codeEditText.setText(code);
    }

    /** Waits until the app starts an activity of the given type and returns its intent (others started meanwhile are passed over). */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        AppHarness.waitUntil(type.getSimpleName() + " to start", () -> (found[0] = started(type)) != null);
        return found[0];
    }

    private static Intent started(Class<? extends Activity> type) {
        Intent next;
        while ((next = shadowOf(AppHarness.app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
    }
}
