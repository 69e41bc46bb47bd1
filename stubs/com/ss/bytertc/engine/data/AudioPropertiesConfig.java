// Stand-in for Volcengine RTC (not served by any registry): how often audio reports are made.
package com.ss.bytertc.engine.data;

public class AudioPropertiesConfig {

    public int interval;

    public AudioPropertiesConfig(int interval) {
        this.interval = interval;
    }
}
