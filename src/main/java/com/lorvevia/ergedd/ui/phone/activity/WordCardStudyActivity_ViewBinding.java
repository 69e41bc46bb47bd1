/*
 * Binds WordCardStudyActivity's seven annotated view fields to the views with matching IDs in a
 * given root view, and clears them again on unbind. The constructor looks up each required view
 * and checks its type, using the field name as the description; unbind nulls the same fields.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;

public class WordCardStudyActivity_ViewBinding implements Unbinder {
  private WordCardStudyActivity target;

  @UiThread
  public WordCardStudyActivity_ViewBinding(WordCardStudyActivity target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.wordCardList = Utils.findRequiredViewAsType(source, R.id.word_card_list, "field 'wordCardList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    target.supportViewPagerFixed = Utils.findRequiredViewAsType(source, R.id.word_card_pager_container, "field 'supportViewPagerFixed'", SupportViewPagerFixed.class);
  }

  @Override
  public void unbind() {
    WordCardStudyActivity target = this.target;
    // Nulling target makes a second unbind throw rather than silently do nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.wordCardList = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.errorLayout = null;
    target.supportViewPagerFixed = null;
  }
}
