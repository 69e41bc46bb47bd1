// Stand-in for Volcengine RTC (not served by any registry): a room that can be joined with a
// non-empty token and left; the room handler hears the join (state 0, or -1 for a missing token or
// user id), the leave with its stats, and other parties entering and leaving the room by its id
// (remoteUserJoined / remoteUserLeft: the RTC service's side, called by whoever else joins, such
// as the server stand-in's voice agent). Events arrive on the main thread.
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

    private static final List<RTCRoom> joinedRooms = new ArrayList<>();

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
        if (ok) {
            synchronized (joinedRooms) {
                joinedRooms.add(this);
            }
        }
        joinedAt = SystemClock.elapsedRealtime();
        String uid = userInfo != null ? userInfo.uid : null;
        engine.handler.post(() -> {
            if (eventHandler != null) {
                eventHandler.onRoomStateChanged(roomId, uid, ok ? 0 : -1, "{}");
            }
        });
        return ok ? 0 : -1;
    }

    /** Another party enters the room with this id: each member joined to it hears onUserJoined. */
    public static void remoteUserJoined(String roomId, String uid) {
        for (RTCRoom room : joined(roomId)) {
            room.engine.handler.post(() -> {
                if (!room.joined || room.remoteUsers.contains(uid)) {
                    return;
                }
                room.remoteUsers.add(uid);
                if (room.eventHandler != null) {
                    room.eventHandler.onUserJoined(new UserInfo(uid, ""), (int) (SystemClock.elapsedRealtime() - room.joinedAt));
                }
            });
        }
    }

    /** Another party leaves the room with this id: each member that saw it join hears onUserLeave. */
    public static void remoteUserLeft(String roomId, String uid) {
        for (RTCRoom room : joined(roomId)) {
            room.engine.handler.post(() -> {
                if (room.remoteUsers.remove(uid) && room.eventHandler != null) {
                    room.eventHandler.onUserLeave(uid, 0);
                }
            });
        }
    }

    private static List<RTCRoom> joined(String roomId) {
        List<RTCRoom> found = new ArrayList<>();
        synchronized (joinedRooms) {
            for (RTCRoom room : joinedRooms) {
                if (room.roomId.equals(roomId)) {
                    found.add(room);
                }
            }
        }
        return found;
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
        synchronized (joinedRooms) {
            joinedRooms.remove(this);
        }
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
