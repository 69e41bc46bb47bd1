/*
 * Connects the views of the word-practice completion screen to WordPracticeCompleteActivity. The
 * constructor finds the back button and the next button in the given root view, stores them in the
 * activity's fields and sends clicks on both to the activity's single onClicked method. unbind
 * undoes this once, clearing the activity's fields and the click listeners so the views stop
 * referring to the activity.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class WordPracticeCompleteActivity_ViewBinding implements Unbinder {

    public WordPracticeCompleteActivity activity;
    public View backBtnView;
    public View nextBtnView;

    @UiThread
    public WordPracticeCompleteActivity_ViewBinding(
            final WordPracticeCompleteActivity activity,
            View view) {

        this.activity = activity;
        View backView = Utils.findRequiredView(view, R.id.title_back, "field 'backBtn' and method 'onClicked'");
        activity.backBtn = Utils.castView(backView, R.id.title_back, "field 'backBtn'", ImageView.class);
        this.backBtnView = backView;

        // Both buttons share onClicked, so that method must tell them apart by the view it
        // receives, for example by its id.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClicked(view);
            }
        });

        View nextView = Utils.findRequiredView(view, R.id.practice_next, "field 'nextBtn' and method 'onClicked'");
        activity.nextBtn =
                Utils.castView(nextView, R.id.practice_next, "field 'nextBtn'", CommonTextView.class);
        nextBtnView = nextView;

        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.onClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        WordPracticeCompleteActivity activity = this.activity;

        // A second call finds activity already null and throws, because the field is cleared first
        // below.
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.activity = null;
            activity.backBtn = null;
            activity.nextBtn = null;
            backBtnView.setOnClickListener(null);
            backBtnView = null;
            nextBtnView.setOnClickListener(null);
            nextBtnView = null;
        }
    }
}
