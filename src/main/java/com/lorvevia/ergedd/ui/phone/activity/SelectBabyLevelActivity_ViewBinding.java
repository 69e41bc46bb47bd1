/*
 * Connects SelectBabyLevelActivity's annotated fields and click methods to the views of an
 * inflated layout. The constructor looks up each required view by id and assigns it to the target.
 * For the next and listen-test views it also installs debouncing click listeners that call
 * clickNextBtn and clickListenBtn. Those two views are kept in their own fields so unbind can
 * remove the listeners. unbind also clears the target and every bound field, and a second call
 * throws IllegalStateException.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView;

public class SelectBabyLevelActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    public SelectBabyLevelActivity target;

    public View nextLayoutView;
    public View listenTestView;

    @UiThread
    public SelectBabyLevelActivity_ViewBinding(final SelectBabyLevelActivity target, View source) {
        this.target = target;

        target.topBar = Utils.findRequiredView(source, R.id.top_bar, "field 'topBar'");
        // The lookup message names both the field and the click method, so a missing view is
        // reported for both.
        View view = Utils.findRequiredView(source, R.id.baby_level_next_layout, "field 'nextLayout' and method 'clickNextBtn'");
        target.nextLayout = Utils.castView(view, R.id.baby_level_next_layout, "field 'nextLayout'", LinearLayout.class);
        nextLayoutView = view;
        // The debouncing listener drops repeat clicks that arrive before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickNextBtn();
            }
        });
        // Fails if the id is absent from the layout or the view is not of the given type.
        target.babyLevel = Utils.findRequiredViewAsType(source, R.id.baby_level, "field 'babyLevel'", NumberPickerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
        target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NestedScrollView.class);
        target.nextText = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'nextText'", CommonTextView.class);

        view = Utils.findRequiredView(source, R.id.baby_level_listen_test, "field 'listenTest' and method 'clickListenBtn'");
        target.listenTest = Utils.castView(view, R.id.baby_level_listen_test, "field 'listenTest'", LinearLayout.class);
        listenTestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickListenBtn();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy still reaches the activity after the field is cleared, so its bound
        // fields can be nulled below.
        SelectBabyLevelActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.topBar = null;
        target.nextLayout = null;
        target.babyLevel = null;
        target.progressBar = null;
        target.errorLayout = null;
        target.scrollView = null;
        target.nextText = null;
        target.listenTest = null;

        // Detaching the listeners stops these views from keeping the activity reachable through
        // the anonymous listeners.
        nextLayoutView.setOnClickListener(null);
        nextLayoutView =  null;
        listenTestView.setOnClickListener(null);
        listenTestView =  null;
    }
}
