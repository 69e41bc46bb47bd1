/*
 * Connects FunLearnBackDialog's three ImageView fields to views inside the source view and clears
 * them again on unbind. Utils.findRequiredViewAsType throws an exception naming the field if an ID
 * is missing or does not refer to an ImageView.
 */
package com.lorvevia.ergedd.view.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class FunLearnBackDialog_ViewBinding implements Unbinder {
  public FunLearnBackDialog target;

  @UiThread
  public FunLearnBackDialog_ViewBinding(FunLearnBackDialog target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.funlearn_dialog_title, "field 'titleView'", ImageView.class);
    target.leftView = Utils.findRequiredViewAsType(source, R.id.funlearn_dialog_left, "field 'leftView'", ImageView.class);
    target.rightView = Utils.findRequiredViewAsType(source, R.id.funlearn_dialog_right, "field 'rightView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FunLearnBackDialog target = this.target;
    // unbind works once: target is nulled, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.leftView = null;
    target.rightView = null;
  }
}
