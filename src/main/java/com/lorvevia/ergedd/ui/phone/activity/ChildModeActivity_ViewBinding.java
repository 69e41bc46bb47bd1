/*
 * Connects ChildModeActivity's views to its public fields, routes parent-mode button clicks to its
 * onClick, and undoes both in unbind.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class ChildModeActivity_ViewBinding implements Unbinder {
  public ChildModeActivity target;

  public View parentModeBtnView;

  @UiThread
  public ChildModeActivity_ViewBinding(final ChildModeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks the id. The description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.parent_mode_btn, "field 'parent_mode_btn' and method 'onClick'");
    target.parent_mode_btn = Utils.castView(view, R.id.parent_mode_btn, "field 'parent_mode_btn'", ImageView.class);
    // Keeps the button so unbind can remove its listener after the target fields are cleared.
    parentModeBtnView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double tap
    // opens only one unlock dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.rcy_child = Utils.findRequiredViewAsType(source, R.id.rcy_child, "field 'rcy_child'", RecyclerView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    target.errorImg = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'errorImg'", ImageView.class);
    target.errorText = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'errorText'", CommonTextView.class);
    target.erroTitleText = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'erroTitleText'", CommonTextView.class);
  }

  @Override
  public void unbind() {
    ChildModeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parent_mode_btn = null;
    target.rcy_child = null;
    target.contentLayout = null;
    target.progressBar = null;
    target.errorLayout = null;
    target.errorImg = null;
    target.errorText = null;
    target.erroTitleText = null;

    parentModeBtnView.setOnClickListener(null);
    parentModeBtnView = null;
  }
}
