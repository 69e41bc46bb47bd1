/*
 * Looks up each view of the level-detail screen under the given root and stores it in the
 * activity's fields. It fails fast with a message naming the field when a required view is missing
 * or has the wrong type. The enter layout's click is wired to clickEnterBtn through a debouncing
 * listener. unbind reverses this: it nulls every bound field, detaches that listener, and may run
 * only once per binding.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class BabyLevelDetailActivity_ViewBinding implements Unbinder {
  public BabyLevelDetailActivity target;

  /**
   * Kept separately so unbind can still reach the view and remove its click listener after
   * target.enterLayout has been set to null.
   */
  public View enterLayoutView;

  @UiThread
  public BabyLevelDetailActivity_ViewBinding(final BabyLevelDetailActivity target, View source) {
    this.target = target;

    View view;
    target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.baby_level_detail_header, "field 'headerLayout'", LinearLayout.class);
    target.detailImage = Utils.findRequiredViewAsType(source, R.id.baby_level_detail_image, "field 'detailImage'", ImageView.class);
    target.detailTitle = Utils.findRequiredViewAsType(source, R.id.baby_level_detail_title, "field 'detailTitle'", TextView.class);
    target.detailDesc = Utils.findRequiredViewAsType(source, R.id.baby_level_detail_desc, "field 'detailDesc'", TextView.class);
    target.detailStudyList = Utils.findRequiredViewAsType(source, R.id.rcy_baby_detail_study, "field 'detailStudyList'", RecyclerView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rcy_baby_detail, "field 'recyclerView'", RecyclerView.class);
    target.detailStudyGetLayout = Utils.findRequiredViewAsType(source, R.id.baby_level_detail_study_get_layout, "field 'detailStudyGetLayout'", LinearLayout.class);
    // The enter layout is fetched once as a plain View, so the same instance both fills the typed
    // field and receives the click listener. The message names both the field and the method, so a
    // missing view is reported for each.
    view = Utils.findRequiredView(source, R.id.baby_detail_enter_layout, "field 'enterLayout' and method 'clickEnterBtn'");
    target.enterLayout = Utils.castView(view, R.id.baby_detail_enter_layout, "field 'enterLayout'", LinearLayout.class);
    enterLayoutView = view;
    // ButterKnife's debouncing listener ignores a click that follows one it has just handled, so a
    // quick double tap runs clickEnterBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEnterBtn();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    target.errorImage = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'errorImage'", ImageView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'errorText'", CommonTextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
    target.enterText = Utils.findRequiredViewAsType(source, R.id.baby_detail_enter_text, "field 'enterText'", CommonTextView.class);
    target.collectionBtn = Utils.findRequiredViewAsType(source, R.id.title_sheet_collection_image, "field 'collectionBtn'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and clearing this.target before the field resets means a second call
    // finds null and throws IllegalStateException.
    BabyLevelDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.headerLayout = null;
    target.detailImage = null;
    target.detailTitle = null;
    target.detailDesc = null;
    target.detailStudyList = null;
    target.recyclerView = null;
    target.detailStudyGetLayout = null;
    target.enterLayout = null;
    target.progressBar = null;
    target.errorLayout = null;
    target.errorImage = null;
    target.errorText = null;
    target.scrollView = null;
    target.enterText = null;
    target.collectionBtn = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    enterLayoutView.setOnClickListener(null);
    enterLayoutView = null;
  }
}
