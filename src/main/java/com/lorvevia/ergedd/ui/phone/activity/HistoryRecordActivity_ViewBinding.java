/*
 * Fills the activity's five @BindView fields from views found in the source view, and nulls them
 * again on unbind.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.ProfileVideoCacheDeleteView;

public class HistoryRecordActivity_ViewBinding implements Unbinder {
  public HistoryRecordActivity target;

  @UiThread
  public HistoryRecordActivity_ViewBinding(HistoryRecordActivity target, View source) {
    this.target = target;

    // Each findRequired lookup throws if the id is missing from the layout, naming the field in
    // the message. A layout without one of these views therefore fails at bind time instead of
    // later through a null field.
    target.clearBtn = Utils.findRequiredViewAsType(source, R.id.title_right_text, "field 'clearBtn'", CommonTextView.class);
    target.mCacheUsage = Utils.findRequiredView(source, R.id.cache_usage, "field 'mCacheUsage'");
    target.cacheProgressBar = Utils.findRequiredViewAsType(source, R.id.cache_progress, "field 'cacheProgressBar'", ProgressBar.class);
    target.cacheText = Utils.findRequiredViewAsType(source, R.id.cache_text, "field 'cacheText'", CommonTextView.class);
    target.mProfileEditView = Utils.findRequiredViewAsType(source, R.id.profile_edit_view, "field 'mProfileEditView'", ProfileVideoCacheDeleteView.class);
  }

  @Override
  public void unbind() {
    HistoryRecordActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clearBtn = null;
    target.mCacheUsage = null;
    target.cacheProgressBar = null;
    target.cacheText = null;
    target.mProfileEditView = null;
  }
}
