/*
 * Binds the seven views of the word-card list screen to the activity's fields by id and clears
 * them again on unbind. Each lookup is required, so a missing or wrongly typed view fails at bind
 * time.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CommonTextView;

public class ChildWordCardActivity_ViewBinding implements Unbinder {

    /**
     * Held only between binding and unbind; null afterwards marks the bindings as cleared.
     */
    private ChildWordCardActivity target;

    @UiThread
    public ChildWordCardActivity_ViewBinding(ChildWordCardActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the inflated layout or the view is not of
        // the given class, and the message names the field.
        target.category_header_list = Utils.findRequiredViewAsType(source, R.id.category_header_list, "field 'category_header_list'", RecyclerView.class);
        target.videoList = Utils.findRequiredViewAsType(source, R.id.category_video_list, "field 'videoList'", RecyclerView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbar_network_error_loading, "field 'progressBar'", ProgressBar.class);
        target.mErrorImageView = Utils.findRequiredViewAsType(source, R.id.img_network_error_default, "field 'mErrorImageView'", ImageView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.text_network_error, "field 'mErrorTextView'", CommonTextView.class);
        target.mErrorTitleView = Utils.findRequiredViewAsType(source, R.id.title_network_error, "field 'mErrorTitleView'", CommonTextView.class);
        target.errorLayout = Utils.findRequiredViewAsType(source, R.id.img_network_error_layout, "field 'errorLayout'", LinearLayout.class);
    }

@Override
public void unbind() {
    // 检查是否已经绑定了视图
    ChildWordCardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind hits the check above and throws.
    this.target = null;
    
    // 设置视图资源为null，以释放资源
    target.category_header_list = null;
    target.videoList = null;
    target.progressBar = null;
    target.mErrorImageView = null;
    target.mErrorTextView = null;
    target.mErrorTitleView = null;
    target.errorLayout = null;
}
}
