/*
 * Looks up each view of CourseAlbumHeaderViewHolder by id and stores it in the holder's fields,
 * and clears those fields again in unbind. Utils.findRequiredViewAsType throws, naming the field,
 * when an id is missing or has the wrong type. unbind works once; a second call finds target null
 * and throws IllegalStateException.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class CourseAlbumHeaderViewHolder_ViewBinding implements Unbinder {
    public CourseAlbumHeaderViewHolder target;

    @UiThread
    public CourseAlbumHeaderViewHolder_ViewBinding(CourseAlbumHeaderViewHolder target, View source) {
        this.target = target;
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumheader_image, "field 'mImageView'", ImageView.class);
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumheader_name, "field 'mNameView'", TextView.class);
        target.mLabelView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumheader_label, "field 'mLabelView'", TextView.class);
        target.mHotView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumheader_hot, "field 'mHotView'", TextView.class);
        target.mDescView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumheader_desc, "field 'mDescView'", TextView.class);
    }

    @Override
    public void unbind() {
        CourseAlbumHeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeated unbind fails at the check above
        // instead of running twice.
        this.target = null;

        target.mImageView = null;
        target.mNameView = null;
        target.mLabelView = null;
        target.mHotView = null;
        target.mDescView = null;
    }
}
