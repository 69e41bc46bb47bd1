/*
 * Wires FunLearnWordHolder to its layout. The constructor finds four views for the holder's fields
 * and casts them to ImageView. It attaches debouncing click listeners to the previous, next and
 * play buttons. next and play have no field on the holder and are kept only here. unbind nulls the
 * holder's fields, removes the three listeners, and throws if it runs a second time.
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
 * FunLearn 列表中Word的ViewBinding
 */
public class FunLearnWordHolder_ViewBinding implements Unbinder {
    public FunLearnWordHolder target;

    /**
     * These views are kept so that unbind can remove the listeners, which hold the holder.
     */
    public View previousBtnClickTarget;
    public View nextBtnClickTarget;
    public View playBtnClickTarget;

    @UiThread
    public FunLearnWordHolder_ViewBinding(FunLearnWordHolder target, View source) {
        this.target = target;

        View view;
        // R.id.item_funlearnword_word_content
        target.wordContentView = Utils.findRequiredViewAsType(source, R.id.item_funlearnword_word_content, "field 'wordContentView'", ImageView.class);

        // R.id.item_funlearnword_img_content
        target.imgContentView = Utils.findRequiredViewAsType(source, R.id.item_funlearnword_img_content, "field 'imgContentView'", ImageView.class);

        // R.id.item_funlearnword_btn_previous
        view = Utils.findRequiredView(source, R.id.item_funlearnword_btn_previous, "field 'previousBtnView' and method 'onPreviousClicked'");
        // castView throws if the previous button is not an ImageView.
        target.previousBtnView = Utils.castView(view, R.id.item_funlearnword_btn_previous, "field 'previousBtnView'", ImageView.class);
        this.previousBtnClickTarget = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPreviousClicked(clickedView);
            }
        });

        // R.id.item_funlearnword_btn_record
        target.recordBtnView = Utils.findRequiredViewAsType(source, R.id.item_funlearnword_btn_record, "field 'recordBtnView'", ImageView.class);

        // R.id.item_funlearnword_btn_next
        this.nextBtnClickTarget = Utils.findRequiredView(source, R.id.item_funlearnword_btn_next, "method 'onNextClicked'");
        // The next button has only a click method and no field, so only this binding keeps a
        // reference to it.
        this.nextBtnClickTarget.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onNextClicked(clickedView);
            }
        });

        // R.id.item_funlearnword_btn_play
        this.playBtnClickTarget = Utils.findRequiredView(source, R.id.item_funlearnword_btn_play, "method 'onPlayClicked'");
        // The play button likewise has no holder field; the listener only forwards the tap to
        // onPlayClicked.
        this.playBtnClickTarget.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlayClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        FunLearnWordHolder target = this.target;
        if (target == null) {
            // A second unbind ends here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before anything else so that a repeated call fails the null check.
        this.target = null;

        target.wordContentView = null;
        target.imgContentView = null;
        target.previousBtnView = null;
        target.recordBtnView = null;
        // Removing the listeners drops the captured holder from the views.
        this.previousBtnClickTarget.setOnClickListener(null);
        this.previousBtnClickTarget = null;

        this.nextBtnClickTarget.setOnClickListener(null);
        this.nextBtnClickTarget = null;
        this.playBtnClickTarget.setOnClickListener(null);
        this.playBtnClickTarget = null;
    }
}
