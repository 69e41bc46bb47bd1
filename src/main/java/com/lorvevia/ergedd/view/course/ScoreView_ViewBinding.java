/*
 * Assigns ScoreView's title text view and three star images from the inflated layout, and each
 * lookup throws if its id is missing or of the wrong type. unbind nulls the four fields and the
 * target, so the view must not be updated afterwards, and a second unbind throws
 * IllegalStateException.
 */
package com.lorvevia.ergedd.view.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class ScoreView_ViewBinding implements Unbinder {
  public ScoreView target;

  @UiThread
  public ScoreView_ViewBinding(ScoreView target, View source) {
    this.target = target;

    // The description string names the field in the exception message.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.viewscore_title, "field 'titleView'", TextView.class);
    target.firstStartView = Utils.findRequiredViewAsType(source, R.id.viewscore_first, "field 'firstStartView'", ImageView.class);
    target.secondStartView = Utils.findRequiredViewAsType(source, R.id.viewscore_second, "field 'secondStartView'", ImageView.class);
    target.thirdStartView = Utils.findRequiredViewAsType(source, R.id.viewscore_third, "field 'thirdStartView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScoreView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.firstStartView = null;
    target.secondStartView = null;
    target.thirdStartView = null;
  }
}
