/*
 * Connects three row views of SystemPermissionActivity's layout to its fields and sends a click on
 * any of them to the activity's onSettingClicked. The constructor looks up each view by id, stores
 * it on the target and in this binder, and attaches a click listener. unbind undoes all of that,
 * and it can run only once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class SystemPermissionActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null and uses that to reject a second call.
     */
    public SystemPermissionActivity target;

    /**
     * Each view is kept here as well as on the target, so unbind can still remove the listeners
     * after the target's fields are nulled.
     */
    public View phoneLayView;
    public View locationLayView;
    public View recordLayView;

    @UiThread
    public SystemPermissionActivity_ViewBinding(final SystemPermissionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from source; the message string names the
        // field and method, so the error says what could not be bound.
        view = Utils.findRequiredView(source, R.id.system_phone_lay, "field 'phoneLay' and method 'onSettingClicked'");
        target.phoneLay = view;
        phoneLayView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
        // onSettingClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingClicked();
            }
        });
        // This row calls the same onSettingClicked with no argument, so the activity cannot tell
        // from the call which row was tapped.
        view = Utils.findRequiredView(source, R.id.system_location_lay, "field 'locationLay' and method 'onSettingClicked'");
        target.locationLay = view;
        locationLayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingClicked();
            }
        });
        // The third row is wired the same way as the first two.
        view = Utils.findRequiredView(source, R.id.system_record_lay, "field 'recordLay' and method 'onSettingClicked'");
        target.recordLay = view;
        recordLayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SystemPermissionActivity target = this.target;
        // The target is checked before anything is cleared, so a second unbind throws without
        // touching any views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneLay = null;
        target.locationLay = null;
        target.recordLay = null;

        // Listeners are removed so the views stop holding references to the activity through the
        // anonymous listeners.
        phoneLayView.setOnClickListener(null);
        phoneLayView = null;
        locationLayView.setOnClickListener(null);
        locationLayView = null;
        recordLayView.setOnClickListener(null);
        recordLayView = null;
    }
}
