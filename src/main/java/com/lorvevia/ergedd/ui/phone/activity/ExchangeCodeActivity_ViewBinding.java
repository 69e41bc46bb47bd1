/*
 * Binds the exchange-code screen's views to an ExchangeCodeActivity. The constructor looks up the
 * code input, exchange button, progress bar and clear layout in the source view and stores them on
 * the activity. It also attaches debounced click listeners that call clickExchange and
 * clickClearExchangeCode. unbind reverses this by nulling the activity fields and detaching both
 * listeners, and it can succeed only once.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonEditText;
import com.lorvevia.ergedd.view.CommonTextView;

public class ExchangeCodeActivity_ViewBinding implements Unbinder {
  public ExchangeCodeActivity target;

  /**
   * Kept so unbind can detach the click listener later; it holds the same view as
   * target.exchangeBtn.
   */
  public View exchangeButtonView;

  public View clearLayoutView;

  @UiThread
  public ExchangeCodeActivity_ViewBinding(final ExchangeCodeActivity target, View source) {
    this.target = target;

    View view;
    target.etExchangeCode = Utils.findRequiredViewAsType(source, R.id.et_exchange_code, "field 'etExchangeCode'", CommonEditText.class);
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.exchange_button, "field 'exchangeBtn' and method 'clickExchange'");
    target.exchangeBtn = Utils.castView(view, R.id.exchange_button, "field 'exchangeBtn'", CommonTextView.class);
    exchangeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickExchange();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.exchange_edit_clear, "field 'clearLayout' and method 'clickClearExchangeCode'");
    target.clearLayout = Utils.castView(view, R.id.exchange_edit_clear, "field 'clearLayout'", LinearLayout.class);
    clearLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickClearExchangeCode();
      }
    });
  }

  @Override
  public void unbind() {
    ExchangeCodeActivity target = this.target;
    // A second unbind call throws rather than silently succeeding, because the first call has
    // already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etExchangeCode = null;
    target.exchangeBtn = null;
    target.progressBar = null;
    target.clearLayout = null;

    // Removing the listeners stops later clicks from reaching an activity whose bindings have been
    // cleared.
    exchangeButtonView.setOnClickListener(null);
    exchangeButtonView = null;
    clearLayoutView.setOnClickListener(null);
    clearLayoutView = null;
  }
}
