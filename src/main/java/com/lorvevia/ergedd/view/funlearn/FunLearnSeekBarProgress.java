/*
 * Frame layout that inflates a progress layout into itself and shows progress by widening a cover
 * image across a container. setProgress sizes the cover from the container's current width, so the
 * container must already be laid out.
 */
package com.lorvevia.ergedd.view.funlearn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;

public class FunLearnSeekBarProgress  extends FrameLayout {

    public Context context;
    public View progressContainer;
    public ImageView coverImage;
    public ImageView coverTextImage;
    public FrameLayout.LayoutParams coverLayoutParams;
    public int progress = 0;



    public FunLearnSeekBarProgress(@NonNull Context context) {
        this(context, null);
    }

    public FunLearnSeekBarProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunLearnSeekBarProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public final void initViews() {
        View root = View.inflate(context, R.layout.funlearn_seek_bar_progress_layout, this);
        coverImage = root.findViewById(R.id.p_cover_iv);
        coverTextImage = root.findViewById(R.id.p_cover_txt);
        progressContainer = root.findViewById(R.id.fl_pb_container);
        // The cast needs the cover image's parent in the layout to be a FrameLayout; setProgress
        // then changes this same params object.
        coverLayoutParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
    }

    public void setCoverImageResource(int resourceId) {
        coverTextImage.setImageResource(resourceId);
    }

    public void setProgress(int currentProgress) {
        this.progress = currentProgress;
        int containerWidth = progressContainer.getWidth();
        // Progress is a percentage: with a 300px container and progress 40, rest is (int)(0.6 *
        // 300) = 180 and the cover is 120. Before layout the width is 0, so the cover becomes 0.
        int restWidth = (int) ((1f - progress / 100f) * containerWidth);
        int coverWidth = containerWidth - restWidth;
        coverLayoutParams.width = coverWidth;
        coverImage.setLayoutParams(coverLayoutParams);
        coverImage.postInvalidate();
    }
}
