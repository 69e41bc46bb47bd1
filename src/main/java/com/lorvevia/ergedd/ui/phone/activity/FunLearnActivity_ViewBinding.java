/*
 * Binds the lesson activity's map, loading overlay, next bar, vip mask and close layout into
 * FunLearnActivity fields, and connects the close layout and back bar to onCloseClicked and
 * onBackClicked through debouncing listeners. unbind may run only once: it nulls those fields,
 * removes both listeners and drops the activity reference.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.Fruit2VipMaskView;
import com.lorvevia.ergedd.view.funlearn.FunLearnMapView;

public class FunLearnActivity_ViewBinding implements Unbinder {

  public FunLearnActivity target;

  public View closeLayoutView;
  /**
   * The back bar has no field on the activity; this reference exists only so unbind can remove its
   * listener.
   */
  public View backView;

  @UiThread
  public FunLearnActivity_ViewBinding(final FunLearnActivity target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.funlearn_map_view, "field 'mapView'", FunLearnMapView.class);
    target.taotaoLoadingView = Utils.findRequiredView(source, R.id.funlearn_taotao_loading, "field 'taotaoLoadingView'");
    target.taotaoLoadingAnimationView = Utils.findRequiredViewAsType(source, R.id.funlearn_taotao_loading_animation, "field 'taotaoLoadingAnimationView'", SimpleDraweeView.class);
    target.nextBarView = Utils.findRequiredViewAsType(source, R.id.funlearn_bar_next, "field 'nextBarView'", ImageView.class);
    target.fruit2VipMaskView = Utils.findRequiredViewAsType(source, R.id.fruit_to_vip_container, "field 'fruit2VipMaskView'", Fruit2VipMaskView.class);
    view = Utils.findRequiredView(source, R.id.close_layout, "field 'closeLayout' and method 'onCloseClicked'");
    target.closeLayout = Utils.castView(view, R.id.close_layout, "field 'closeLayout'", LinearLayout.class);
    closeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClicked();
      }
    });
    // The description names only the method, because this view is needed only as a click target.
    view = Utils.findRequiredView(source, R.id.funlearn_bar_back, "method 'onBackClicked'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClicked();
      }
    });
  }

  @Override
  public void unbind() {
    FunLearnActivity target = this.target;
    // A repeated call throws because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.taotaoLoadingView = null;
    target.taotaoLoadingAnimationView = null;
    target.nextBarView = null;
    target.fruit2VipMaskView = null;
    target.closeLayout = null;

    // Removing the listeners drops the anonymous classes that capture the activity, so it can be
    // released.
    closeLayoutView.setOnClickListener(null);
    closeLayoutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
