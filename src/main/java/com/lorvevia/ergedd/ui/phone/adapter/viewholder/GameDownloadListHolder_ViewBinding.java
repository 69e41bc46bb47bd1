/*
 * Binds and releases the views of a GameDownloadListHolder. The constructor looks up each required
 * view in the source view by its id and assigns it to the holder's fields. unbind clears those
 * fields again so the holder no longer references the views.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class GameDownloadListHolder_ViewBinding implements Unbinder {
    public GameDownloadListHolder target;

    @UiThread
    public GameDownloadListHolder_ViewBinding(GameDownloadListHolder target, View source) {
        this.target = target;

        // A missing view or a wrong view type fails at once. The quoted field name only serves to
        // identify the failing binding in the error.
        target.workImgView = Utils.findRequiredViewAsType(source, R.id.item_work_img, "field 'workImgView'", ImageView.class);
        target.workFlagImg = Utils.findRequiredViewAsType(source, R.id.item_work_flag_img, "field 'workFlagImg'", ImageView.class);
        target.itemChoose = Utils.findRequiredViewAsType(source, R.id.item_choose, "field 'itemChoose'", ImageView.class);
        target.gameItemContainer = Utils.findRequiredViewAsType(source, R.id.game_item_container, "field 'gameItemContainer'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is cleared before its fields are nulled. A second unbind therefore finds null
        // and throws instead of running twice.
        GameDownloadListHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.workImgView = null;
        target.workFlagImg = null;
        target.itemChoose = null;
        target.gameItemContainer = null;
    }
}
