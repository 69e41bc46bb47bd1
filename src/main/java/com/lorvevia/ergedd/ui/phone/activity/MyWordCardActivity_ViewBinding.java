/*
 * ButterKnife binding for MyWordCardActivity. The constructor looks up each @BindView id in source
 * and assigns the matching field, and unbind clears those fields again. unbind may run only once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.WordCardNavView;

public class MyWordCardActivity_ViewBinding implements Unbinder {
  public MyWordCardActivity target;

  @UiThread
  public MyWordCardActivity_ViewBinding(MyWordCardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // field description names the field in that error.
    target.navView = Utils.findRequiredViewAsType(source, R.id.smart_top_bar_layout, "field 'navView'", WordCardNavView.class);
    target.mContainerPager = Utils.findRequiredViewAsType(source, R.id.pager_fragment_video_container, "field 'mContainerPager'", SupportViewPagerFixed.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    target.mErrorImage = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImage'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyWordCardActivity target = this.target;
    // A second unbind throws. target is cleared before the fields, so later calls fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navView = null;
    target.mContainerPager = null;
    target.progressBar = null;
    target.mErrorView = null;
    target.mErrorImage = null;
    target.mErrorTextView = null;
    target.contentLayout = null;
    target.titleLayout = null;
  }
}
