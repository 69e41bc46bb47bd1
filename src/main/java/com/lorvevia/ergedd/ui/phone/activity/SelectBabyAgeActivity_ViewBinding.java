/*
 * Binds the age picker screen's views onto a SelectBabyAgeActivity and sends taps on the confirm
 * layout to clickReciveBtn through a debouncing listener. The constructor throws if source lacks
 * any listed id or a view has the wrong class. unbind clears every bound field and detaches the
 * listener; a second call throws.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView;

public class SelectBabyAgeActivity_ViewBinding implements Unbinder {
  public SelectBabyAgeActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  public View reciveLayoutView;

  @UiThread
  public SelectBabyAgeActivity_ViewBinding(final SelectBabyAgeActivity target, View source) {
    this.target = target;

    View view;
    // topBar is declared as a plain View, so this lookup makes no cast check.
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    view = Utils.findRequiredView(source, R.id.baby_age_recive_layout, "field 'reciveLayout' and method 'clickReciveBtn'");
    target.reciveLayout = Utils.castView(view, R.id.baby_age_recive_layout, "field 'reciveLayout'", LinearLayout.class);
    reciveLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickReciveBtn();
      }
    });
    target.babyAgeDesc = Utils.findRequiredViewAsType(source, R.id.baby_age_desc, "field 'babyAgeDesc'", CommonTextView.class);
    target.babyAge = Utils.findRequiredViewAsType(source, R.id.baby_age, "field 'babyAge'", NumberPickerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    target.themeLayout = Utils.findRequiredViewAsType(source, R.id.baby_age_theme_layout, "field 'themeLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SelectBabyAgeActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.reciveLayout = null;
    target.babyAgeDesc = null;
    target.babyAge = null;
    target.progressBar = null;
    target.errorLayout = null;
    target.themeLayout = null;

    // Removing the listener also drops its reference to target.
    reciveLayoutView.setOnClickListener(null);
    reciveLayoutView = null;
  }
}
