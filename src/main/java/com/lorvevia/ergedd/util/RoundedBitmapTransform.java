/*
 * A Glide bitmap transformation that crops or fits the decoded bitmap to the requested size by
 * ImageView scale type. It then redraws the bitmap into an ARGB_8888 bitmap with rounded corners
 * and an optional stroked border. The constructor converts the radius and border width from dp to
 * pixels using the system display density, and creates the border paint only when the converted
 * width is positive. transform and createRoundedBitmap then read those fields.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 圆角Bitmap
 */
public class RoundedBitmapTransform extends BitmapTransformation {

    public float cornerRadius;
    public float borderWidth;
    public Paint borderPaint;
    public ImageView.ScaleType scaleType;

    public RoundedBitmapTransform(Context context, float borderWidth, int borderColor, int cornerRadius, ImageView.ScaleType scaleType_) {
        // Converts dp to px: with density 3.0, a radius of 8 becomes 24 px and a border of 1
        // becomes 3 px.
        this.cornerRadius = Resources.getSystem().getDisplayMetrics().density * cornerRadius;
        borderWidth *= Resources.getSystem().getDisplayMetrics().density;
        this.borderWidth = borderWidth;
        this.scaleType = scaleType_;
        // With a zero or negative width, borderPaint stays null; createRoundedBitmap tests the
        // same condition before drawing with it.
        if (borderWidth > 0) {
            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setDither(true);
        }
    }

    /**
     * 图形转化
     */
    @Override
    public Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The lock is on the class, so all instances round one bitmap at a time across Glide's
        // decode threads.
        synchronized (RoundedBitmapTransform.class) {
            Bitmap source = toTransform;
            switch (scaleType) {
                case CENTER_CROP:
                    source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
                    break;
                case CENTER_INSIDE:
                    source = TransformationUtils.centerInside(pool, toTransform, outWidth, outHeight);
                    break;
                case FIT_XY:
                    break;
                default:
                    source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
                    break;
            }

            return createRoundedBitmap(pool, source);
        }
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * 创建圆角图片
     */
    public final Bitmap createRoundedBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Reuses a same-size bitmap from Glide's pool and allocates a new one only when the pool
        // returns null.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        if (borderWidth > 0) {
            // The stroke is centred on the rectangle edge, so half of it falls inside the image.
            // The arc radius is cut by half the stroke, so a 24 px radius with a 3 px border draws
            // its border at 22.5 px.
            canvas.drawRoundRect(rectF, cornerRadius - borderWidth / 2, cornerRadius - borderWidth / 2, borderPaint);
        }
        return result;
    }
}
