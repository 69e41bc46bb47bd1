/*
 * Wraps Glide image loading for ImageView targets and custom targets. Apart from
 * loadImageWithReferer, each entry point fills in defaults and funnels into loadImageWithOptions
 * or loadImageFromAnyWithOptions. Those two skip the request when the view's Context is null or an
 * Activity that is finishing or destroyed, map the ScaleType to a Glide crop, prefer RGB_565, pick
 * a placeholder and add RoundedBitmapTransform when a radius is given. loadImageWithReferer builds
 * a CachedGlideUrl carrying a Referer header and reports its own problems through the target's
 * onLoadFailed.
 */
package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorvevia.ergedd.R;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片加载
 */
public abstract class ImageLoader {


    /**
     * 加载图片
     *
     * @param thumb_s         图片路径
     * @param width           与height相同且不为0时使用方形占位图
     * @param height          与width相同且不为0时使用方形占位图
     * @param path            未使用
     * @param originalFileUrl 未使用
     * @param target          图片要显示到哪个控件上
     * @param rs              图片要使用的大小样式
     */
    public static void loadImage(String thumb_s, int width, int height,
                                 String path, String originalFileUrl, ImageView target,
                                 final ImageView.ScaleType rs) {
        // Defaults: placeholder on, using the built-in choice (placeholderId -1); no border;
        // cornerRadius -1, so no rounding transform is added.
        loadImageWithOptions(thumb_s, width, height, path, originalFileUrl, target, rs, true, -1,
                0f, -1, -1);
    }

    /**
     * 加载图片
     *
     * @param thumb_s           图片路径
     * @param width             与height相同且不为0时使用方形占位图
     * @param height            与width相同且不为0时使用方形占位图
     * @param path              未使用
     * @param originalFileUrl   未使用
     * @param target            图片要显示到哪个控件上
     * @param rs                图片要使用的大小样式
     * @param usePlaceholder    使用占位图(true or false)
     * @param placeholderId     占位图ID。注意：仅仅usePlaceholder为true时可用
     * @param borderWidth       图片圆角对应的边框大小
     * @param borderColor       图片圆角对应的边框颜色
     * @param cornerRadius      图片圆角大小
     */
    public static void loadImageWithOptions(String thumb_s, int width, int height,
                                            String path, String originalFileUrl, ImageView target,
                                            final ImageView.ScaleType rs, final boolean usePlaceholder,
                                            final int placeholderId, final float borderWidth,
                                            final int borderColor, final int cornerRadius) {
        // An empty URL, a null view or a dead Activity returns without touching the view, so
        // whatever image it already shows stays in place.
        if (TextUtils.isEmpty(thumb_s)) {
            return;
        }
        if (target == null)
            return;
        if(isContextInvalid(target.getContext()))
            return;
        try {
            RequestBuilder requestBuilder;
            // 处理gif
            boolean isGif = thumb_s.endsWith(".gif") || thumb_s.endsWith(".GIF");
            // Only the suffix decides GIF handling, so a GIF URL followed by a query string, or
            // ending in ".Gif", is decoded as a still bitmap.
            if (isGif) {
                requestBuilder = Glide.with(target.getContext()).asGif();
            } else {
                requestBuilder = Glide.with(target.getContext()).asBitmap();
            }
            // DATA caches the downloaded source bytes rather than the transformed result, so other
            // sizes or corner radii reuse one download and are decoded again.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
            requestBuilder.load(thumb_s);
            // 处理拉伸方式
            BaseRequestOptions<?> scaledOptions;
            // FIT_XY adds no Glide transform and leaves stretching to the ImageView. Unlisted
            // types such as FIT_CENTER fall back to centerCrop. A null rs throws inside the try
            // and is only printed.
            switch (rs) {
                case CENTER_CROP:
                    scaledOptions = requestBuilder.centerCrop();
                    break;
                case CENTER_INSIDE:
                    scaledOptions = requestBuilder.centerInside();
                    break;
                case FIT_XY:
                    scaledOptions = requestBuilder;
                    break;
                default:
                    scaledOptions = requestBuilder.centerCrop();
                    break;
            }

            // The PREFER variant lets Glide use ARGB_8888 when the source has alpha, while opaque
            // images take half the memory per pixel.
            BaseRequestOptions<?> requestOptions = scaledOptions.format(DecodeFormat.PREFER_RGB_565);
            // A placeholderId of 0 or below selects a built-in drawable. The square one is used
            // when width equals height and is non-zero (e.g. 120x120). Otherwise the vertical one
            // is used, including for the 0x0 the short helpers pass.
            if (usePlaceholder && placeholderId <= 0) {
                if (width == height && width != 0) {
                    requestOptions = requestOptions.placeholder(R.drawable.default_image_square);
                } else {
                    requestOptions = requestOptions.placeholder(R.drawable.default_image_vertical);
                }
            } else if (usePlaceholder && placeholderId > 0) {
                requestOptions = requestOptions.placeholder(placeholderId);
            }

            // Only a positive radius adds rounding. The transform receives rs so it crops to the
            // same scale type before rounding.
            if (cornerRadius > 0) {
                requestOptions.transform(new RoundedBitmapTransform(target.getContext(), borderWidth, borderColor, cornerRadius, rs));
            }
            // Exceptions while building or starting the request are printed and swallowed;
            // failures during the asynchronous load are left to Glide.
            requestBuilder.apply(requestOptions).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片统一用这个
     */
    public static void loadCenterCropImage(String url, ImageView target) {
        loadImageWithScale(url, target, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * 加载图片统一用这个
     */
    public static void loadImageWithScale(String url, ImageView target, ImageView.ScaleType scaleType) {
        loadImage(url, 0, 0, "", "", target, scaleType);
    }

    /**
     * 根据referer加载图片
     */
    public static void loadImageWithReferer(String url, ImageView target, final SimpleTarget drawableTarget) {
        try {
            // A malformed URL makes new URL throw, and that lands in the same onLoadFailed path,
            // so the caller's target hears about every failure here.
            if (TextUtils.isEmpty(url) || target == null) {
                drawableTarget.onLoadFailed(null);
                return;
            }
            URL urlObj = new URL(url);
            final String referer = "http://www.site.example";

            // The Headers callback builds a fresh map each time it is asked and adds Referer only
            // when the referer text is non-empty.
            CachedGlideUrl cachedGlideUrl = new CachedGlideUrl(urlObj, new Headers() {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(referer)) {
                        map.put("Referer", referer);
                    }
                    return map;
                }
            });
            // The ImageView's Context only scopes the request's lifecycle; the decoded bitmap is
            // delivered to drawableTarget, not to target.
            RequestBuilder requestBuilder = Glide.with(target.getContext())
                    .asBitmap()
                    .load(cachedGlideUrl);
            ((RequestBuilder) requestBuilder.format(DecodeFormat.PREFER_RGB_565))
                    .into(drawableTarget);
        } catch (Exception unused) {
            drawableTarget.onLoadFailed(null);
        }
    }

    /**
     * 加载图片使用默认参数，不使用圆角
     *
     * @param thumb_s    图片路径
     * @param target     图片要显示到哪个控件上
     * @param usePlaceholder 使用占位图
     */
    public static void loadImageWithPlaceholder(String thumb_s, ImageView target, final boolean usePlaceholder) {
        loadImageWithOptions(thumb_s, 0, 0, "", "", target, ImageView.ScaleType.CENTER_CROP, usePlaceholder, -1, 0f, -1, -1);
    }

    /**
     * 加载图片使用默认参数，不使用圆角
     *
     * @param thumb_s    图片路径
     * @param target     图片要显示到哪个控件上
     * @param usePlaceholder 使用占位图
     * @param placeholderId 占位图ID
     */
    public static void loadImageWithPlaceholderRes(String thumb_s, ImageView target, final boolean usePlaceholder, int placeholderId) {
        loadImageWithOptions(thumb_s, 0, 0, "", "", target, ImageView.ScaleType.CENTER_CROP, usePlaceholder, placeholderId, 0f, -1, -1);
    }

    /**
     * 加载图片使用默认参数
     *
     * @param thumb_s       图片路径
     * @param target        图片要显示到哪个控件上
     * @param usePlaceholder 使用占位图
     * @param placeholderId 占位图ID
     * @param cornerRadius  图片圆角大小
     */
    public static void loadImageWithPlaceholderAndRadius(String thumb_s, ImageView target, final boolean usePlaceholder, int placeholderId, int cornerRadius) {
        loadImageWithOptions(thumb_s, 0, 0, "", "", target, ImageView.ScaleType.CENTER_CROP, usePlaceholder, placeholderId, 0f, -1, cornerRadius);
    }


    /**
     * Null counts as invalid, as does an Activity that is finishing or destroyed. Any other
     * Context, such as the application one, passes.
     */
    public static boolean isContextInvalid(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
            if(activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public static void loadImageFromAny(ImageView target, Object object) {
        // Defaults: centre crop, no corners, and the built-in square placeholder.
        loadImageFromAnyWithOptions(target, object, ImageView.ScaleType.CENTER_CROP, 0, true, -1, -1f, -1);
    }

    /**
     * Accepts any model Glide can load and decodes it as a bitmap, so a GIF shows a single frame.
     * target must be non-null, because its Context is read before the try.
     */
    public static void loadImageFromAnyWithOptions(ImageView target, Object object, ImageView.ScaleType rs, int cornerRadius, final boolean usePlaceholder, int placeholderId, final float borderWidth, final int borderColor) {
        if(isContextInvalid(target.getContext()))
            return;
        try {
            RequestBuilder requestBuilder = Glide.with(target.getContext()).asBitmap();

            requestBuilder.load(object);
            BaseRequestOptions<?> scaledOptions;
            switch (rs) {
                case CENTER_CROP:
                    scaledOptions = requestBuilder.centerCrop();
                    break;
                case CENTER_INSIDE:
                    scaledOptions = requestBuilder.centerInside();
                    break;
                case FIT_XY:
                    scaledOptions = requestBuilder;
                    break;
                default:
                    scaledOptions = requestBuilder.centerCrop();
                    break;
            }
            BaseRequestOptions<?> requestOptions = scaledOptions.format(DecodeFormat.PREFER_RGB_565);
            // The built-in placeholder is always the square one here, since no width or height is
            // passed in.
            if (usePlaceholder && placeholderId <= 0) {
                requestOptions = requestOptions.placeholder(R.drawable.default_image_square);
            } else if (usePlaceholder) {
                requestOptions = requestOptions.placeholder(placeholderId);
            }
            if (cornerRadius > 0) {
                requestOptions.transform(new RoundedBitmapTransform(target.getContext(), borderWidth, borderColor, cornerRadius, rs));
            }
            requestBuilder.apply(requestOptions).into(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
