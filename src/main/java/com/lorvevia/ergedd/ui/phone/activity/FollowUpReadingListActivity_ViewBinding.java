/*
 * Looks up a list screen's views by id in a given root and stores them on the target's fields, and
 * later releases them. The constructor fills the top bar, list, spinner, empty layout, banner
 * image and title text. unbind nulls the same fields and works once only, since it drops its own
 * target reference first.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class FollowUpReadingListActivity_ViewBinding implements Unbinder {
  public FollowUpReadingListActivity target;

  @UiThread
  public FollowUpReadingListActivity_ViewBinding(FollowUpReadingListActivity target, View source) {
    this.target = target;

    // findRequiredView throws with the quoted field text if the id is missing, and the AsType
    // calls also check the view's class.
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.courseList = Utils.findRequiredViewAsType(source, R.id.course_list, "field 'courseList'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mEmptyLayout'", LinearLayout.class);
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.course_banner, "field 'bannerImage'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleTv'", TextView.class);
  }

  @Override
  public void unbind() {
    FollowUpReadingListActivity target = this.target;
    // A second unbind call fails here because this.target was already nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.courseList = null;
    target.progressBar = null;
    target.mEmptyLayout = null;
    target.bannerImage = null;
    target.titleTv = null;
  }
}
