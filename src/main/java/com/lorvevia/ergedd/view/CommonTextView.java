package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorvevia.ergedd.util.Utility;

/**
 * TextView drawn in the app's regular typeface. A text style set in the layout (bold, italic) is
 * kept.
 */
public class CommonTextView extends AppCompatTextView {

    public CommonTextView(Context context) {
        this(context, null);
    }

    public CommonTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CommonTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(Utility.getRegularTypeface(context), getTypeface() == null ? 0 : getTypeface().getStyle());
    }
}
