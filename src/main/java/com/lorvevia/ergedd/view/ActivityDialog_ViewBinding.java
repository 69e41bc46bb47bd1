/*
 * Wires ActivityDialog's views and taps. The constructor finds each required view in source, casts
 * it into the dialog's field, keeps it, and attaches a debounced listener that calls rootClick or
 * closeClick. unbind() nulls the dialog's fields, removes both listeners, and throws if called a
 * second time.
 */
package com.lorvevia.ergedd.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;

public class ActivityDialog_ViewBinding implements Unbinder {
  public ActivityDialog target;

  public View activityImageView;

  public View closeButtonView;

  @UiThread
  public ActivityDialog_ViewBinding(final ActivityDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the string names the field and method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.actvity_image, "field 'imageView' and method 'rootClick'");
    target.imageView = Utils.castView(view, R.id.actvity_image, "field 'imageView'", RoundedImageView.class);
    activityImageView = view;
    // DebouncingOnClickListener ignores a tap that arrives before the previous one has been
    // handled, so rapid taps reach rootClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'closeView' and method 'closeClick'");
    target.closeView = Utils.castView(view, R.id.close, "field 'closeView'", ImageView.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ActivityDialog target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.closeView = null;

    // Listeners are removed so the views no longer hold references to the dialog.
    activityImageView.setOnClickListener(null);
    activityImageView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
