/*
 * Attaches PlayerSettingActivity's two ToggleButton fields to the views with ids wifi_switch and
 * cache_switch inside a source view, and clears them again on unbind.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;

public class PlayerSettingActivity_ViewBinding implements Unbinder {
    public PlayerSettingActivity target;

    @UiThread
    public PlayerSettingActivity_ViewBinding(PlayerSettingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not a ToggleButton,
        // naming the field in the message.
        target.mWifiControllerToggleButton = Utils.findRequiredViewAsType(source,
                R.id.wifi_switch, "field 'mWifiControllerToggleButton'",
                ToggleButton.class);
        target.mCacheControllerToggleButton = Utils.findRequiredViewAsType(source,
                R.id.cache_switch, "field 'mCacheControllerToggleButton'",
                ToggleButton.class);
    }

    @Override
    public void unbind() {
        PlayerSettingActivity target = this.target;
        // A second unbind call throws, because target is set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWifiControllerToggleButton = null;
        target.mCacheControllerToggleButton = null;
    }
}
