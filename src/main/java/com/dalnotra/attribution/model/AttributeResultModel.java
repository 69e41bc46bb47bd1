/*
 * A mutable holder pairing a channel with its ad words. Both values are set in the constructor and
 * can be replaced later through the setters.
 */
package com.dalnotra.attribution.model;

public class AttributeResultModel {
    private String channel;
    private String ad_words;

    public AttributeResultModel(String channel, String ad_words) {
        this.channel = channel;
        this.ad_words = ad_words;
    }

    public String getAd_words() {
        return ad_words;
    }

    public String getChannel() {
        return channel;
    }

    public void setAd_words(String ad_words) {
        this.ad_words = ad_words;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


}
