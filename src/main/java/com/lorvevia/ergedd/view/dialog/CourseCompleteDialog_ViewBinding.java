/*
 * Assigns CourseCompleteDialog's relearn and next ImageView fields by resource id from the root
 * view, with each lookup naming its field. unbind nulls both fields and the target, and throws
 * IllegalStateException if called again.
 */
package com.lorvevia.ergedd.view.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class CourseCompleteDialog_ViewBinding implements Unbinder {
  public CourseCompleteDialog target;

  @UiThread
  public CourseCompleteDialog_ViewBinding(CourseCompleteDialog target, View source) {
    this.target = target;

    target.relearnView = Utils.findRequiredViewAsType(source, R.id.coursecomplete_relearn, "field 'relearnView'", ImageView.class);
    target.nextView = Utils.findRequiredViewAsType(source, R.id.coursecomplete_next, "field 'nextView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CourseCompleteDialog target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relearnView = null;
    target.nextView = null;
  }
}
