/*
 * Assigns CourseBackDialog's three TextView fields by resource id from the given root view. Each
 * lookup carries a description naming the field. unbind nulls those fields and the stored target,
 * so a second unbind call throws IllegalStateException.
 */
package com.lorvevia.ergedd.view.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class CourseBackDialog_ViewBinding implements Unbinder {
  public CourseBackDialog target;

  @UiThread
  public CourseBackDialog_ViewBinding(CourseBackDialog target, View source) {
    this.target = target;

    target.msgView = Utils.findRequiredViewAsType(source, R.id.coursedialog_message, "field 'msgView'", TextView.class);
    target.leftView = Utils.findRequiredViewAsType(source, R.id.coursedialog_left, "field 'leftView'", TextView.class);
    target.rightView = Utils.findRequiredViewAsType(source, R.id.coursedialog_right, "field 'rightView'", TextView.class);
  }

  @Override
  public void unbind() {
    CourseBackDialog target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msgView = null;
    target.leftView = null;
    target.rightView = null;
  }
}
