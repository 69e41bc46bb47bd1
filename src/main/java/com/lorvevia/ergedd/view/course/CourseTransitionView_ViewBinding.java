/*
 * Assigns CourseTransitionView's message text view and loading image from the inflated layout, and
 * throws if either id is missing or of the wrong type. unbind clears both fields and the target,
 * and a second call throws IllegalStateException.
 */
package com.lorvevia.ergedd.view.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class CourseTransitionView_ViewBinding implements Unbinder {
  public CourseTransitionView target;

  @UiThread
  public CourseTransitionView_ViewBinding(CourseTransitionView target, View source) {
    this.target = target;

    target.loadingViewMsg = Utils.findRequiredViewAsType(source, R.id.coursetransition_loading_msg, "field 'loadingViewMsg'", TextView.class);
    // The view later casts this image's drawable to AnimationDrawable.
    target.loadingAnimationView = Utils.findRequiredViewAsType(source, R.id.coursetransition_loading_animation, "field 'loadingAnimationView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CourseTransitionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingViewMsg = null;
    target.loadingAnimationView = null;
  }
}
