/*
 * Finds SearchRankItemView's icon, index and text views by id in the source view and assigns them
 * to its fields. A missing or wrongly typed view makes the constructor fail instead of leaving a
 * field null.
 */
package com.lorvevia.ergedd.view.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class SearchRankItemView_ViewBinding implements Unbinder {
  public SearchRankItemView target;

  @UiThread
  public SearchRankItemView_ViewBinding(SearchRankItemView target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.index = Utils.findRequiredViewAsType(source, R.id.index, "field 'index'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchRankItemView target = this.target;
    // A binding can be cleared only once: target is nulled before the fields, so a second unbind
    // throws at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.index = null;
    target.text = null;
  }
}
