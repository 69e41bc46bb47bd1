/*
 * Connects a FunLearnReviewFragment to its layout. The constructor looks up the next bar, the
 * recycler and the intro view for the fragment's fields. It then wires the again, complete and
 * back buttons to their handlers, and unbind undoes all of it once.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;

public class FunLearnReviewFragment_ViewBinding implements Unbinder {
    public FunLearnReviewFragment target;

    /**
     * Clickable views are kept so unbind can remove their listeners; the next bar is bound only as
     * a field and gets no listener here.
     */
    public View view2131296828;
    public View view2131296827;
    public View view2131296803;

    @UiThread
    public FunLearnReviewFragment_ViewBinding(final FunLearnReviewFragment target, View source) {
        this.target = target;

        // Each required lookup throws when the id is missing or, for typed lookups, when the view
        // has another class, and the error message names the field.
        target.barNextView = Utils.findRequiredView(source, R.id.funlearn_bar_next, "field 'barNextView'");
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.funlearnreview_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.introduceView = Utils.findRequiredViewAsType(source, R.id.funlearnreview_introduce, "field 'introduceView'", FunLearnLoadingView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.funlearnreview_btn_again, "method 'onAgainClicked'");
        view2131296827 = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it, so a fast double tap does not reach onAgainClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAgainClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.funlearnreview_btn_complete, "method 'onCompleteBackClicked'");
        view2131296828 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompleteBackClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.funlearn_bar_back, "method 'onBackClicked'");
        view2131296803 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClicked();
            }
        });

    }

    @Override
    public void unbind() {
        FunLearnReviewFragment target = this.target;
        // Unbinding twice throws, because target was cleared by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.barNextView = null;
        target.mRecyclerView = null;
        target.introduceView = null;

        // Listeners are removed in the order they were bound, and after this none of the three
        // buttons can call into the fragment.
        view2131296827.setOnClickListener(null);
        view2131296827 = null;
        view2131296828.setOnClickListener(null);
        view2131296828 = null;
        view2131296803.setOnClickListener(null);
        view2131296803 = null;
    }
}
