/*
 * Assigns each bound view field of CollectionAndHistoryActivity by looking up its id in the source
 * view, and sets them all back to null in unbind. Each lookup checks that the view exists and has
 * the expected type, and a failure message names the quoted field.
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
import com.lorvevia.ergedd.view.ProfileVideoCacheDeleteView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.WordCardNavView;

public class CollectionAndHistoryActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null afterwards marks the bindings as cleared.
   */
  private CollectionAndHistoryActivity target;

  @UiThread
  public CollectionAndHistoryActivity_ViewBinding(CollectionAndHistoryActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view is of another type, so a
    // layout lacking any of these ids fails at bind time rather than later.
    target.navView = Utils.findRequiredViewAsType(source, R.id.smart_top_bar_layout, "field 'navView'", WordCardNavView.class);
    target.mContainerPager = Utils.findRequiredViewAsType(source, R.id.pager_fragment_video_container, "field 'mContainerPager'", SupportViewPagerFixed.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    target.mErrorImage = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImage'", ImageView.class);
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.clearBtn = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'clearBtn'", CommonTextView.class);
    // The field is a plain View, so no type check is needed.
    target.mCacheUsage = Utils.findRequiredView(source, R.id.cache_usage , "field 'mCacheUsage'");
    target.cacheProgressBar = Utils.findRequiredViewAsType(source, R.id.cache_progress, "field 'cacheProgressBar'", ProgressBar.class);
    target.cacheText = Utils.findRequiredViewAsType(source, R.id.cache_text, "field 'cacheText'", CommonTextView.class);
    target.mProfileEditView = Utils.findRequiredViewAsType(source, R.id.profile_edit_view, "field 'mProfileEditView'", ProfileVideoCacheDeleteView.class);
  }

  @Override
  public void unbind() {
    CollectionAndHistoryActivity target = this.target;
    // A second unbind call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views. Any handler that reads them
    // afterwards gets null, which resetProfileEditView and showProfileEdit check for.
    target.navView = null;
    target.mContainerPager = null;
    target.progressBar = null;
    target.mErrorView = null;
    target.mErrorImage = null;
    target.mErrorTextView = null;
    target.contentLayout = null;
    target.clearBtn = null;
    target.mCacheUsage = null;
    target.cacheProgressBar = null;
    target.cacheText = null;
    target.mProfileEditView = null;
  }
}
