/*
 * Assigns FilmListNavView's tab layout and indicator strip from views found by id in the source
 * view. unbind clears them and can be called only once.
 */
package com.lorvevia.ergedd.view.nav;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CustomSmartTabLayout;
import com.lorvevia.ergedd.view.CustomSmartTabStrip;

public class FilmListNavView_ViewBinding implements Unbinder {
  public FilmListNavView target;

  @UiThread
  public FilmListNavView_ViewBinding(FilmListNavView target, View source) {
    this.target = target;

    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_top_bar, "field 'mTabLayout'", CustomSmartTabLayout.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.smart_indicator, "field 'mIndicator'", CustomSmartTabStrip.class);
  }

  @Override
  public void unbind() {
    FilmListNavView target = this.target;
    // target is nulled first, so calling unbind again throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mIndicator = null;
  }
}
