/*
 * Connects a FunLearnQuizFragment to its inflated layout. The constructor finds each required view
 * by id, stores it in the fragment's fields and attaches click listeners that call the fragment's
 * back and next handlers. unbind undoes all of this, and it can be called only once.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;

public class FunLearnQuizFragment_ViewBinding implements Unbinder {
    public FunLearnQuizFragment target;

    /**
     * The two clickable views are kept here so unbind can detach their listeners after the
     * fragment's own references are cleared.
     */
    public View view2131296804;
    public View view2131296803;

    @UiThread
    public FunLearnQuizFragment_ViewBinding(final FunLearnQuizFragment target, View source) {
        this.target = target;
        // Each required lookup throws when the id is missing from the layout or the view has the
        // wrong type, and the error message names the field.
        target.simpleDraweeView = Utils.findRequiredViewAsType(source, R.id.funlearnquiz_bg, "field 'simpleDraweeView'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.funlearnquiz_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.introduceView = Utils.findRequiredViewAsType(source, R.id.funlearnquiz_introduce, "field 'introduceView'", FunLearnLoadingView.class);
        target.maskView = Utils.findRequiredView(source, R.id.funlearnquiz_mask, "field 'maskView'");
        View view;
        view = Utils.findRequiredView(source, R.id.funlearn_bar_next, "method 'onNextCourseClicked'");
        view2131296804 = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it, so a fast double tap does not reach the fragment twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextCourseClicked();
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
        FunLearnQuizFragment target = this.target;
        // A second unbind throws, because target was cleared by the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Clearing the fields releases the fragment's references to the views, and removing the
        // listeners stops the buttons from calling into the fragment.
        target.simpleDraweeView = null;
        target.mRecyclerView = null;
        target.introduceView = null;
        target.maskView = null;
        view2131296804.setOnClickListener(null);
        view2131296804 = null;
        view2131296803.setOnClickListener(null);
        view2131296803 = null;
    }
}
