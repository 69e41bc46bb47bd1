/*
 * RadioButton that switches to the typeface from Utility.getRegularTypeface after the base
 * constructor has applied the layout's attributes, keeping the bold or italic style of the
 * typeface that was set, or normal style when none was.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.lorvevia.ergedd.util.Utility;

/**
 * RadioButton drawn in the app's typeface, like CommonTextView.
 */
public class CommonRadioButton extends AppCompatRadioButton {

    public CommonRadioButton(Context context) {
        this(context, null);
    }

    public CommonRadioButton(Context context, AttributeSet attrs) {
        // The AppCompat radio button style attribute keeps the usual look, including the check
        // mark, when a layout gives no style of its own.
        this(context, attrs, androidx.appcompat.R.attr.radioButtonStyle);
    }

    public CommonRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utility.getRegularTypeface(context), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
