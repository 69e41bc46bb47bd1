// Stand-in for Volcengine RTC (not served by any registry): a room that can be joined with a
// non-empty token and left; the room handler hears the join (state 0, or -1 for a missing token or
// user id), the leave with its stats, and nothing else, as no other user is present. Events
// arrive on the main thread.
package com.ss.bytertc.engine;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTCRoom {

    private final RTCVideo engine;
    private final String roomId;
    private final Map<String, String> extraInfo = new HashMap<>();
    private final List<String> remoteUsers = new ArrayList<>();
    private IRTCRoomEventHandler eventHandler;
    private String token;
    private UserInfo user;
    private boolean joined;
    private boolean subscribedAudioPaused;
    private long joinedAt;

    RTCRoom(RTCVideo engine, String roomId) {
        this.engine = engine;
        this.roomId = roomId;
    }

    List<String> remoteUsers() {
        return subscribedAudioPaused ? new ArrayList<>() : remoteUsers;
    }

    public long setRoomExtraInfo(String key, String value) {
        extraInfo.put(key, value);
        return extraInfo.size();
    }

    public void setRTCRoomEventHandler(IRTCRoomEventHandler handler) {
        eventHandler = handler;
    }

    public int joinRoom(String token, UserInfo userInfo, RTCRoomConfig config) {
        this.token = token;
        this.user = userInfo;
        boolean ok = !TextUtils.isEmpty(token) && userInfo != null && !TextUtils.isEmpty(userInfo.uid);
        joined = ok;
        joinedAt = SystemClock.elapsedRealtime();
        String uid = userInfo != null ? userInfo.uid : null;
        engine.handler.post(() -> {
            if (eventHandler != null) {
                eventHandler.onRoomStateChanged(roomId, uid, ok ? 0 : -1, "{}");
            }
        });
        return ok ? 0 : -1;
    }

    public int updateToken(String token) {
        this.token = token;
        return 0;
    }

    public void pauseAllSubscribedStream(PauseResumeControlMediaType mediaType) {
        subscribedAudioPaused = true;
    }

    public void resumeAllSubscribedStream(PauseResumeControlMediaType mediaType) {
        subscribedAudioPaused = false;
    }

    public int leaveRoom() {
        if (!joined) {
            return 0;
        }
        joined = false;
        RTCRoomStats stats = new RTCRoomStats((int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000),
                1 + remoteUsers.size());
        remoteUsers.clear();
        IRTCRoomEventHandler handler = eventHandler;
        engine.handler.post(() -> {
            if (handler != null) {
                handler.onLeaveRoom(stats);
            }
        });
        return 0;
    }

    public void destroy() {
        leaveRoom();
        eventHandler = null;
        engine.removeRoom(this);
    }
}
