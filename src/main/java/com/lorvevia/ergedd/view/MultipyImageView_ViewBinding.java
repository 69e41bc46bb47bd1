/*
 * Binds the views of a MultipyImageView from its source view: two row containers and six
 * RoundedImageViews gathered, in order, into the imageViews array. unbind nulls the same fields.
 */
package com.lorvevia.ergedd.view;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;

public class MultipyImageView_ViewBinding implements Unbinder {
  public MultipyImageView target;

  @UiThread
  public MultipyImageView_ViewBinding(MultipyImageView target, View source) {
    this.target = target;

    // findRequiredView throws when the id is missing from the source view, so the layout must
    // contain every id looked up here.
    target.row0 = Utils.findRequiredView(source, R.id.row0, "field 'row0'");
    target.row1 = Utils.findRequiredView(source, R.id.row1, "field 'row1'");
    // The array keeps the order image0 to image5, so index 0 is image0.
    target.imageViews = Utils.arrayFilteringNull(Utils.findRequiredViewAsType(source, R.id.image0, "field 'imageViews'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.image1, "field 'imageViews'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.image2, "field 'imageViews'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.image3, "field 'imageViews'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.image4, "field 'imageViews'", RoundedImageView.class), Utils.findRequiredViewAsType(source, R.id.image5, "field 'imageViews'", RoundedImageView.class));
  }

  @Override
  public void unbind() {
    MultipyImageView target = this.target;
    // Because target is nulled below, a second unbind call throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.row0 = null;
    target.row1 = null;
    target.imageViews = null;
  }
}
