/*
 * Fakes bold text by drawing glyphs with a FILL_AND_STROKE paint whose stroke width scales with
 * scaledDensity. Every constructor applies this thickening. setIsBold switches between a thinner
 * bold stroke and the paint's original width.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class BoldTextView extends AppCompatTextView {

    public float defaultStrokeWidth;

    public BoldTextView(@NonNull Context context) {
        super(context);

        // Captured before the stroke is changed so that setIsBold(false) can restore it.
        defaultStrokeWidth = getPaint().getStrokeWidth();

        // E.g. a scaledDensity of 3 gives 0.5 + 0.6 = 1.1px of stroke.
        float strokeSize = 0.5f + 0.2f * getResources().getDisplayMetrics().scaledDensity;
        getPaint().setStrokeWidth(strokeSize);
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public BoldTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        defaultStrokeWidth = getPaint().getStrokeWidth();


        float strokeSize = 0.5f + 0.2f * getResources().getDisplayMetrics().scaledDensity;
        getPaint().setStrokeWidth(strokeSize);
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public BoldTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        defaultStrokeWidth = getPaint().getStrokeWidth();

        float strokeSize = 0.5f + 0.2f * getResources().getDisplayMetrics().scaledDensity;
        getPaint().setStrokeWidth(strokeSize);
        getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setIsBold(boolean bold) {
        if (bold) {
            // The 0.1 factor is thinner than the constructors' 0.2, e.g. 0.8px at a scaledDensity
            // of 3.
            float strokeSize = 0.5f + 0.1f * getContext().getResources().getDisplayMetrics().scaledDensity;
            getPaint().setStrokeWidth(strokeSize);
            getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            // Non-bold restores the original width but keeps FILL_AND_STROKE, and also resets the
            // typeface to normal.
            getPaint().setStrokeWidth(defaultStrokeWidth);
            getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        }
        invalidate();
    }


}
