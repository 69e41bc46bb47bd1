/*
 * Binds the study-duration activity's annotated view fields to views in the inflated layout, and
 * clears them again. The constructor looks up each id and casts the view to the field's type.
 * unbind nulls every field and drops the target, so calling unbind a second time throws
 * IllegalStateException.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.StudyDurationNavView;

public class StudyDruationActivity_ViewBinding implements Unbinder {
  private StudyDruationActivity target;

  @UiThread
  public StudyDruationActivity_ViewBinding(StudyDruationActivity target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when the id is missing or the view has
    // the wrong type.
    target.navView = Utils.findRequiredViewAsType(source, R.id.smart_top_bar_layout, "field 'navView'", StudyDurationNavView.class);
    target.mContainerPager = Utils.findRequiredViewAsType(source, R.id.pager_fragment_video_container, "field 'mContainerPager'", SupportViewPagerFixed.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    StudyDruationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields is what makes a repeated unbind fail straight
    // away.
    this.target = null;

    target.navView = null;
    target.mContainerPager = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.mErrorTitleView = null;
    target.errorLayout = null;
  }
}
