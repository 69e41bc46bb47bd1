// Stand-in for Volcengine RTC (not served by any registry): what a room reports when left.
package com.ss.bytertc.engine.type;

public class RTCRoomStats {

    public final int totalDuration;
    public final int users;

    public RTCRoomStats(int totalDuration, int users) {
        this.totalDuration = totalDuration;
        this.users = users;
    }

    @Override
    public String toString() {
        return "RTCRoomStats{totalDuration=" + totalDuration + ", users=" + users + "}";
    }
}
