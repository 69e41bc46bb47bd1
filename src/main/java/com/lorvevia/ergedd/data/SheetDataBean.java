/*
 * Read-only sheet text, image and figures. detail_data is null rather than empty when the reply
 * has no list, so check it before iterating.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * The sheet part of SheetDetailBean.
 */
public class SheetDataBean {

    private String name;
    private String description;
    private String detail_image;
    private List<SheetDetailDataBean> detail_data;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public List<SheetDetailDataBean> getDetail_data() {
        return detail_data;
    }
}
