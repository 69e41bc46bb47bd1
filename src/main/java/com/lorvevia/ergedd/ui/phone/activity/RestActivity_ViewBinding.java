/*
 * Binds RestActivity's bg and button image views and routes their clicks to clickBg and
 * clickUnlickBtn, keeping the found views so unbind can detach the listeners.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class RestActivity_ViewBinding implements Unbinder {
    public RestActivity target;

    public View buttonView;
    public View bgView;

    @UiThread
    public RestActivity_ViewBinding(final RestActivity target, View source) {
        this.target = target;

        // The view is looked up once for both the field and the click method, then cast; a missing
        // id or a view that is not an ImageView throws with the quoted description.
        View button = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'clickUnlickBtn'");
        target.button = Utils.castView(button, R.id.button, "field 'button'", ImageView.class);
        buttonView = button;
        // DebouncingOnClickListener drops a click that arrives while the previous one is still
        // being handled, so fast repeated taps are not delivered twice.
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUnlickBtn();
            }
        });
        View bg = Utils.findRequiredView(source, R.id.bg, "field 'bg' and method 'clickBg'");
        target.bg = Utils.castView(bg, R.id.bg, "field 'bg'", ImageView.class);
        bgView = bg;
        bg.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBg();
            }
        });
    }

    @Override
    public void unbind() {

        RestActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.button = null;
        target.bg = null;

        // Listeners are removed from the kept views because target's fields are already null at
        // this point, and the views would otherwise still call into the old activity.
        buttonView.setOnClickListener(null);
        buttonView = null;
        bgView.setOnClickListener(null);
        bgView = null;
    }
}
