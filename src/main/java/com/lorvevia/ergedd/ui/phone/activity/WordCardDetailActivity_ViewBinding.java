/*
 * Fills the activity's five bound view fields from the inflated view tree, each found by resource
 * id and checked against its expected type. `unbind` detaches from the activity and sets those
 * fields back to null.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class WordCardDetailActivity_ViewBinding implements Unbinder {
  public WordCardDetailActivity target;

  @UiThread
  public WordCardDetailActivity_ViewBinding(WordCardDetailActivity target, View source) {
    this.target = target;

    // `findRequiredViewAsType` throws if the id is missing or the view has another type; the
    // quoted field name appears in that error.
    target.wordCardList = Utils.findRequiredViewAsType(source, R.id.word_card_list, "field 'wordCardList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    WordCardDetailActivity target = this.target;
    // A second `unbind` throws because `target` was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so the binding stops referencing the
    // activity.
    this.target = null;

    target.wordCardList = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.errorLayout = null;
  }
}
