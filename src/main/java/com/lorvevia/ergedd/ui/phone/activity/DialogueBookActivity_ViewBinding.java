/*
 * Binds DialogueBookActivity's seven annotated view fields to views found in the inflated layout,
 * and clears them again on unbind.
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

public class DialogueBookActivity_ViewBinding implements Unbinder {
  public DialogueBookActivity activity;

  @UiThread
  public DialogueBookActivity_ViewBinding(DialogueBookActivity activity, View source) {
    this.activity = activity;
    activity.dilaogueBookList = Utils.findRequiredViewAsType(source, R.id.dialogue_book_list, "field 'dilaogueBookList'", RecyclerView.class);
    activity.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    activity.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    activity.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    activity.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
    activity.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    activity.editView = Utils.findRequiredViewAsType(source, R.id.edit_view, "field 'editView'", FilmListMineDeleteView.class);
  }

  @Override
  public void unbind() {
    DialogueBookActivity activity = this.activity;
    // Unbind may run only once; a second call throws because the activity reference is already
    // cleared.
    if (activity == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the activity reference and every view field means the binding no longer holds the
    // activity or its views after unbinding.
    this.activity = null;
    activity.dilaogueBookList = null;
    activity.progressBar = null;
    activity.mErrorImageView = null;
    activity.mErrorTextView = null;
    activity.mErrorTitleView = null;
    activity.errorLayout = null;
    activity.editView = null;
  }
}
