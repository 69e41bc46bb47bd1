/*
 * Binds a WordCardNavView's mTabLayout and mIndicator to the views with ids smart_top_bar and
 * smart_indicator under the source view, and fails if either is missing or has the wrong type.
 * unbind clears both fields and the target, so a second call throws IllegalStateException.
 */
package com.lorvevia.ergedd.view.nav;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CustomSmartTabLayout;
import com.lorvevia.ergedd.view.CustomSmartTabStrip;

public class WordCardNavView_ViewBinding implements Unbinder {
  public WordCardNavView target;

  @UiThread
  public WordCardNavView_ViewBinding(WordCardNavView target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_top_bar, "field 'mTabLayout'", CustomSmartTabLayout.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.smart_indicator, "field 'mIndicator'", CustomSmartTabStrip.class);
  }

  @Override
  public void unbind() {
    WordCardNavView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    target.mTabLayout = null;
    target.mIndicator = null;
  }
}
