/*
 * ButterKnife binding for FunLearnLoadingView. The constructor looks up the two annotated views in
 * the inflated layout and assigns them to the target's fields, failing when an id is missing or
 * has the wrong type. unbind clears those fields.
 */
package com.lorvevia.ergedd.view.funlearn;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvevia.ergedd.R;

public class FunLearnLoadingView_ViewBinding implements Unbinder {
    public FunLearnLoadingView target;

    @UiThread
    public FunLearnLoadingView_ViewBinding(FunLearnLoadingView target, View source) {
        this.target = target;

        target.loadingImg = Utils.findRequiredViewAsType(source, R.id.funlearn_loading_img, "field 'loadingImg'", SimpleDraweeView.class);
        target.seekBarProgress = Utils.findRequiredViewAsType(source, R.id.funlearn_loading_progress, "field 'seekBarProgress'", FunLearnSeekBarProgress.class);
    }

    @Override
    public void unbind() {
        // The target is nulled on the first unbind, so a second call throws instead of silently
        // doing nothing.
        FunLearnLoadingView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.loadingImg = null;
        target.seekBarProgress = null;
    }
}
