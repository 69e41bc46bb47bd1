/*
 * Banner item extending SessionBean; all five public fields are strings, so even a numeric id or
 * vip stays text.
 */
package com.lorvevia.ergedd.data;

public class ChildSongBannerItemModel extends SessionBean {

    /**
     * id : 1418469982
     * title :
     * thumb :
     * scheme :
     * vip : 0
     */

    public String id;
    public String title;
    public String thumb;
    public String scheme;
    public String vip;

}
