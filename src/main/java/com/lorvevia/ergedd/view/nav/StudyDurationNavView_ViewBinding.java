/*
 * Binds a StudyDurationNavView's tab bar and indicator fields to views looked up by id under a
 * source view, and clears those fields again on unbind.
 */
package com.lorvevia.ergedd.view.nav;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CustomSmartTab1Layout;
import com.lorvevia.ergedd.view.CustomSmartTab1Strip;

public class StudyDurationNavView_ViewBinding implements Unbinder {
  public StudyDurationNavView target;

  @UiThread
  public StudyDurationNavView_ViewBinding(StudyDurationNavView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_top_bar, "field 'mTabLayout'", CustomSmartTab1Layout.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.smart_indicator, "field 'mIndicator'", CustomSmartTab1Strip.class);
  }

  @Override
  public void unbind() {
    StudyDurationNavView target = this.target;
    // Only one unbind is allowed, because the first call nulls target and a second call then
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mIndicator = null;
  }
}
