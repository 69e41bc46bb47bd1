/*
 * Finds the six views of FunLearnReviewHolder and sets them on its fields. No click listeners are
 * installed here. unbind nulls those fields once and throws if it is called again.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

/**
 * FunLearn 列表中Review的ViewBinding
 */
public class FunLearnReviewHolder_ViewBinding implements Unbinder {
    public FunLearnReviewHolder target;

    @UiThread
    public FunLearnReviewHolder_ViewBinding(FunLearnReviewHolder target, View source) {
        this.target = target;

        // R.id.item_funlearnreview_main
        target.mainView = Utils.findRequiredView(source, R.id.item_funlearnreview_main, "field 'mainView'");
        // R.id.item_funlearnreview_lay
        target.layView = Utils.findRequiredView(source, R.id.item_funlearnreview_lay, "field 'layView'");
        // R.id.item_funlearnreview_title_horn
        target.titleHornView = Utils.findRequiredViewAsType(source, R.id.item_funlearnreview_title_horn, "field 'titleHornView'", ImageView.class);
        // R.id.item_funlearnreview_img
        target.imgView = Utils.findRequiredViewAsType(source, R.id.item_funlearnreview_img, "field 'imgView'", ImageView.class);
        // R.id.item_funlearnreview_txt_01
        target.txtView01 = Utils.findRequiredViewAsType(source, R.id.item_funlearnreview_txt_01, "field 'txtView01'", ImageView.class);
        // R.id.item_funlearnreview_txt_02
        target.txtView02 = Utils.findRequiredViewAsType(source, R.id.item_funlearnreview_txt_02, "field 'txtView02'", ImageView.class);
    }

    @Override
    public void unbind() {
        FunLearnReviewHolder target = this.target;
        // A repeated unbind lands here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first so that a second call fails the check above.
        this.target = null;

        target.mainView = null;
        target.layView = null;
        target.titleHornView = null;
        target.imgView = null;
        target.txtView01 = null;
        target.txtView02 = null;
    }
}
