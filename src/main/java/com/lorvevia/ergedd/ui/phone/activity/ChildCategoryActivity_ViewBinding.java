/*
 * Wires the category screen's views into the activity's fields and clears them again on unbind.
 * The constructor looks up each view by id under source and casts it to the field's type; the
 * quoted field names appear only in the error raised when a view is missing or has the wrong type.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class ChildCategoryActivity_ViewBinding implements Unbinder {
  /**
   * Held so that unbind knows which activity to clear; it is null after unbind.
   */
  public ChildCategoryActivity target;

  @UiThread
  public ChildCategoryActivity_ViewBinding(ChildCategoryActivity target, View source) {
    this.target = target;

    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.categoryList = Utils.findRequiredViewAsType(source, R.id.category_list, "field 'categoryList'", RecyclerView.class);
    target.videoList = Utils.findRequiredViewAsType(source, R.id.category_video_list, "field 'videoList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChildCategoryActivity target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the eight bound views are cleared; the adapters and layout managers created in
    // initViews are left as they are.
    target.mScrollView = null;
    target.categoryList = null;
    target.videoList = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.mErrorTitleView = null;
    target.errorLayout = null;
  }
}
