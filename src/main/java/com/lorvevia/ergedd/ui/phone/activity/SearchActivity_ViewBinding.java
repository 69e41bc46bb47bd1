/*
 * Binds the views of a search screen's layout onto a SearchActivity and wires four of them to
 * click handlers. The constructor does every lookup at once, and unbind undoes it. Each required
 * view is found inside the given source view and stored in a field of the target. The four
 * clickable views are also kept in this object so that unbind can detach their listeners. unbind
 * can succeed only once, because a second call throws.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.ReflowContainerView;

public class SearchActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  public SearchActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view; the three view fields
   * below serve the same purpose for their own views.
   */
  public View searchLayoutView;

  public View clearView;

  public View deleteLocalSearchView;

  public View backView;

  @UiThread
  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source and puts the field and method
    // named in the string into its message. A layout missing this view therefore fails at bind
    // time rather than later.
    view = Utils.findRequiredView(source, R.id.search_layout, "field 'searchLayout' and method 'clickSearch'");
    target.searchLayout = Utils.castView(view, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    searchLayoutView = view;
    // The debouncing listener drops taps that arrive before an earlier tap has been handled, so a
    // rapid double tap runs clickSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSearch();
      }
    });
    // Does the lookup and the type check in one call; a view whose class is not CommonEditText
    // makes this throw.
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", CommonEditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'mErrorView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'clearLayout' and method 'clickClear'");
    target.clearLayout = Utils.castView(view, R.id.search_clear, "field 'clearLayout'", LinearLayout.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickClear();
      }
    });
    target.historySearchLayout = Utils.findRequiredViewAsType(source, R.id.search_history, "field 'historySearchLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.local_search_del_layout, "field 'deleteLocalSearchHistory' and method 'clickDeleteLocalSearch'");
    target.deleteLocalSearchHistory = Utils.castView(view, R.id.local_search_del_layout, "field 'deleteLocalSearchHistory'", LinearLayout.class);
    deleteLocalSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickDeleteLocalSearch();
      }
    });
    target.historyRecord = Utils.findRequiredViewAsType(source, R.id.local_history_record, "field 'historyRecord'", ReflowContainerView.class);
    target.recommondList = Utils.findRequiredViewAsType(source, R.id.search_recommond_list, "field 'recommondList'", RecyclerView.class);
    target.albumList = Utils.findRequiredViewAsType(source, R.id.rcy_album, "field 'albumList'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.search_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.title_back, "field 'backBtn' and method 'clickBack'");
    target.backBtn = Utils.castView(view, R.id.title_back, "field 'backBtn'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBack();
      }
    });
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is cleared so the steps below can still reach the
    // activity.
    SearchActivity target = this.target;
    // A second unbind finds the field already null and fails here instead of working on views that
    // were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchLayout = null;
    target.etSearch = null;
    target.progressBar = null;
    target.mErrorView = null;
    target.clearLayout = null;
    target.historySearchLayout = null;
    target.deleteLocalSearchHistory = null;
    target.historyRecord = null;
    target.recommondList = null;
    target.albumList = null;
    target.emptyLayout = null;
    target.backBtn = null;
    target.titleLayout = null;

    // Each listener holds a reference to target, so clearing it drops that reference along with
    // the stored view.
    searchLayoutView.setOnClickListener(null);
    searchLayoutView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    deleteLocalSearchView.setOnClickListener(null);
    deleteLocalSearchView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
