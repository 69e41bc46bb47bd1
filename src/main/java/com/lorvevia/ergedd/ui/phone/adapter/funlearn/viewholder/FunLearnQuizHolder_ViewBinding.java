/*
 * Looks up each view of FunLearnQuizHolder in the item view and wires its clicks. The constructor
 * finds each id, casts it to ImageView where the field needs one, and installs debouncing
 * listeners that forward to the holder. Both the title picture and the horn call onHornClicked,
 * while the left and right layouts call onLeftLayClicked and onRightLayClicked. The clicked views
 * are kept here so that unbind can remove their listeners after it clears the holder's fields.
 * unbind may run only once.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

/**
 * FunLearn 列表中Quiz的ViewBinding
 */
public class FunLearnQuizHolder_ViewBinding implements Unbinder {
    /**
     * The holder is cleared to null by unbind, and a null value marks the binding as already
     * released.
     */
    public FunLearnQuizHolder target;

    /**
     * These are kept apart from the holder's fields so that unbind can still reach the views after
     * it has nulled those fields and remove their listeners.
     */
    public View titleContentClickTarget;
    public View titleHornClickTarget;
    public View leftLayClickTarget;
    public View rightLayClickTarget;

    @UiThread
    public FunLearnQuizHolder_ViewBinding(FunLearnQuizHolder target, View source) {
        this.target = target;

        View view;
        // R.id.item_funlearnquiz_title_content
        view = Utils.findRequiredView(source, R.id.item_funlearnquiz_title_content, "field 'titleContentView' and method 'onHornClicked'");
        // castView throws if the view found is not an ImageView.
        target.titleContentView = Utils.castView(view, R.id.item_funlearnquiz_title_content, "field 'titleContentView'", ImageView.class);
        this.titleContentClickTarget = view;
        // ButterKnife's debouncing listener drops further clicks until the main thread handles its
        // re-enable post, so a fast double tap does not check an answer twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onHornClicked(clickedView);
            }
        });
        // R.id.item_funlearnquiz_title_horn
        view = Utils.findRequiredView(source, R.id.item_funlearnquiz_title_horn, "field 'titleHornView' and method 'onHornClicked'");
        target.titleHornView = Utils.castView(view, R.id.item_funlearnquiz_title_horn, "field 'titleHornView'", ImageView.class);
        this.titleHornClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onHornClicked(clickedView);
            }
        });
        // R.id.item_funlearnquiz_left_content
        target.leftContentView = Utils.findRequiredViewAsType(source, R.id.item_funlearnquiz_left_content, "field 'leftContentView'", ImageView.class);
        // R.id.item_funlearnquiz_left_lay
        view = Utils.findRequiredView(source, R.id.item_funlearnquiz_left_lay, "field 'leftLayView' and method 'onLeftLayClicked'");
        // leftLayView is declared as a plain View, so no cast is needed.
        target.leftLayView = view;
        this.leftLayClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLeftLayClicked(clickedView);
            }
        });
        // R.id.item_funlearnquiz_left_result
        target.leftResultView = Utils.findRequiredViewAsType(source, R.id.item_funlearnquiz_left_result, "field 'leftResultView'", ImageView.class);
        // R.id.item_funlearnquiz_right_content
        target.rightContentView = Utils.findRequiredViewAsType(source, R.id.item_funlearnquiz_right_content, "field 'rightContentView'", ImageView.class);
        // R.id.item_funlearnquiz_right_lay
        view = Utils.findRequiredView(source, R.id.item_funlearnquiz_right_lay, "field 'rightLayView' and method 'onRightLayClicked'");
        target.rightLayView = view;
        this.rightLayClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onRightLayClicked(clickedView);
            }
        });
        // R.id.item_funlearnquiz_right_result
        target.rightResultView = Utils.findRequiredViewAsType(source, R.id.item_funlearnquiz_right_result, "field 'rightResultView'", ImageView.class);
    }

    @Override
    public void unbind() {
        FunLearnQuizHolder target = this.target;
        // A second call to unbind arrives here and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields so that any later call fails the null check
        // above.
        this.target = null;

        target.titleContentView = null;
        target.titleHornView = null;
        target.leftContentView = null;
        target.leftLayView = null;
        target.leftResultView = null;
        target.rightContentView = null;
        target.rightLayView = null;
        target.rightResultView = null;

        // The anonymous listeners capture the holder, so removing them from the views drops the
        // views' references to it.
        this.titleContentClickTarget.setOnClickListener(null);
        this.titleContentClickTarget = null;
        this.titleHornClickTarget.setOnClickListener(null);
        this.titleHornClickTarget = null;
        this.leftLayClickTarget.setOnClickListener(null);
        this.leftLayClickTarget = null;
        this.rightLayClickTarget.setOnClickListener(null);
        this.rightLayClickTarget = null;
    }
}
