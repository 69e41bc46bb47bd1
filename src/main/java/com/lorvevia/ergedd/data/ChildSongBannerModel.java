/*
 * Groups banner items into three public lists named top, center and slide, each of
 * ChildSongBannerItemModel; the sample shows one item shape shared by all three.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

public class ChildSongBannerModel {

    /**
     * top : [{"id":"1418469982","title":"","thumb":"","scheme":"","vip":"0"}]
     * center : [{"id":"1418469982","title":"","thumb":"","scheme":"","vip":"0"}]
     * slide : [{"id":"1418469982","title":"","thumb":"","scheme":"","vip":"0"}]
     */

    public List<ChildSongBannerItemModel> top;
    public List<ChildSongBannerItemModel> center;
    public List<ChildSongBannerItemModel> slide;

}
