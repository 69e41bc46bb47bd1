/*
 * Connects PathListActivity's annotated fields to the views in its layout and clears them again.
 * The constructor looks up each id under source, checks that the view exists with the expected
 * type and assigns it to the activity; unbind nulls those fields and may be called only once.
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

public class PathListActivity_ViewBinding implements Unbinder {
  private PathListActivity target;

  @UiThread
  public PathListActivity_ViewBinding(PathListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.path_list, "field 'recyclerView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PathListActivity target = this.target;
    // A second unbind call is rejected, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.mErrorTitleView = null;
    target.errorLayout = null;
  }
}
