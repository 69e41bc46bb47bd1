/*
 * Connects the seven ButterKnife-annotated view fields of the vocabulary activity to their layout
 * views and clears them again. The constructor looks up each view by id under the given root and
 * casts it to the field's type, and unbind nulls every field. unbind may run only once per
 * binding.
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
import com.lorvevia.ergedd.view.FilmListMineDeleteView;

public class VocabularyActivity_ViewBinding implements Unbinder {
  public VocabularyActivity activity;

  @UiThread
  public VocabularyActivity_ViewBinding(VocabularyActivity activity, View view) {
    this.activity = activity;
    // findRequiredViewAsType fails if the id is missing or has the wrong type, and the quoted
    // field name appears in that error.
    activity.vocabularyBookList = Utils.findRequiredViewAsType(view, R.id.vocabulary_book_list, "field 'vocabularyBookList'", RecyclerView.class);
    activity.progressBar = Utils.findRequiredViewAsType(view, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    activity.mErrorImageView = Utils.findRequiredViewAsType(view, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    activity.mErrorTextView = Utils.findRequiredViewAsType(view, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    activity.mErrorTitleView = Utils.findRequiredViewAsType(view, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
    activity.errorLayout = Utils.findRequiredViewAsType(view, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    activity.editView = Utils.findRequiredViewAsType(view, R.id.edit_view, "field 'editView'", FilmListMineDeleteView.class);
  }

  @Override
  public void unbind() {
    // The activity reference is nulled before the fields are cleared, so a second unbind throws
    // IllegalStateException.
    VocabularyActivity target = activity;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    activity = null;

    target.vocabularyBookList = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.mErrorTitleView = null;
    target.errorLayout = null;
    target.editView = null;
  }
}
