/*
 * Connects ChildReadCompleteActivity's word list, progress bar and complete button to its fields,
 * sends complete-button clicks to its onClick, and releases all of them in unbind.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class ChildReadCompleteActivity_ViewBinding implements Unbinder {
  public ChildReadCompleteActivity target;

  public View completeView;

  @UiThread
  public ChildReadCompleteActivity_ViewBinding(final ChildReadCompleteActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id, naming the field and method in its
    // message.
    view = Utils.findRequiredView(source, R.id.complete, "field 'completeBtn' and method 'onClick'");
    target.completeBtn = Utils.castView(view, R.id.complete, "field 'completeBtn'", LinearLayout.class);
    completeView = view;
    // A debounced listener, so repeated quick taps post only one PositionEvent.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.word_list = Utils.findRequiredViewAsType(source, R.id.word_list, "field 'word_list'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    // A second call throws because target has already been cleared. Fields and the listener are
    // nulled so the activity can be released.
    ChildReadCompleteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.completeBtn = null;
    target.word_list = null;
    target.progressBar = null;

    completeView.setOnClickListener(null);
    completeView = null;
  }
}
