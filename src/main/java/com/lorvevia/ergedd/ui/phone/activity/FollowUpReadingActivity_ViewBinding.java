/*
 * Connects the seven view fields of FollowUpReadingActivity to views inside source, and clears
 * them again. The constructor looks up each id and fails with the given field name if the view is
 * absent or, for the typed lookups, of the wrong class. unbind nulls the same fields and drops the
 * target.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class FollowUpReadingActivity_ViewBinding implements Unbinder {
  private FollowUpReadingActivity target;

  @UiThread
  public FollowUpReadingActivity_ViewBinding(FollowUpReadingActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    // The class argument makes a view of another type fail here, rather than at a later use.
    target.wordList = Utils.findRequiredViewAsType(source, R.id.word_list, "field 'wordList'", RecyclerView.class);
    target.boundary = Utils.findRequiredView(source, R.id.sentence_boundary, "field 'boundary'");
    target.sentenceText = Utils.findRequiredViewAsType(source, R.id.ctv_sentence, "field 'sentenceText'", CommonTextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'contentLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FollowUpReadingActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.wordList = null;
    target.boundary = null;
    target.sentenceText = null;
    target.contentLayout = null;
    target.progressBar = null;
    target.mErrorView = null;
  }
}
