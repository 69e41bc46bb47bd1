/*
 * Process-wide wrapper around one private SharedPreferences file, named after this class plus
 * ".app". It stores the persisted device ID, an install flag, and the track configuration as Gson
 * JSON. Reads fall back to false, 0 or "" when a key is absent. Every write uses apply, which
 * updates the in-memory values at once and writes to disk in the background.
 */
package com.lorvevia.track.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvevia.track.model.TrackConfigResModel;

public class SpUtil {

    private static final String KEY_TRACK_SERVICE_CONFIG = "key_track_service_config";

    private static final String KEY_OWN_DEVICE_ID = "key_own_device_id";
    private static final String KEY_INSTALL_FLAG = "key_install_flag";
    private final static String PREFERENCES_FILE_APP = SpUtil.class.getName() + ".app";
    private static volatile SpUtil spUtil;

    private SharedPreferences mAppSharedPreferences;
    private Gson gson;

    private SpUtil(Context context) {
        mAppSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_APP,
                Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Only the first call uses its Context, to create the instance, and later calls ignore their
     * argument. The method lock already serializes callers, so the inner check runs under both
     * locks.
     */
    public static synchronized SpUtil getInstance(Context context) {
        if (spUtil == null) {
            synchronized (SpUtil.class) {
                if (spUtil == null) {
                    spUtil = new SpUtil(context);
                }
            }
        }
        return spUtil;
    }

    public boolean getBooleanByKey(String key) {
        return mAppSharedPreferences.getBoolean(key, false);
    }

    public boolean getInstallFlag() {
        return getBooleanByKey(KEY_INSTALL_FLAG);
    }

    public long getLong(String key) {
        return mAppSharedPreferences.getLong(key, 0L);
    }

    /**
     * Returns null when the key is missing, holds an empty string, or fails to parse, because the
     * exception is caught and printed. The cast is unchecked, so clazz and T must match.
     */
    public <T> T getObject(String name, Class<T> clazz) {
        String content = null;
        Object object = null;
        try {
            content = mAppSharedPreferences.getString(name, "");
            if (!TextUtils.isEmpty(content)) {
                object = gson.fromJson(content, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (T) object;
    }

    public String getOwnDeviceId() {
        return getStringByKey(KEY_OWN_DEVICE_ID);
    }

    public String getStringByKey(String key) {
        return mAppSharedPreferences.getString(key, "");
    }

    /**
     * 获取埋点服务配置
     *
     * @return
     */
    public TrackConfigResModel getTrackServiceConfig() {
        // Never returns null. With no stored config, a fresh model comes back with disable false
        // and null lists.
        TrackConfigResModel resModel = getObject(KEY_TRACK_SERVICE_CONFIG,
                TrackConfigResModel.class);
        if (resModel == null) {
            resModel = new TrackConfigResModel();
        }
        return resModel;
    }

    public void saveObject(String name, Object object) {
        mAppSharedPreferences.edit().putString(name, gson.toJson(object)).apply();
    }

    public void setBooleanByKey(String key, boolean value) {
        mAppSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void setInstallFlag() {
        setBooleanByKey(KEY_INSTALL_FLAG, true);
    }

    public void setLong(String key, long value) {
        mAppSharedPreferences.edit().putLong(key, value).apply();
    }

    public void setOwnDeviceId(String uuid) {
        setStringByKey(KEY_OWN_DEVICE_ID, uuid);
    }

    public void setStringByKey(String key, String value) {
        mAppSharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * A null model is ignored, and the previously stored config stays in place.
     */
    public void setTrackServiceConfig(TrackConfigResModel resModel) {
        if (resModel == null) {
            return;
        }
        saveObject(KEY_TRACK_SERVICE_CONFIG, resModel);
    }
}
