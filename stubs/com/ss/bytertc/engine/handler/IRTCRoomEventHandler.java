// Stand-in for Volcengine RTC (not served by any registry): events of one room.
package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.type.RTCRoomStats;

import java.nio.ByteBuffer;

public abstract class IRTCRoomEventHandler {

    /** state 0 means joined; extraInfo is JSON. */
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onTokenWillExpire() {
    }

    public void onPublishPrivilegeTokenWillExpire() {
    }

    public void onSubscribePrivilegeTokenWillExpire() {
    }

    public void onRoomBinaryMessageReceived(String roomId, ByteBuffer message) {
    }

    public void onUserJoined(UserInfo userInfo, int elapsed) {
    }

    public void onUserLeave(String uid, int reason) {
    }

    public void onLeaveRoom(RTCRoomStats stats) {
    }
}
