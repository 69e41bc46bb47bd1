/*
 * Progress bar drawn as a rounded cover image whose width tracks a progress value across a
 * container, with an icon moved to the progress point. initViews keeps the layout params of the
 * cover and the icon, and setProgress rewrites them from the container's current width.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;

public class SeekBarProgress extends FrameLayout {

    public RoundCornerImageView coverImage;
    public ImageView seekBarIcon;
    public View progressContainer;

    public FrameLayout.LayoutParams coverParams;
    public FrameLayout.LayoutParams iconParams;

    public Context context;
    public int progress = 0;

    public SeekBarProgress(@NonNull Context context) {
        this(context, null);
    }

    public SeekBarProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        View view = View.inflate(context, R.layout.seek_bar_progress_layout, this);
        coverImage = view.findViewById(R.id.p_cover_iv);
        seekBarIcon = view.findViewById(R.id.seek_bar_icon);
        progressContainer = view.findViewById(R.id.fl_pb_container);
        // The params are cast to FrameLayout.LayoutParams, so both views must sit directly inside
        // FrameLayouts in the layout.
        coverParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        iconParams = (FrameLayout.LayoutParams) seekBarIcon.getLayoutParams();
        coverImage.setRadiusDp(8);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Progress is treated as a percentage; values outside 0 to 100 are not clamped.
        float pro = (float) progress / 100;
        // getWidth returns 0 before the container is laid out, which leaves the cover 0 wide and
        // the icon at the left edge.
        int maxW = progressContainer.getWidth();
        // For example, progress 40 with a width of 500 gives a cover width of 500 - (int)(0.6*500)
        // = 200 and an icon leftMargin of (int)(0.4*500) = 200.
        coverParams.width = maxW - (int) ((1 - pro) * maxW);
        iconParams.leftMargin = (int) (pro * maxW);
        seekBarIcon.setLayoutParams(iconParams);
        seekBarIcon.postInvalidate();
        coverImage.setLayoutParams(coverParams);
        coverImage.postInvalidate();
    }

}
