/*
 * EditText that switches to the typeface from Utility.getRegularTypeface after the base
 * constructor has applied the layout's attributes, keeping the bold or italic style of the
 * typeface that was set, or normal style when none was.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.lorvevia.ergedd.util.Utility;

/**
 * EditText drawn in the app's typeface, like CommonTextView.
 */
public class CommonEditText extends AppCompatEditText {

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        // The AppCompat edit text style attribute keeps the usual field look when a layout gives
        // no style of its own.
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utility.getRegularTypeface(context), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
