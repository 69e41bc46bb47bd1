// Stand-in for Volcengine RTC (not served by any registry): a user in a room.
package com.ss.bytertc.engine;

public class UserInfo {

    public String uid;
    public String extraInfo;

    public UserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }
}
