/*
 * Button that switches to the typeface from Utility.getRegularTypeface after the base constructor
 * has applied the layout's attributes, keeping the bold or italic style of the typeface that was
 * set, or normal style when none was.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.lorvevia.ergedd.util.Utility;

/**
 * Button drawn in the app's typeface, like CommonTextView.
 */
public class CommonButton extends AppCompatButton {

    public CommonButton(Context context) {
        this(context, null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        // The AppCompat button style attribute keeps the usual button look when a layout gives no
        // style of its own.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utility.getRegularTypeface(context), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
