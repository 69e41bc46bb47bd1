/*
 * Wires the reward dialog's views. It finds the image, the content layout and the look button in
 * the source view and stores them in the dialog's package-visible fields. Clicks on the latter two
 * go to rootClick through debouncing listeners. unbind undoes this once and throws if it is called
 * again.
 */
package com.lorvevia.ergedd.view;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;

public class SmallLessonRewardDialog_ViewBinding implements Unbinder {
    public SmallLessonRewardDialog target;

    public View contentLayoutView;
    public View lookBtnView;

    @UiThread
    public SmallLessonRewardDialog_ViewBinding(SmallLessonRewardDialog target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType(source, R.id.reward_image, "field 'imageView'", RoundedImageView.class);
        // A missing view fails with an exception whose message names the field and method given in
        // this description string.
        View view = Utils.findRequiredView(source, R.id.reward_content_layout, "field 'contentLayout' and method 'rootClick'");
        target.contentLayout = Utils.castView(view, R.id.reward_content_layout, "field 'contentLayout'", RelativeLayout.class);
        // The view is kept so unbind can remove its click listener later.
        contentLayoutView = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a quick double tap calls rootClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rootClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.grown_plan_reward_look, "field 'lookBtn' and method 'rootClick'");
        target.lookBtn = Utils.castView(view, R.id.grown_plan_reward_look, "field 'lookBtn'", CommonTextView.class);
        lookBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.rootClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SmallLessonRewardDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the rest makes a second unbind hit the IllegalStateException
        // above.
        this.target = null;

        target.imageView = null;
        target.contentLayout = null;
        target.lookBtn = null;

        contentLayoutView.setOnClickListener(null);
        contentLayoutView = null;
        lookBtnView.setOnClickListener(null);
        lookBtnView = null;
    }
}
