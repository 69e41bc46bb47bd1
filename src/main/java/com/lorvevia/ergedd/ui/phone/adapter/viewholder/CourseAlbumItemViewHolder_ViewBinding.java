/*
 * Fills CourseAlbumItemViewHolder's view fields by id and wires its main layout's click to
 * onItemClicked, then undoes both in unbind. mainLayView is kept here only so unbind can detach
 * the click listener from it. Missing or mistyped ids throw in the constructor. A second unbind
 * throws IllegalStateException because target is already null.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;

public class CourseAlbumItemViewHolder_ViewBinding implements Unbinder {
    public CourseAlbumItemViewHolder target;
    public View mainLayView;


    @UiThread
    public CourseAlbumItemViewHolder_ViewBinding(final CourseAlbumItemViewHolder target, View source) {
        this.target = target;
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumitem_image, "field 'mImageView'", ImageView.class);
        target.mContinueLayView = Utils.findRequiredView(source, R.id.itemcoursealbumitem_continue_lay, "field 'mContinueLayView'");
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumitem_name, "field 'mNameView'", TextView.class);
        target.mDescView = Utils.findRequiredViewAsType(source, R.id.itemcoursealbumitem_desc, "field 'mDescView'", TextView.class);
        target.ivVipSign = Utils.findRequiredViewAsType(source, R.id.iv_vip_sign, "field 'ivVipSign'", ImageView.class);
        mainLayView = Utils.findRequiredView(source, R.id.itemcoursealbumitem_main_lay, "method 'onItemClicked'");
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap
        // triggers onItemClicked once.
        mainLayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClicked();
            }
        });
    }

    @Override
    public void unbind() {
        CourseAlbumItemViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mContinueLayView = null;
        target.mNameView = null;
        target.mDescView = null;
        target.ivVipSign = null;
        // Removes the click listener so the view stops calling into the unbound holder.
        mainLayView.setOnClickListener(null);
        mainLayView = null;
    }
}
