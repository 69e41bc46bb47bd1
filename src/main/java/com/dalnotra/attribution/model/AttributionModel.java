/*
 * The Gson-mapped data of the attribution and event responses. The field names are the JSON keys,
 * since no @SerializedName is used, so renaming a field breaks deserialization of that value.
 */
package com.dalnotra.attribution.model;

public class AttributionModel{

    /**
     * ad_name : ad_name模拟数据
     * channel : channel-false-3
     * origin_channel : origin_channel模拟数据
     * status : true/false
     */

    private String ad_name;
    private String channel;
    private String origin_channel;
    /**
     * A primitive boolean defaults to false when the key is absent, so a missing status reads the
     * same as a false one.
     */
    private boolean status;

    public String getAd_name() {
        return ad_name;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrigin_channel() {
        return origin_channel;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setOrigin_channel(String origin_channel) {
        this.origin_channel = origin_channel;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
