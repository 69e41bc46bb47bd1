/*
 * Binds the fragment's container and introduce view from the inflated root by id and type. unbind
 * sets both fields back to null and throws if it is called a second time.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.course.CourseTransitionView;

public class CourseGameFragment_ViewBinding implements Unbinder {
  public CourseGameFragment target;

  @UiThread
  public CourseGameFragment_ViewBinding(CourseGameFragment target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", ConstraintLayout.class);
    target.introduceView = Utils.findRequiredViewAsType(source, R.id.coursegame_introduce, "field 'introduceView'", CourseTransitionView.class);
  }

  @Override
  public void unbind() {
    CourseGameFragment target = this.target;
    // Clearing target first makes any second unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.introduceView = null;
  }
}
