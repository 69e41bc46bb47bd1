/*
 * Shows the first-run intro screen, choosing a wide or narrow layout by screen size, and offers
 * two ways on: entering as a new user, which opens SelectBabyAgeActivity, or logging in, which
 * runs a pre-login check and then opens either the login page or the phone verification page. The
 * onEventMainThread handlers react to outside events. A visibility event sends an existing user to
 * MainActivity or down the new-user path, and a close event finishes the screen. A path event
 * reloads the description, and a free-VIP check event carrying the login request code shows the
 * free-VIP offer. The description text comes from remote config and is only shown on the narrow
 * layout.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.NewUserPathEvent;
import com.lorvevia.ergedd.event.CloseEvent3;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;

public class AppIntroActivity extends UIBaseActivity {

    /**
     * Used as the log tag in startPreLogin.
     */
    public final String pageName = "app_intro";
    @BindView(R.id.app_intro_account_layout)
    public LinearLayout loginLayout;
    @BindView(R.id.app_intro_enter_layout)
    public LinearLayout enterLayout;
    @BindView(R.id.top_bar)
    public View topBar;
    public CommonTextView descText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind so the bound views exist. initViews must
        // run before refreshDescText because initViews is what assigns descText.
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_app_intro_horizontal);
        } else {
            setContentView(R.layout.activity_app_intro);
        }
        ButterKnife.bind(this);
        setStatusBarForImageAndHideNavigation();
        initViews();
        refreshDescText();
        TrackSdk.onEvent("front", "fguide.start.show", null, null, null);
    }

    @OnClick(R.id.app_intro_enter_layout)
    public void clickEnterBtn() {
        // Records the click with the enter button's label before moving on. The VisibilityEvent
        // handler also calls this method, so that path is tracked as a click too.
        TrackSdk.onEvent("front", "fguide.start.click", getString(R.string.app_intro_enter), null, null);
        SelectBabyAgeActivity.startForNewUser(mActivity, true);
    }

    @OnClick(R.id.app_intro_account_layout)
    public void clickLoginBtn() {
        TrackSdk.onEvent("front", "fguide.start.click", getString(R.string.select_baby_account), null, null);
        // Keeps an existing "home" location for tracking and otherwise marks the login as coming
        // from "front".
        String locationName = TrackParams.instance.getLocationName();
        if (!"home".equals(locationName)) {
            TrackParams.instance.setLocationName("front");
        }
        startPreLogin();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does nothing when the event is not visible or there is no current user. A user with a
     * non-empty plan_code goes straight to MainActivity and this screen closes; any other user is
     * sent down the new-user path.
     */
    public void onEventMainThread(VisibilityEvent event) {
        if (event.visible) {
            User user = User.getCurrent();
            if (user != null) {
                if (!TextUtils.isEmpty(user.plan_code)) {
                    MainActivity.start(mActivity);
                    finish();
                } else {
                    clickEnterBtn();
                }
            }
        }
    }

    public void startPreLogin() {
        // Both outcomes pass the same request code 23717113 and false, so the CheckFreeVipEvent
        // handler can recognise results from either page.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onFailed(String msg) {
                Log.e(pageName, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(getActivityForPhoneVerify(AppIntroActivity.this), 0, 23717113, false);

            }

            @Override
            public void onSuccess() {
                Log.d(pageName, "启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(getActivityForLogin(AppIntroActivity.this),
                        0,
                        23717113, false);
            }
        });
    }

    public final void refreshDescText() {
        String desc = ConfigUtils.INSTANCE.getStringConfig("v4_new_user_path_home_desc", "");
        // descText is only looked up on the narrow layout, so the screen-size check keeps this
        // from touching it on large screens. An empty config value leaves the layout's own text in
        // place.
        if (!TextUtils.isEmpty(desc) && !DeviceUtils.isLargeScreen(this)) {
            descText.setText(desc);
        }
    }

    public final void initViews() {
        final ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The horizontal layout is not searched for the description view, so descText stays null
        // there.
        if (!DeviceUtils.isLargeScreen(this)) {
            descText = findViewById(R.id.app_intro_desc);
        }
    }

    public void onEventMainThread(CloseEvent3 event) {
        finish();
    }

    public void onEventMainThread(NewUserPathEvent event) {
        refreshDescText();
    }

    public void onEventMainThread(CheckFreeVipEvent event) {
        // 23717113 is the request code handed to the login pages above
        if (event.getCheckFreeVipCode() == 23717113) {
            FreeVipManager.INSTANCE.checkAndShow(AppIntroActivity.this, true, null);
        }
    }

    /**
     * Both helpers return the given activity's mActivity unchanged.
     */
    public static Activity getActivityForLogin(AppIntroActivity activity) {
        return activity.mActivity;
    }

    public static Activity getActivityForPhoneVerify(AppIntroActivity activity) {
        return activity.mActivity;
    }
}
