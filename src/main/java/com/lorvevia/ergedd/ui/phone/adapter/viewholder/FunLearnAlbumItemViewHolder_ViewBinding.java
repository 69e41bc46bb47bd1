/*
 * Connects a FunLearnAlbumItemViewHolder to its layout. ButterKnife.bind finds this class for the
 * holder. The constructor looks up each required view by id into the holder's fields and routes
 * clicks on the main layout to onItemClicked. unbind reverses all of it, and it can run only once.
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

public class FunLearnAlbumItemViewHolder_ViewBinding implements Unbinder {
    public FunLearnAlbumItemViewHolder target;

    public View mainLayView;

    @UiThread
    public FunLearnAlbumItemViewHolder_ViewBinding(FunLearnAlbumItemViewHolder target, View source) {
        this.target = target;

        // Each findRequired call throws an exception naming the field or method when the id is
        // missing from source. A layout lacking any of these views therefore cannot be bound.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.itemfunlearnalbumitem_image, "field 'mImageView'", ImageView.class);
        target.mContinueLayView = Utils.findRequiredView(source, R.id.itemfunlearnalbumitem_continue_lay, "field 'mContinueLayView'");
        target.mNameView = Utils.findRequiredViewAsType(source, R.id.itemfunlearnalbumitem_name, "field 'mNameView'", TextView.class);
        target.mDescView = Utils.findRequiredViewAsType(source, R.id.itemfunlearnalbumitem_desc, "field 'mDescView'", TextView.class);
        target.ivVipSign = Utils.findRequiredViewAsType(source, R.id.iv_vip_sign, "field 'ivVipSign'", ImageView.class);

        View view = Utils.findRequiredView(source, R.id.itemfunlearnalbumitem_main_lay, "method 'onItemClicked'");

        mainLayView = view;

        // The debouncing listener drops further clicks until the first one has been handled, so
        // rapid taps reach onItemClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onItemClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind finds target null and throws. The first call nulls the holder's view
        // fields and detaches the click listener, so neither side keeps the other reachable
        // through this binding.
        FunLearnAlbumItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImageView = null;
        target.mContinueLayView = null;
        target.mNameView = null;
        target.mDescView = null;
        target.ivVipSign = null;

        mainLayView.setOnClickListener(null);
        mainLayView = null;

    }
}
