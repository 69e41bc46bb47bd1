/*
 * Shows the player settings screen with two toggles, one for playback over mobile networks and one
 * for the cache option, and keeps each toggle in step with its Preferences value. onCreate picks a
 * layout by screen size, binds the toggle fields, sets up the title bar, loads the stored states
 * and then attaches the click listeners. The fields must be bound before either of the last two
 * steps. Turning mobile playback off takes effect at once, while turning it on first asks for
 * confirmation in a MessageDialog.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.MessageDialog;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;

public class PlayerSettingActivity extends UIBaseActivity {

    @BindView(R.id.wifi_switch)
    public ToggleButton mWifiControllerToggleButton;

    @BindView(R.id.cache_switch)
    public ToggleButton mCacheControllerToggleButton;

    // Accessors for mActivity used from the click listeners below.
    public static Activity activityForWifiOn(PlayerSettingActivity activity) {
        return activity.mActivity;
    }

    public static Activity activityForDialogShow(PlayerSettingActivity activity) {
        return activity.mActivity;
    }

    public static Activity activityForDialogCancel(PlayerSettingActivity activity) {
        return activity.mActivity;
    }

    public static Activity activityForDialogConfirm(PlayerSettingActivity activity) {
        return activity.mActivity;
    }

    public static Activity activityForCacheToggle(PlayerSettingActivity activity) {
        return activity.mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get the horizontal layout; both layouts must contain wifi_switch and
        // cache_switch, since binding throws if either is absent.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_player_setting_horizontal);
        } else {
            setContentView(R.layout.activity_player_setting);
        }
        setStatusBarAndNavigation();

        // Fills the two ToggleButton fields from the layout just set, so it must run after
        // setContentView and before the toggles are touched below.
        ButterKnife.bind(this);

        this.initTitleBar();

        this.initToggleStates();

        this.bindClickListeners();
    }

    public final void initToggleStates() {
        // The Wi-Fi toggle shows the inverse of the stored flag: on means mobile playback is
        // allowed, so isWifiOnly() returning true leaves it off.
        mWifiControllerToggleButton.setToggle(!Preferences.getInstance(mActivity).isWifiOnly(), true);
        mCacheControllerToggleButton.setToggle(Preferences.getInstance(mActivity).isCacheControl(), true);
    }

    public final void initTitleBar() {
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((CommonTextView) findViewById(R.id.title_text)).setText(R.string.title_player_setting);
        // Passes a full-width layout 50dp high to setStatusMargin for the title bar.
        setStatusMargin(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Utility.dpToPx(50)));
    }

    public final void bindClickListeners() {

        mWifiControllerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going from on to off switches to Wi-Fi-only immediately with no prompt; going
                // from off to on goes through the dialog, and the toggle only flips if the user
                // confirms.
                if (mWifiControllerToggleButton.getToggleOn()) {
                    mWifiControllerToggleButton.setToggleOff();
                    Preferences.getInstance(activityForWifiOn(PlayerSettingActivity.this)).setWifiOnly(true);
                } else {
                    new MessageDialog.Builder()
                            .setLayoutId(R.layout.dialog_content)
                            .setTitle("提醒")
                            .setMessage("2G/3G/4G网络播放会产生较多流量，确定使用")
                            .setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mWifiControllerToggleButton.setToggleOn();
                                    Preferences.getInstance(activityForDialogConfirm(PlayerSettingActivity.this)).setWifiOnly(false);
                                }
                            })
                            .setCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling leaves the toggle off and writes Wi-Fi-only
                                    // again, so the stored value matches what the switch shows.
                                    Preferences.getInstance(activityForDialogCancel(PlayerSettingActivity.this)).setWifiOnly(true);
                                }
                            })
                            .create(activityForDialogShow(PlayerSettingActivity.this)).show();
                }
            }
        });

        mCacheControllerToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read before flipping, so !toggleOn is the new state; for example, a
                // click on an off switch turns it on and stores true.
                boolean toggleOn = mCacheControllerToggleButton.getToggleOn();
                if (toggleOn) {
                    mCacheControllerToggleButton.setToggleOff();
                } else {
                    mCacheControllerToggleButton.setToggleOn();
                }
                Preferences.getInstance(activityForCacheToggle(PlayerSettingActivity.this)).setCacheControl(!toggleOn);
            }
        });
    }

}
