/*
 * Looks up the FunLearnMapView's recycler and three cloud views in a source view and stores them
 * on it; unbind clears them, and may be called only once.
 */
package com.lorvevia.ergedd.view.funlearn;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class FunLearnMapView_ViewBinding implements Unbinder {
  public FunLearnMapView target;

  @UiThread
  public FunLearnMapView_ViewBinding(FunLearnMapView target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the source view lacks that id.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.funlearnmap_recycler, "field 'mRecyclerView'", RecyclerView.class);
    target.cloud1View = Utils.findRequiredView(source, R.id.funlearnmap_cloud1, "field 'cloud1View'");
    target.cloud2View = Utils.findRequiredView(source, R.id.funlearnmap_cloud2, "field 'cloud2View'");
    target.cloud3View = Utils.findRequiredView(source, R.id.funlearnmap_cloud3, "field 'cloud3View'");
  }

  @Override
  public void unbind() {
    FunLearnMapView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind hit the exception above.
    this.target = null;

    target.mRecyclerView = null;
    target.cloud1View = null;
    target.cloud2View = null;
    target.cloud3View = null;
  }
}
