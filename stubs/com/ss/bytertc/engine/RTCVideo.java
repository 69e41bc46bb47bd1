// Stand-in for Volcengine RTC (not served by any registry). No media or network is involved: the
// engine keeps its capture state and its rooms, and once audio reports are enabled it reports, on
// the main thread at the asked interval, the local volume (0 - nothing is captured here) and the
// remote users of its joined rooms (those another party reported entering, at volume 0).
package com.ss.bytertc.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.AudioPropertiesInfo;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioScenarioType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RTCVideo {

    private static RTCVideo instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    private final IRTCVideoEventHandler eventHandler;
    private final List<RTCRoom> rooms = new ArrayList<>();
    private AudioScenarioType audioScenario;
    private boolean capturing;
    private int reportInterval;
    private boolean destroyed;

    private final Runnable audioReport = new Runnable() {
        @Override
        public void run() {
            if (destroyed || reportInterval <= 0) {
                return;
            }
            if (eventHandler != null) {
                eventHandler.onLocalAudioPropertiesReport(new LocalAudioPropertiesInfo[]{
                        new LocalAudioPropertiesInfo(new AudioPropertiesInfo(0))});
                List<RemoteAudioPropertiesInfo> remote = new ArrayList<>();
                for (RTCRoom room : rooms) {
                    for (String uid : room.remoteUsers()) {
                        remote.add(new RemoteAudioPropertiesInfo(uid, new AudioPropertiesInfo(0)));
                    }
                }
                eventHandler.onRemoteAudioPropertiesReport(remote.toArray(new RemoteAudioPropertiesInfo[0]), 0);
            }
            handler.postDelayed(this, reportInterval);
        }
    };

    private RTCVideo(IRTCVideoEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Context, appId, eglContext and parameters are all ignored here, while the real engine needs
     * appId to reach the RTC service.
     */
    public static synchronized RTCVideo createRTCVideo(Context context, String appId, IRTCVideoEventHandler handler,
                                                       Object eglContext, JSONObject parameters) {
        if (instance == null) {
            instance = new RTCVideo(handler);
        }
        return instance;
    }

    public static synchronized void destroyRTCVideo() {
        if (instance != null) {
            instance.destroyed = true;
            instance.handler.removeCallbacks(instance.audioReport);
            for (RTCRoom room : new ArrayList<>(instance.rooms)) {
                room.destroy();
            }
            instance = null;
        }
    }

    public void setAudioScenario(AudioScenarioType audioScenario) {
        this.audioScenario = audioScenario;
    }

    public void startAudioCapture() {
        capturing = true;
    }

    public void stopAudioCapture() {
        capturing = false;
    }

    public RTCRoom createRTCRoom(String roomId) {
        if (destroyed) {
            return null;
        }
        RTCRoom room = new RTCRoom(this, roomId);
        rooms.add(room);
        return room;
    }

    void removeRoom(RTCRoom room) {
        rooms.remove(room);
    }

    public int enableAudioPropertiesReport(AudioPropertiesConfig config) {
        reportInterval = config != null ? config.interval : 0;
        handler.removeCallbacks(audioReport);
        if (reportInterval > 0) {
            handler.postDelayed(audioReport, reportInterval);
        }
        return 0;
    }
}
