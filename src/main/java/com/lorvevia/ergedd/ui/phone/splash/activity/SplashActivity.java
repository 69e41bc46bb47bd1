/*
 * The concrete splash screen. It counts app launches in onCreate and overrides skipSplash, so the
 * skip button, RestEvent and the end of init all lead to navigateNext. navigateNext resets the
 * play timer, reads the launching intent's data Uri, opens one of three home screens according to
 * child-mode preferences, and then finishes the splash.
 */
package com.lorvevia.ergedd.ui.phone.splash.activity;

import android.net.Uri;
import android.os.Bundle;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildModeActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.util.Utility;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hidNavigation();
        // The count rises by one on every onCreate, including when the activity is recreated.
        long appCount = Preferences.getInstance(mActivity).getOpenAppCount();
        Preferences.getInstance(AppContext.getApplication()).setOpenAppCount(appCount + 1);
    }

    public final void navigateNext() {
        Utility.resetPlayTimer();
        Preferences.getInstance(this).isFirstEnterApp();
        Uri data = null;
        // data stays null if reading the intent throws, and null is then passed on.
        try {
            data = getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean isChild = Preferences.getInstance(this).isMainPageShowChildMode();
        boolean isPlaySettingChild = Preferences.getInstance(AppContext.getApplication()).isPlayShowChildMode();
        // Main-page child mode takes precedence over play-setting child mode. The Uri reaches
        // ChildMainActivity or MainActivity; ChildModeActivity gets only the argument 4.
        if (isChild) {
            ChildMainActivity.launch(mActivity, data);
        } else if (isPlaySettingChild) {
            ChildModeActivity.launch(mActivity, 4);
        } else {
            MainActivity.startWithUri(mActivity, data);
        }
        finish();
    }

    @Override
    public void skipSplash() {
        // This override does not call super, so AppConfig.introSoundStarted is not cleared on this
        // path.
        navigateNext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
