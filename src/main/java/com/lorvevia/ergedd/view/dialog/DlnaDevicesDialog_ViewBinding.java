/*
 * Binds DlnaDevicesDialog's views by resource id from the root view. The close view is stored in
 * viewClose and given a DebouncingOnClickListener that calls closeClick; this listener stays in
 * place until the dialog's constructor sets its own listener on the same view. The device
 * RecyclerView and the help layout are bound as plain fields. unbind nulls the three fields and
 * the target, clears the close view's click listener and drops viewClose. A second unbind call
 * throws IllegalStateException.
 */
package com.lorvevia.ergedd.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class DlnaDevicesDialog_ViewBinding implements Unbinder {
  public DlnaDevicesDialog target;

  /**
   * Kept so unbind can clear the click listener after the target's fields are nulled.
   */
  public View viewClose;

  @UiThread
  public DlnaDevicesDialog_ViewBinding(final DlnaDevicesDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close, "field 'closeView' and method 'closeClick'");
    target.closeView = Utils.castView(view, R.id.close, "field 'closeView'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClick();
      }
    });
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'deviceList'", RecyclerView.class);
    target.helpLayout = Utils.findRequiredViewAsType(source, R.id.dlna_help_layout, "field 'helpLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DlnaDevicesDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeView = null;
    target.deviceList = null;
    target.helpLayout = null;

    // Clears whichever listener the close view holds at that point.
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
