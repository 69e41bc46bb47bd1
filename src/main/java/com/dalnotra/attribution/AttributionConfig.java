/*
 * Holds the settings an AttributionManger reads: app and user identifiers, a channel, a
 * certificate path for the OAID helper, a logging switch, the useHuaweiAttribute switch and two
 * listeners. Values are set once through the constructor and read through getters only, so an
 * instance does not change after it is built. The nested Builder collects the same eight values
 * with chained setters and passes them to the constructor in build().
 */
package com.dalnotra.attribution;

import com.dalnotra.attribution.listener.AttributionListener;
import com.dalnotra.attribution.listener.PrivacyPolicyListener;

public class AttributionConfig {
    /**
     * When true, AttributionManger writes an info log line on each response that reaches
     * onApiSuccess.
     */
    private boolean log;
    /**
     * AttributionManger checks this only for TYPE_NEW requests; when true, a second attribution
     * call goes through HwAdCallUtil alongside the normal one.
     */
    private boolean useHuaweiAttribute;
    private AttributionListener attributionListener;
    /**
     * Passed to DeviceUtil each time IMEI, MAC or Android ID values are read.
     */
    private PrivacyPolicyListener privacyPolicyListener;
    private String appId;
    private String userId;
    private String channel;
    /**
     * Handed to MsaIdentifierHelper when the OAID lookup starts.
     */
    private String certPath;

    /**
     * No checks happen here; the AttributionManger constructor rejects an empty appId or userId,
     * so a config missing either can be built but not used.
     */
    public AttributionConfig(String appId, String userId, String channel, String certPath, boolean log,
                             boolean useHuaweiAttribute, AttributionListener attributionListener,
                             PrivacyPolicyListener privacyPolicyListener) {
        this.appId = appId;
        this.userId = userId;
        this.channel = channel;
        this.certPath = certPath;
        this.log = log;
        this.useHuaweiAttribute = useHuaweiAttribute;
        this.attributionListener = attributionListener;
        this.privacyPolicyListener = privacyPolicyListener;
    }

    public String getAppId() {
        return appId;
    }

    public AttributionListener getAttributionListener() {
        return attributionListener;
    }

    public String getCertPath() {
        return certPath;
    }

    public String getChannel() {
        return channel;
    }

    public PrivacyPolicyListener getPrivacyPolicyListener() {
        return privacyPolicyListener;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLog() {
        return log;
    }

    public boolean isUseHuaweiAttribute() {
        return useHuaweiAttribute;
    }

    /**
     * Fields left unset keep Java defaults: false for both switches and null for strings and
     * listeners. Setters return this so calls can be chained, and each build() takes the values
     * current at that moment.
     */
    public static class Builder {
        private boolean log;
        private boolean useHuaweiAttribute;
        private AttributionListener attributionListener;
        private PrivacyPolicyListener privacyPolicyListener;
        private String appId;
        private String userId;
        private String channel;
        private String certPath;

        public AttributionConfig build() {
            return new AttributionConfig(this.appId, this.userId, this.channel, this.certPath, this.log,
                    this.useHuaweiAttribute, this.attributionListener, this.privacyPolicyListener);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAttributionListener(AttributionListener attributionListener) {
            this.attributionListener = attributionListener;
            return this;
        }

        public Builder setCertPath(String certPath) {
            this.certPath = certPath;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setLog(boolean log) {
            this.log = log;
            return this;
        }

        public Builder setPrivacyPolicyListener(PrivacyPolicyListener privacyPolicyListener) {
            this.privacyPolicyListener = privacyPolicyListener;
            return this;
        }

        public Builder setUseHuaweiAttribute(boolean useHuaweiAttribute) {
            this.useHuaweiAttribute = useHuaweiAttribute;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }
    }
}
