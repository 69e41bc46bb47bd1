// Stand-in for SVGAPlayer (not served by any registry): an ImageView that "plays" the SVGADrawable
// it holds - startAnimation steps the drawable's frame at the movie's fps, looping from the start
// like the player's default, until the view leaves the window.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private boolean animating;
    private int frame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            Drawable drawable = getDrawable();
            if (!animating || !(drawable instanceof SVGADrawable)) {
                animating = false;
                return;
            }
            SVGADrawable svga = (SVGADrawable) drawable;
            frame = (frame + 1) % svga.videoItem.frames;
            svga.setCurrentFrame(frame);
            postDelayed(this, 1000L / svga.videoItem.fps);
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof SVGADrawable)) {
            return;
        }
        removeCallbacks(nextFrame);
        animating = true;
        frame = 0;
        ((SVGADrawable) drawable).setCurrentFrame(0);
        postDelayed(nextFrame, 1000L / ((SVGADrawable) drawable).videoItem.fps);
    }

    @Override
    protected void onDetachedFromWindow() {
        animating = false;
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
