/*
 * Each setter writes one key with apply() and each getter reads it back, so values last across
 * process restarts. The single instance is created by the first getInstance call and reused for
 * the life of the process. The time written by updateAttributeSuccessTime drives both
 * isAttributeSuccess and the day count. The comma-joined event list grows with addBackEvent until
 * clearBackEvents removes it.
 */
package com.dalnotra.attribution.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.TimeZone;

/**
 * Process-wide wrapper over the attribution SDK's private preferences file: the device identifiers
 * sent with the last successful attribution, the OAID read from the MSA SDK, the attribution type
 * and time, and the events already reported since that attribution.
 */
public class SpUtil {

    private static final String KEY_OAID = "key_oaid";
    private static final String KEY_OAID_MSA = "key_oaid_msa";
    private static final String KEY_IMEI = "key_imei";
    private static final String KEY_IMEI2 = "key_imei2";
    private static final String KEY_ANDROID_ID = "key_android_id";
    private static final String KEY_MAC = "key_mac";
    private static final String KEY_UA = "key_ua";
    private static final String KEY_ATTRIBUTE_TYPE = "key_attribute_type";
    private static final String KEY_ATTRIBUTE_SUCCESS_TIME = "key_attribute_success_time";
    private static final String KEY_BACK_EVENTS = "key_back_events";
    private static final String EVENT_SEPARATOR = ",";
    /**
     * Milliseconds in a day, 86,400,000. The L on the last factor makes the product a long.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Built from the class's fully qualified name, so moving or renaming the class points at a
     * new, empty file and the stored values are no longer read.
     */
    private final static String PREFERENCES_FILE_APP = SpUtil.class.getName() + ".app";
    private static SpUtil spUtil;

    private SharedPreferences mAppSharedPreferences;

    private SpUtil(Context context) {
        mAppSharedPreferences = context.getSharedPreferences(PREFERENCES_FILE_APP,
                Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same time still get one instance. Only the
     * first caller's context is used; later contexts are ignored.
     */
    public static synchronized SpUtil getInstance(Context context) {
        if (spUtil == null) {
            spUtil = new SpUtil(context);
        }
        return spUtil;
    }

    /**
     * Falls back to an empty string when the key was never written, so callers test for emptiness
     * rather than null.
     */
    private String getStringByKey(String key) {
        return mAppSharedPreferences.getString(key, "");
    }

    private void setStringByKey(String key, String value) {
        // apply() updates the in-memory copy at once and writes the file in the background, so a
        // read right after sees the new value even before it reaches disk.
        mAppSharedPreferences.edit().putString(key, value).apply();
    }

    public String getOaid() {
        return getStringByKey(KEY_OAID);
    }

    public void setOaid(String oaid) {
        setStringByKey(KEY_OAID, oaid);
    }

    public String getOaidMSA() {
        return getStringByKey(KEY_OAID_MSA);
    }

    public void setOaidMSA(String oaid) {
        setStringByKey(KEY_OAID_MSA, oaid);
    }

    public String getImei() {
        return getStringByKey(KEY_IMEI);
    }

    public void setImei(String imei) {
        setStringByKey(KEY_IMEI, imei);
    }

    public String getImei2() {
        return getStringByKey(KEY_IMEI2);
    }

    public void setImei2(String imei2) {
        setStringByKey(KEY_IMEI2, imei2);
    }

    public String getAndroidId() {
        return getStringByKey(KEY_ANDROID_ID);
    }

    public void setAndroidId(String androidId) {
        setStringByKey(KEY_ANDROID_ID, androidId);
    }

    public String getMac() {
        return getStringByKey(KEY_MAC);
    }

    public void setMac(String mac) {
        setStringByKey(KEY_MAC, mac);
    }

    public String getUa() {
        return getStringByKey(KEY_UA);
    }

    public void setUa(String ua) {
        setStringByKey(KEY_UA, ua);
    }

    public int getAttributeType() {
        return mAppSharedPreferences.getInt(KEY_ATTRIBUTE_TYPE, 0);
    }

    public void setAttributeType(int type) {
        mAppSharedPreferences.edit().putInt(KEY_ATTRIBUTE_TYPE, type).apply();
    }

    /**
     * An attribution has succeeded once its time has been recorded.
     */
    public boolean isAttributeSuccess() {
        // In this class only updateAttributeSuccessTime writes this key, and it writes the current
        // clock, so any stored value above 0 marks a past success.
        return mAppSharedPreferences.getLong(KEY_ATTRIBUTE_SUCCESS_TIME, 0L) > 0;
    }

    public void updateAttributeSuccessTime() {
        mAppSharedPreferences.edit().putLong(KEY_ATTRIBUTE_SUCCESS_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Day number since the successful attribution: 1 on its day, 2 the day after, 0 before any
     * success.
     */
    public int getDayNumNow2AttributeSuccess() {
        long successTime = mAppSharedPreferences.getLong(KEY_ATTRIBUTE_SUCCESS_TIME, 0L);
        if (successTime <= 0) {
            return 0;
        }
        // Counts local calendar days, not 24-hour spans. Success at 23:30 and now 00:30 the next
        // day gives localDay values differing by 1, so 1 + 1 = 2. Success at 00:30 and now 23:30
        // the same day gives 0 + 1 = 1.
        return (int) (localDay(System.currentTimeMillis()) - localDay(successTime)) + 1;
    }

    private static long localDay(long millis) {
        // Shifts UTC millis by the zone offset in force at that instant, so dividing by a day
        // splits at local midnight. At UTC+8, 20:00 UTC becomes 04:00 of the next local day.
        return (millis + TimeZone.getDefault().getOffset(millis)) / DAY_MILLIS;
    }

    public void addBackEvent(String event) {
        String events = getStringByKey(KEY_BACK_EVENTS);
        // Joins with a comma, so an event name must not contain one or it comes back split in two.
        // A repeated event is appended again, not merged.
        setStringByKey(KEY_BACK_EVENTS, TextUtils.isEmpty(events) ? event : events + EVENT_SEPARATOR + event);
    }

    public String[] getBackEvents() {
        String events = getStringByKey(KEY_BACK_EVENTS);
        // An empty value yields an empty array rather than the one empty element that split would
        // return.
        return TextUtils.isEmpty(events) ? new String[0] : events.split(EVENT_SEPARATOR);
    }

    public void clearBackEvents() {
        // Removes the key rather than writing an empty string, so the next addBackEvent starts a
        // fresh list.
        mAppSharedPreferences.edit().remove(KEY_BACK_EVENTS).apply();
    }
}
