// Stand-in for Volcengine RTC (not served by any registry): the local capture's volume.
package com.ss.bytertc.engine.data;

public class LocalAudioPropertiesInfo {

    public AudioPropertiesInfo audioPropertiesInfo;

    public LocalAudioPropertiesInfo(AudioPropertiesInfo audioPropertiesInfo) {
        this.audioPropertiesInfo = audioPropertiesInfo;
    }
}
