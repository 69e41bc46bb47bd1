/*
 * Immutable holder for the device id and log switch handed to the tracking manager, filled through
 * the chainable Builder. A Builder field that is never set stays null or false in the built
 * config.
 */
package com.lorvevia.track;

public class TrackConfig {

    private String deviceId;
    private boolean logEnable;

    /**
     * No checks here: a null deviceId is kept as given.
     */
    public TrackConfig(String deviceId, boolean logEnable) {
        this.deviceId = deviceId;
        this.logEnable = logEnable;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public static class Builder {
        private String deviceId;
        private boolean logEnable;

        public Builder() {
        }

        public TrackConfig build() {
            return new TrackConfig(this.deviceId, this.logEnable);
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            this.logEnable = logEnable;
            return this;
        }
    }
}
