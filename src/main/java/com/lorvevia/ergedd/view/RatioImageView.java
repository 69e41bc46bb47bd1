/*
 * Image view that can force its height from its measured width and a width/height ratio. The ratio
 * is read from the RatioImageView styleable attribute or set through setRatio.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.FloatRange;
import androidx.appcompat.widget.AppCompatImageView;

import com.lorvevia.ergedd.R;

public class RatioImageView extends AppCompatImageView {
    // <= 0 keeps the measured size
    // ratio = width / height
    public float ratio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView,
                0, 0);
        if (a != null) {
            // Index 0 of the styleable. Without it, ratio stays 0 and measuring is left to the
            // parent class.
            if (a.hasValue(0)) {
                ratio = a.getFloat(0, 0);
            }
            a.recycle();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // For example, a width of 300 with a ratio of 1.5 gives a height of 200. A width of 0,
            // or a ratio so large that the cast height becomes 0, keeps the size measured by the
            // parent class.
            int height = (int) (width / ratio);
            if (width > 0 && height > 0) {
                setMeasuredDimension(width, height);
            }
        }
    }

    /**
     * The new ratio takes effect on the next measure; this setter does not request a layout.
     */
    public void setRatio(@FloatRange(from = 0.0f) float ratio) {
        this.ratio = ratio;
    }

}
