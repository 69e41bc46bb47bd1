// Stand-in for Volcengine RTC (not served by any registry): a remote user's volume.
package com.ss.bytertc.engine.data;

public class RemoteAudioPropertiesInfo {

    public String uid;
    public AudioPropertiesInfo audioPropertiesInfo;

    public RemoteAudioPropertiesInfo(String uid, AudioPropertiesInfo audioPropertiesInfo) {
        this.uid = uid;
        this.audioPropertiesInfo = audioPropertiesInfo;
    }
}
