// Stand-in for Volcengine RTC (not served by any registry): a volume reading.
package com.ss.bytertc.engine.data;

public class AudioPropertiesInfo {

    public int linearVolume;

    public AudioPropertiesInfo(int linearVolume) {
        this.linearVolume = linearVolume;
    }
}
