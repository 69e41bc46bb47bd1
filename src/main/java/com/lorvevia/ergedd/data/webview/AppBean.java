/*
 * Getter and setter bean for app-side values: platform, A/B status, channel, authorization string,
 * and flags for WeChat being installed and for reviewing. InitSuccessBean holds one of these under
 * its app field.
 */
package com.lorvevia.ergedd.data.webview;

public class AppBean {
    private String platform;
    private String ab_status;
    private String channel;
    private String authorization;
    private boolean isWXAppInstalled;
    private boolean reviewing;

    public String getAb_status() {
        return ab_status;
    }

    public void setAb_status(String ab_status) {
        this.ab_status = ab_status;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The boolean getter uses the is form with the field's own name, so it reads isWXAppInstalled
     * rather than isIsWXAppInstalled, and the setter drops the is prefix.
     */
    public boolean isWXAppInstalled() {
        return isWXAppInstalled;
    }

    public void setWXAppInstalled(boolean WXAppInstalled) {
        isWXAppInstalled = WXAppInstalled;
    }

    public boolean isReviewing() {
        return reviewing;
    }

    public void setReviewing(boolean reviewing) {
        this.reviewing = reviewing;
    }
}
