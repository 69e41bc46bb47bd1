/*
 * Binds an UpgradeDialog's title, message and two button views from a source view. It routes
 * debounced clicks on the cancel and OK buttons to onCancelClick and onOkClick. The button views
 * are kept so that unbind, which may run only once, can detach their listeners.
 */
package com.lorvevia.ergedd.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class UpgradeDialog_ViewBinding implements Unbinder {
    public UpgradeDialog target;
    public View viewCancel;
    public View viewOk;

    @UiThread
    public UpgradeDialog_ViewBinding(final UpgradeDialog target, View source) {
        this.target = target;

        View view;
        target.titleText = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'titleText'", CommonTextView.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.dialog_message, "field 'message'", CommonTextView.class);
        // A missing id, or a view that is not a CommonTextView, throws here, so the layout must
        // contain both button ids.
        view = Utils.findRequiredView(source, R.id.button_cancel, "field 'cancelBtn' and method 'onCancelClick'");
        target.cancelBtn = Utils.castView(view, R.id.button_cancel, "field 'cancelBtn'", CommonTextView.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view p0 is passed through to the handler, which reports it to
                // Utility.onViewClick.
                target.onCancelClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_ok, "field 'confirmBtn' and method 'onOkClick'");
        target.confirmBtn = Utils.castView(view, R.id.button_ok, "field 'confirmBtn'", CommonTextView.class);
        viewOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOkClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        UpgradeDialog target = this.target;
        // Calling unbind twice throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleText = null;
        target.message = null;
        target.cancelBtn = null;
        target.confirmBtn = null;

        // Removing the listeners drops the views' references to the dialog.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewOk.setOnClickListener(null);
        viewOk = null;
    }
}
