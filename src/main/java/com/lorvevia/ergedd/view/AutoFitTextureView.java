/*
 * A TextureView that keeps an aspect ratio once ratioWidth and ratioHeight are both non-zero. It
 * measures to the largest size of that ratio fitting inside the spec sizes; while either field is
 * zero it takes the spec sizes unchanged.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    /**
     * Zero means no ratio. The fields are set directly, and since that does not request layout, a
     * new ratio applies on the next measure pass.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);


        if (0 == ratioWidth || 0 == ratioHeight) {

            setMeasuredDimension(originalWidth, originalHeight);

        } else {

            // E.g. 1080x1920 with 3:4 gives 1920 * 3 / 4 = 1440 > 1080, so width binds and the
            // result is 1080x1440; otherwise height binds and width is derived from it.
            if (originalWidth < originalHeight * ratioWidth / ratioHeight) {

                setMeasuredDimension(originalWidth, originalWidth * ratioHeight / ratioWidth);

            } else {

                setMeasuredDimension(originalHeight * ratioWidth / ratioHeight, originalHeight);

            }

        }

    }

}
