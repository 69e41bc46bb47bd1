// Stand-in for the DLNA sender API (not served by any registry). One simulated renderer is on the
// network: browsing finds it after a second, connecting to it answers 2000, and a cast plays the
// media on a simulated clock - "Start", then GetState Loading and Play, an "UpdatePosition" every
// request interval while playing, Pause / Play / seek / Stop on request, and GetState Complete at
// the end. The track's duration comes from MediaMetadataRetriever when it knows the URL, else it
// is 10 s. init and initService finish at once; reports arrive on the main thread.
package com.pelnemex.dlnasender.api;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pelnemex.dlnasender.api.bean.DeviceInfo;
import com.pelnemex.dlnasender.api.bean.MediaInfo;
import com.pelnemex.dlnasender.api.bean.PositionInfo;
import com.pelnemex.dlnasender.api.listener.DLNADeviceConnectListener;
import com.pelnemex.dlnasender.api.listener.DLNARegistryListener;
import com.pelnemex.dlnasender.api.listener.WXDLNAMethodCallback;
import com.pelnemex.dlnasender.api.listener.WxDlnaSenderInitCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DLNASender {

    public interface DLNAInitCallback {
        void onSuccess(int code);

        void onFailure(int code, String error);
    }

    private static final int CONNECTED = 2000;
    private static final int CONNECT_FAILED = 2001;
    private static final int NOTHING_TO_CAST = 3001;
    private static final long BROWSE_DELAY_MS = 1000;
    private static final long DEFAULT_DURATION_MS = 10_000;
    private static final DLNASender INSTANCE = new DLNASender();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final DeviceInfo renderer = new DeviceInfo("Simulated TV", "uuid:simulated-renderer");
    private final List<WXDLNAMethodCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<DLNARegistryListener> registryListeners = new CopyOnWriteArrayList<>();
    private boolean authorised;
    private boolean initFinished;
    private int requestIntervalSeconds = 1;
    private boolean browsing;
    private DeviceInfo connected;
    private MediaInfo media;
    private Constant.State state = Constant.State.Stop;
    private int cast;
    private long durationMs;
    private long anchorPositionMs;
    private long anchorUptime;

    private final Runnable browseResult = () -> {
        if (browsing) {
            for (DLNARegistryListener listener : registryListeners) {
                listener.onRenderDeviceChanged(new ArrayList<>(Collections.singletonList(renderer)));
            }
        }
    };

    private final Runnable positionReport = this::reportPosition;

    public static DLNASender getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appId, String appSecret, WxDlnaSenderInitCallback callback) {
        INSTANCE.authorised = true;
        callback.onSuccess();
    }

    public void initService(DLNAInitCallback callback) {
        if (!authorised) {
            callback.onFailure(-1, "DLNASender.init has not succeeded");
            return;
        }
        initFinished = true;
        callback.onSuccess(0);
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    public void setRequestInterval(int seconds) {
        requestIntervalSeconds = Math.max(1, seconds);
    }

    public void addCallback(WXDLNAMethodCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(WXDLNAMethodCallback callback) {
        callbacks.remove(callback);
    }

    public void clearCallback() {
        callbacks.clear();
    }

    public void registerDeviceListener(DLNARegistryListener listener) {
        if (!registryListeners.contains(listener)) {
            registryListeners.add(listener);
        }
    }

    public void unregisterListener(DLNARegistryListener listener) {
        registryListeners.remove(listener);
    }

    public void startBrowser() {
        browsing = true;
        handler.removeCallbacks(browseResult);
        handler.postDelayed(browseResult, BROWSE_DELAY_MS);
    }

    public void stopBrowser() {
        browsing = false;
        handler.removeCallbacks(browseResult);
    }

    public void connectDevice(DeviceInfo device, DLNADeviceConnectListener listener) {
        boolean ok = device != null && renderer.getDevice().equals(device.getDevice());
        if (ok) {
            connected = renderer;
        }
        handler.post(() -> listener.onConnect(device, ok ? CONNECTED : CONNECT_FAILED));
    }

    public DLNASender setDataSource(MediaInfo mediaInfo, WXDLNAMethodCallback callback) {
        media = mediaInfo;
        if (callback != null) {
            addCallback(callback);
        }
        return this;
    }

    public void startDLNACast() {
        String uri = media != null && media.getMediaUrls() != null && !media.getMediaUrls().isEmpty()
                ? media.getMediaUrls().get(0).getUri() : null;
        if (connected == null || uri == null) {
            handler.post(() -> failure("Start", NOTHING_TO_CAST, connected == null ? "no renderer connected" : "no media"));
            return;
        }
        int myCast = ++cast;
        handler.removeCallbacks(positionReport);
        anchorPositionMs = 0;
        durationMs = 0;
        state = Constant.State.Loading;
        handler.post(() -> success("Start", null));
        handler.post(() -> success("GetState", Constant.State.Loading));
        new Thread(() -> {
            long duration = readDuration(uri);
            handler.post(() -> {
                if (myCast != cast || state != Constant.State.Loading) {
                    return;
                }
                durationMs = duration > 0 ? duration : DEFAULT_DURATION_MS;
                anchorPositionMs = Math.min(anchorPositionMs, durationMs);
                setPlaying();
            });
        }, "dlna-renderer").start();
    }

    public void play() {
        if (state == Constant.State.Pause) {
            setPlaying();
        }
    }

    public void pause() {
        if (state == Constant.State.Play) {
            anchorPositionMs = positionMs();
            handler.removeCallbacks(positionReport);
            state = Constant.State.Pause;
            handler.post(() -> success("GetState", Constant.State.Pause));
        }
    }

    /** Seeks to a position in seconds. */
    public void seekTo(long seconds) {
        long target = Math.max(0, seconds * 1000);
        anchorPositionMs = durationMs > 0 ? Math.min(target, durationMs) : target;
        anchorUptime = SystemClock.uptimeMillis();
        if (state == Constant.State.Play) {
            handler.removeCallbacks(positionReport);
            handler.post(positionReport);
        }
    }

    public void stopDLNA() {
        cast++;
        handler.removeCallbacks(positionReport);
        if (state != Constant.State.Stop) {
            state = Constant.State.Stop;
            handler.post(() -> success("GetState", Constant.State.Stop));
        }
    }

    /** No other sender is using the simulated renderer. */
    public boolean isReceiverOccupy() {
        return false;
    }

    public void destroy() {
        stopDLNA();
        stopBrowser();
        callbacks.clear();
        registryListeners.clear();
        connected = null;
        media = null;
        initFinished = false;
    }

    private void setPlaying() {
        anchorUptime = SystemClock.uptimeMillis();
        state = Constant.State.Play;
        success("GetState", Constant.State.Play);
        handler.removeCallbacks(positionReport);
        handler.postDelayed(positionReport, requestIntervalSeconds * 1000L);
    }

    private long positionMs() {
        if (state != Constant.State.Play) {
            return anchorPositionMs;
        }
        return Math.min(durationMs, anchorPositionMs + SystemClock.uptimeMillis() - anchorUptime);
    }

    private void reportPosition() {
        if (state != Constant.State.Play) {
            return;
        }
        long position = positionMs();
        success("UpdatePosition", new PositionInfo(durationMs / 1000, position / 1000));
        if (position >= durationMs) {
            anchorPositionMs = durationMs;
            state = Constant.State.Complete;
            success("GetState", Constant.State.Complete);
            return;
        }
        handler.postDelayed(positionReport, Math.min(requestIntervalSeconds * 1000L, durationMs - position));
    }

    private void success(String action, Object value) {
        for (WXDLNAMethodCallback callback : callbacks) {
            callback.onSuccess(action, value);
        }
    }

    private void failure(String action, int code, String error) {
        for (WXDLNAMethodCallback callback : callbacks) {
            callback.onFailure(action, code, error);
        }
    }

    private static long readDuration(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<>());
            } else {
                retriever.setDataSource(uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
