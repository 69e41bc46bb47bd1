package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Up to six rounded images in two rows. MultipyImageView_ViewBinding fills the fields from its
 * layout.
 */
public class MultipyImageView extends LinearLayout {

    public View row0;
    public View row1;
    public RoundedImageView[] imageViews;

    public MultipyImageView(Context context) {
        super(context);
    }

    public MultipyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
