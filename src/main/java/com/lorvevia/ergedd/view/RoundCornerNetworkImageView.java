/*
 * Image view that rounds the corners of a bitmap drawable by compositing. It draws a
 * rounded-rectangle mask into an offscreen layer, then draws the image into that layer with
 * SRC_IN, so only pixels inside the mask remain. Any other drawable type, or a radius of 0 or
 * less, is drawn normally.
 */
package com.lorvevia.ergedd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its bitmap with rounded corners.
 */
@SuppressLint("AppCompatCustomView")
public class RoundCornerNetworkImageView extends ImageView {
    /**
     * The radius of the corners, in dp.
     */
    public int cornerRadius = 0;
    public RoundCornerNetworkImageView(Context context) {
        this(context, null);
    }
    public RoundCornerNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public RoundCornerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public int getCornerRadius(){
        return cornerRadius;
    }
    /**
     * The stored value is scaled by display density in onDraw, so it behaves as a dp value.
     */
    public void setCornerRadius(int px) {
        cornerRadius = px;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // For example, a radius of 6 on a screen of density 3 rounds the corners with 18 px.
        float cornerRadius_dp = this.cornerRadius * getContext().getResources().getDisplayMetrics().density;
        if (drawable instanceof BitmapDrawable && this.cornerRadius > 0) {
            // The bitmap drawable's own paint is used for both the mask and the image, so its
            // Xfermode is saved first and restored after the draw.
            Paint paint = ((BitmapDrawable) drawable).getPaint();
            RectF rect = new RectF(0, 0, getWidth(), getHeight());
            //保存当前的layer，会清屏并且creat新的layer
            int layer = canvas.saveLayer(rect, null, Canvas.ALL_SAVE_FLAG);
            paint.setAntiAlias(true);  //抗锯齿
            // Clears the new layer to transparent, so the area outside the mask holds no pixels
            // after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0XFF000000);
            //paint要画的和被截的内容一样
            canvas.drawRoundRect(rect, cornerRadius_dp, cornerRadius_dp, paint);
            // The previous Xfermode is kept so the shared paint is left as it was found for later
            // draws of the drawable.
            Xfermode xfermode = paint.getXfermode();
            //paint要起到的效果
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            //聊优先画的被截掉的内容
            super.onDraw(canvas);
            //恢复原来的Xfermode
            paint.setXfermode(xfermode);
            //恢复layer
            canvas.restoreToCount(layer);
        } else super.onDraw(canvas);
    }
}
