/*
 * Process-wide store with two maps: trace beans keyed by trace id and created on demand, and a
 * separate map from request id to a value. Only instance creation is synchronized; the two
 * HashMaps have no locking of their own. Every method catches and discards exceptions, so callers
 * see a null or an empty string rather than an error.
 */
package com.lorvevia.ergedd.api.event;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * network trace helper
 */

public class NetworkTraceHelper {

    private static final String TAG = "NetworkTraceHelper";
    /**
     * volatile keeps double-checked locking from publishing a partly built instance to another
     * thread.
     */
    private static volatile NetworkTraceHelper instance;
    private Map<String, NetworkTraceBean> mTraceModelMap;
    private Map<String, String> mTraceRequestIDMap;

    private NetworkTraceHelper() {
        mTraceModelMap = new HashMap<>();
        mTraceRequestIDMap = new HashMap<>();
    }

    public static NetworkTraceHelper getInstance() {
        if (instance == null) {
            synchronized (NetworkTraceHelper.class) {
                if (instance == null) {
                    instance = new NetworkTraceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 保存 requestId 对应的值
     * 可见性：外部可见
     */
    public void addRequestId(String requestId, String value) {
        try {
            mTraceRequestIDMap.put(requestId, value);
        } catch (Exception e) {
        }
    }

    /**
     * 清除全部 trace 记录
     * 可见性：外部可见
     */
    public void clearNetworkTrace() {
        try {
            // Clears only the trace beans; the request-id map is left untouched.
            mTraceModelMap.clear();
        } catch (Exception e) {
        }
    }

    /**
     * 获取NetworkTraceModel
     * 作用域：有则返回无则创建后返回
     * 可见性：外部可见
     */
    public NetworkTraceBean getNetworkTraceModel(String traceId) {
        // Get-or-create: a missing id gets a new bean stamped with its creation time. A null id is
        // a valid HashMap key, and null is returned only if an exception occurs.
        try {
            if (mTraceModelMap.containsKey(traceId)) {
                return mTraceModelMap.get(traceId);
            }
            NetworkTraceBean model = new NetworkTraceBean();
            model.setId(traceId);
            model.setTime(System.currentTimeMillis());
            mTraceModelMap.put(traceId, model);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取requestId
     * 可见性：外部可见
     */
    public String getRequestID(String key) {
        try {
            if (mTraceRequestIDMap.containsKey(key)) {
                return mTraceRequestIDMap.get(key);
            }
        } catch (Exception e) {
        }
        // An unknown key yields an empty string, never null.
        return "";
    }

    /**
     * 根据traceId去移除对应的NetworkTraceModel
     * 可见性：外部可见
     */
    public void removeNetworkTrace(String traceId) {
        try {
            if (mTraceModelMap.containsKey(traceId)) {
                mTraceModelMap.remove(traceId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 删除 requestId
     * 可见性：外部可见
     */
    public void removeRequestId(String traceId) {
        try {
            if (mTraceRequestIDMap.containsKey(traceId)) {
                mTraceRequestIDMap.remove(traceId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Logs the bean for a non-empty id. Because it goes through getNetworkTraceModel, an unknown
     * id first creates and stores an empty bean.
     */
    public void timeoutChecker(String input) {
        try {
            if (input != null && input.length() != 0) {
                NetworkTraceBean model = getNetworkTraceModel(input);
                Log.i(TAG, model.toString());
            }
        } catch (Exception ignored) {
        }
    }

}
