/*
 * Describes one SVG item by id, source and a percent scale string, and applies that scale to an
 * ImageView.
 */
package com.lorvevia.ergedd.ui.color.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import com.lorvevia.ergedd.ui.color.util.ScaleUtils;

public class SvgItemBean {
    public static final String SCALE_NORMAL = "0";

    public String id;
    public String svgSrc;
    //缩放百分比
    public String scale = SCALE_NORMAL;

    public SvgItemBean() {

    }

    public SvgItemBean(String id, String svgSrc) {
        this.id = id;
        this.svgSrc = svgSrc;
    }

    /**
     * A null bean, an empty scale or "0" resets both axes to 1.0. Any other value goes through
     * ScaleUtils.parseScale; for example "20" scales both axes by 1.2.
     */
    public static void scaleImage(SvgItemBean bean, ImageView imageView) {
        if (bean != null && !SCALE_NORMAL.equals(bean.scale) && !TextUtils.isEmpty(bean.scale)) {
            float scale = ScaleUtils.parseScale(bean.scale);
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
        } else {
            imageView.setScaleX(1.0F);
            imageView.setScaleY(1.0F);
        }
    }
}
