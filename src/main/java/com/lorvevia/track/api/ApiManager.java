/*
 * Builds analytics events as URL query strings and sends them as background GET requests. Each
 * public ...Track method maps its arguments onto the ten slots of the private track method. That
 * method drops the event when offline or when the server config rules it out, assembles the query
 * with KVBuilder, appends a short signature and hands an ApiRequest to the shared thread pool.
 * getTrackServiceConfig loads the cached server config and then refreshes it over the network.
 * Until a config is present, every event is allowed.
 */
package com.lorvevia.track.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lorvevia.track.TrackConfig;
import com.lorvevia.track.model.TrackConfigResModel;
import com.lorvevia.track.model.TrackSession;
import com.lorvevia.track.util.DeviceUtil;
import com.lorvevia.track.util.MD5Util;
import com.lorvevia.track.util.NetworkUtil;
import com.lorvevia.track.util.SpUtil;
import com.lorvevia.track.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ApiManager {

    private Context mContext;

    private String mAppId;

    private String mChannel;

    private final static String SERVICE_URL = System.getProperty("ergedd.server", "https://log.analytics.example") + "/";

    private final static String SERVICE_URL_TRACK = SERVICE_URL + "app.gif?";

    /**
     * Because the queue is unbounded, the pool never grows beyond its five core threads. Extra
     * requests wait in the queue instead.
     */
    private ThreadPoolExecutor mThreadPoolExecutor =
            new ThreadPoolExecutor(5, 15, 10, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());

    private TrackSession mTrackSession;

    /**
     * Server-side filter rules, where null means no filtering. getTrackServiceConfig sets this
     * first from the local cache on the calling thread, and later from the network response on the
     * main thread.
     */
    private TrackConfigResModel mServiceConfig;

    private TrackConfig mTrackConfig;

    public static String LOG_TAG = "track_sdk_log";

    public ApiManager(Context context, String appId, String channel, TrackConfig trackConfig) {
        mContext = context;
        mAppId = appId;
        // When the channel is empty it becomes "", and since KVBuilder skips empty values, the "c"
        // pair is then left out of every event.
        mChannel = TextUtils.isEmpty(channel) ? "" : channel;
        mTrackConfig = trackConfig;
        mTrackSession = new TrackSession();
    }

    private void track(String moduleName, String page, String kName, String l1, String l2, String l3, String ei, String en, String ea, String e) {
        // Events raised while offline are dropped, not queued for later.
        if (!NetworkUtil.isConnected(mContext)) return;

        if (!checkValidEvent(moduleName, kName)) return;

        KVBuilder kvBuilder = new KVBuilder();
        kvBuilder.setKV("a", mAppId);
        kvBuilder.setKV("c", mChannel);
        kvBuilder.setKV("v", DeviceUtil.getFormatVersionName(mContext));
        kvBuilder.setKV("as", mTrackSession.getSessionId());
        kvBuilder.setKV("t", mTrackSession.getInterval() + "");
        kvBuilder.setKV("am", mTrackSession.getAtomicInteger() + "");
        kvBuilder.setKV("d", deviceId());
        kvBuilder.setKV("o", "1");
        kvBuilder.setKV("b", DeviceUtil.getBrand() + "|" + DeviceUtil.getModel());
        kvBuilder.setKV("m", moduleName);
        kvBuilder.setKV("p", page);
        kvBuilder.setKV("k", kName);
        kvBuilder.setKV("n", NetworkUtil.isWifi(mContext) ? "1" : "2");
        // Client time in whole seconds since the epoch.
        kvBuilder.setKV("tc", (System.currentTimeMillis() / 1000) + "");
        kvBuilder.setKV("l1", l1);
        kvBuilder.setKV("l2", l2);
        kvBuilder.setKV("l3", l3);
        kvBuilder.setKV("ei", ei);
        kvBuilder.setKV("en", en);
        kvBuilder.setKV("ea", ea);
        kvBuilder.setKV("e", e);
        // Signature: last 4 characters of the MD5 of the query built so far
        kvBuilder.setKV("s", StringUtil.subStringLengthBack(MD5Util.md5Hex(kvBuilder.build()), 4));

        // build() is called again so that the URL includes the s pair. s must stay the last pair
        // set, because a pair added after it would not be covered by the hash.
        String logUrl = SERVICE_URL_TRACK + kvBuilder.build();

        if (mTrackConfig != null && mTrackConfig.isLogEnable()) Log.i(LOG_TAG, logUrl);

        ApiRequest apiRequest = new ApiRequest(logUrl);
        if (mTrackConfig != null) apiRequest.setLogEnable(mTrackConfig.isLogEnable());
        mThreadPoolExecutor.execute(apiRequest);

    }

    /**
     * A non-empty device id from TrackConfig overrides the one read from the device.
     */
    private String deviceId() {
        if (mTrackConfig != null && !TextUtils.isEmpty(mTrackConfig.getDeviceId())) return mTrackConfig.getDeviceId();
        return DeviceUtil.getDeviceIds(mContext);
    }

    /**
     * Returns false to drop an event. This happens when the whole config is disabled, when kName
     * is listed under moduleName in the disabled-event map, or when the device id ends with any
     * non-empty entry of the disabled-device list.
     */
    private boolean checkValidEvent(String moduleName, String kName) {
        if (mServiceConfig == null) return true;
        else if (mServiceConfig.isDisable()) return false;

        if (mServiceConfig.getDisableEventMap() != null) {
            Map<String, List<String>> map = mServiceConfig.getDisableEventMap();
            if (map.containsKey(moduleName)) {
                List<String> list = map.get(moduleName);
                if (list != null && list.contains(kName)) return false;
            }
        }

        if (mServiceConfig.getDisable_device() != null && mServiceConfig.getDisable_device().size() != 0) {
            String deviceId = deviceId();
            for (String device : mServiceConfig.getDisable_device()) {
                // Suffix match: a device id "abc123" is blocked by an entry "123".
                if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(device) && deviceId.endsWith(device)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void getTrackServiceConfig() {
        // The cached config is loaded first, so filtering applies even before the network response
        // arrives or if it fails.
        mServiceConfig = SpUtil.getInstance(mContext).getTrackServiceConfig();
        ApiRequest apiRequest = new ApiRequest(SERVICE_URL + "config/" + mAppId + ".json", new ApiResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    // If parsing throws, the assignment never happens, so the previous config
                    // stays in place and nothing is cached.
                    mServiceConfig = gson.fromJson(response, TrackConfigResModel.class);
                    mServiceConfig.setDisableEventMap();
                    SpUtil.getInstance(mContext).setTrackServiceConfig(mServiceConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, and the config already loaded stays in use.
            @Override
            public void onError(int code, String msg) {

            }
        });
        if (mTrackConfig != null) apiRequest.setLogEnable(mTrackConfig.isLogEnable());
        mThreadPoolExecutor.execute(apiRequest);
    }

    public void lifeCycleTrack(String category, String page, String action, String installFlag, String extra) {
        this.track(category, page, action, installFlag, null, null, null, null, null, extra);
    }

    public void deviceUserTrack(String category, String page, String action, String channelOrOaid, String vaid, String aaid, String userId) {
        this.track(category, page, action, channelOrOaid, vaid, aaid, userId, null, null, null);
    }

    public void pageCycleTrack(String category, String page, String action, String currPageName, String sourcePageName, String duration, String sessionId) {
        // Note the slot order: sessionId goes to "ei" and duration to "en".
        this.track(category, page, action, currPageName, sourcePageName, null, sessionId, duration, null, null);
    }

    public void eventCycleTrack(String category, String eventId, String eventCode, String contentId, String eventSource, String eventValue, String eventCount, String pageId, String other) {
        // Here eventId fills the page slot and eventCode the k slot, so the disabled-event filter
        // matches on eventCode.
        this.track(category, eventId, eventCode, contentId, eventSource, eventValue, eventCount, pageId, null, other);
    }

    public void specialCycleTrack(String category, String page, String action, String contentId, String contentName, String contentType, String eventCount, String eventValue, String eventSource, String other) {
        // eventSource, eventCount and eventValue fill ei, en and ea in that order, which differs
        // from the parameter order.
        this.track(category, page, action, contentId, contentName, contentType, eventSource, eventCount, eventValue, other);
    }

    /**
     * Accumulates "k=v" pairs joined by "&". Pairs with a null or empty key or value are silently
     * skipped, and build() returns "" when nothing was added.
     */
    public static class KVBuilder {

        private StringBuilder stringBuilder = null;

        public void setKV(String k, String v) {

            if (TextUtils.isEmpty(k)) return;

            if (TextUtils.isEmpty(v)) return;

            // Keys are appended unencoded, so a key containing a separator would corrupt the query
            // and is rejected.
            if (k.contains("=") || k.contains("&")) return;

            if (stringBuilder == null) stringBuilder = new StringBuilder();

            if (stringBuilder.length() > 0) stringBuilder.append("&");

            stringBuilder.append(k);
            stringBuilder.append("=");

            String lastV = "";
            try {
                // Values are form-encoded, for example "x y&z" becomes "x+y%26z". UTF-8 is always
                // supported on Java, so the catch is not reached in practice.
                lastV = URLEncoder.encode(v, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            stringBuilder.append(lastV);
        }

        public String build() {
            return stringBuilder == null ? "" : stringBuilder.toString();
        }
    }
}
