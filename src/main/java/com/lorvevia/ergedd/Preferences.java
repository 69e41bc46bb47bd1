/*
 * Wraps two private SharedPreferences files behind a lazily created singleton: almost every
 * setting lives in the user file, while device ids go to the app file. Setters write one key and
 * mostly persist with apply(), which returns before the disk write; getters return a fixed default
 * when the key is absent. Some getters also check membership through User before trusting the
 * stored flag, and the daily study duration clears itself once its stored day marker is no longer
 * today. Keys built with a suffix (activity type, phone, version) keep a separate entry per suffix
 * value.
 */
package com.lorvevia.ergedd;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.data.OwnAlbumBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class Preferences {
    /**
     * Filled by the first getInstance call; getGradeCode also reads it through getInstance.
     */
    public static Preferences instance;
    public final SharedPreferences userPrefs;
    public final SharedPreferences appPrefs;
    /**
     * Key shared by incrementChatRemainCount, getAiChatRemainCount and resetAiCounters, so all
     * three touch the same entry.
     */
    public final String chatRemainCountKey = "key_ai_chat_remain_count";
    /**
     * Key shared by addCallRemainTime, getAiCallRemainTime and resetAiCounters.
     */
    public final String callRemainTimeKey = "key_ai_call_remain_time";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so both files are readable only by this app.
     */
    public Preferences(Context context) {
        this.userPrefs = context.getSharedPreferences("idremao.user", 0);
        this.appPrefs = context.getSharedPreferences("idremao.app", 0);
    }

    /**
     * Synchronized so two first calls from different threads cannot create two instances; the
     * context from the first call is kept and every later context argument is ignored.
     */
    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences(context);
        }
        return instance;
    }

    public boolean isFirstEnterApp(){
        // Defaults to true, so a fresh install reports a first entry until setFirstEnterAppDone
        // stores false.
        return userPrefs.getBoolean("key_first_enter_app", true);
    }
    public void setFirstEnterAppDone(){
        userPrefs.edit().putBoolean("key_first_enter_app", false).apply();
    }

    public void setUseFirstTime(long value){
        userPrefs.edit().putLong("USE_FIRST_TIME", value).apply();
    }

    public long getUseFirstTime(){
        // Returns -1 when no first-use time has been stored yet.
        return userPrefs.getLong("USE_FIRST_TIME", -1);
    }

    //是否开启wifi下缓存视频
    public void setWifiOnly(boolean wifi) {
        userPrefs.edit().putBoolean("WIFI_ONLY", wifi)
                .apply();
    }
    public boolean isWifiOnly() {
        return userPrefs.getBoolean("WIFI_ONLY", false);
    }

    //是否开启缓存功能
    public void setCacheControl(boolean open) {
        userPrefs.edit().putBoolean("CACHE_CONTROL", open)
                .apply();
    }

    public boolean isCacheControl() {
        // Defaults to true, so caching counts as on until it is switched off.
        return userPrefs.getBoolean("CACHE_CONTROL", true);
    }


    //是否开启每日限制看
    public void setSleepControl(boolean value) {
        userPrefs.edit().putBoolean("SLEEP_CONTROL", value)
                .apply();
    }
    /**
     * A non-VIP user always gets false here, even if true was stored earlier; the stored value
     * takes effect again once User.isVip() returns true.
     */
    public boolean isSleepControl() {
        if (!User.isVip()){
            return false;
        }
        return userPrefs.getBoolean("SLEEP_CONTROL", false);
    }

    //每日限制看
    public void setSleepTime(long time) {
        userPrefs.edit().putLong("SLEEP_TIME", time).apply();

    }

    public long getSleepTime() {
        // When nothing has been saved, this built-in default is returned instead.
        return userPrefs.getLong("SLEEP_TIME",75600000L);

    }

    public void setGetupTime(long time) {
        userPrefs.edit().putLong("GETUP_TIME", time).apply();

    }

    public long getGetupTime() {
        return userPrefs.getLong("GETUP_TIME",21600000);

    }

    //保存上次休息未关闭
    public void setRestDuration(long restDuration) {
        userPrefs.edit().putLong("REST_DURATION", restDuration)
                .apply();
    }

    public long getRestDuration() {
        // Returns 0 when nothing has been saved.
        return userPrefs.getLong("REST_DURATION", 0);
    }

    //上次检测时间
    public void setLastSleepCheck(long stamp) {
        userPrefs.edit().putLong("LAST_SLEEP_CHECK", stamp)
                .apply();
    }

    public long getLastSleepCheck() {
        // Returns -1 before any check time has been recorded.
        return userPrefs.getLong("LAST_SLEEP_CHECK", -1);
    }

    /**
     * Reads through getTodayStudyDuration first, so a day change zeroes the count before the new
     * duration is added.
     */
    public void addTodayStudyDuration(long duration) {
        long temp = getTodayStudyDuration();
        temp += duration;

        //每日时长不超过24小时
        if (temp > 24 * 60 * 60) {
            temp = 24 * 60 * 60;
        }

        userPrefs.edit().putLong("TODAY_STUDY_DURATION", temp)
                .apply();
    }

    /**
     * Unlike the daily total this has no cap; it just adds the duration to the stored long.
     */
    public void addTotalStudyDuration(long duration) {
        long temp = getTotalStudyDuration();
        temp += duration;

        userPrefs.edit().putLong("TOTAL_STUDY_DURATION", temp)
                .apply();
    }

    /**
     * Clears both totals in one edit but leaves the day marker alone, so the next
     * getTodayStudyDuration still treats the current day as unchanged.
     */
    public void resetStudyDurations() {
        userPrefs.edit()
                .putLong("TODAY_STUDY_DURATION", 0)
                .putLong("TOTAL_STUDY_DURATION", 0)
                .apply();
    }

    /**
     * Uses CURRENT_STUDY_DURATION_DATE as a day marker: a missing marker (0) is set to now and 0
     * is returned, a marker from another day is moved to now and the daily total is zeroed, and
     * otherwise the stored total is returned.
     */
    public long getTodayStudyDuration() {
        long time = userPrefs.getLong("CURRENT_STUDY_DURATION_DATE", 0);
        if (time == 0) {
            userPrefs.edit().putLong("CURRENT_STUDY_DURATION_DATE", System.currentTimeMillis()).apply();
            return 0;
        } else if (!DateUtils.isToday(time)) {
            userPrefs.edit().putLong("CURRENT_STUDY_DURATION_DATE", System.currentTimeMillis()).apply();
            // The marker update and the reset go through two separate edits, each applied on its
            // own.
            userPrefs.edit().putLong("TODAY_STUDY_DURATION", 0).apply();
            return 0;
        }
        return userPrefs.getLong("TODAY_STUDY_DURATION", 0);
    }

    public long getTotalStudyDuration() {
        return userPrefs.getLong("TOTAL_STUDY_DURATION", 0);
    }

    public void setUnlockDialogShow(String date) {
        userPrefs.edit()
                .putString("UNLOCK_DIALOG_SHOW", date)
                .apply();
    }

    public String getUnlockDialogShow() {
        // An empty string means nothing has been stored; the date text format is set by whoever
        // calls the setter.
        return userPrefs.getString("UNLOCK_DIALOG_SHOW", "");
    }

    /**
     * The type is appended to the key, so each type keeps its own last-shown date.
     */
    public void setActivityFloatShow(String date, int type) {
        userPrefs.edit()
                .putString("ACTIVITY_FLOAT_SHOW_" + type, date)
                .apply();
    }

    /**
     * The value is both the key suffix and the stored int; for example 7 is stored under
     * ACTIVITY_ID_VALUE_7.
     */
    public void setActivityIdValue(int value) {
        userPrefs.edit().putInt("ACTIVITY_ID_VALUE_" + value, value)
                .apply();
    }

    public String getActivityFloatShow(int type) {
        return userPrefs.getString("ACTIVITY_FLOAT_SHOW_" + type, "");
    }

    /**
     * Returns the same value that was passed in if it was stored with setActivityIdValue,
     * otherwise -1; for example 7 gives 7 after setActivityIdValue(7) and -1 before it.
     */
    public int getActivityIdValue(int value) {
        return userPrefs.getInt("ACTIVITY_ID_VALUE_" + value, -1);
    }

    public void setPayOrderId(String id) {
        userPrefs.edit()
                .putString("pay_order_id", id)
                .apply();
    }

    public String getPayOrderId() {
        // Returns an empty string when no order id has been saved.
        return userPrefs.getString("pay_order_id", "");
    }

    //设置是否为连续订阅用户
    public void setPayContinuous(boolean open) {
        userPrefs.edit().putBoolean("pay_is_continuous", open)
                .apply();
    }

    public boolean isPayContinuous() {
        return userPrefs.getBoolean("pay_is_continuous", false);
    }

    //设置视频播放模式
    public void setVideoPlayModeOption(int videoPlayModeOption) {
        userPrefs.edit().putInt("VIDEO_PLAY_MODE_OPTION", videoPlayModeOption)
                .apply();
    }

    public int getVideoPlayModeOption() {
        // Defaults to mode 0 when no option has been chosen.
        return userPrefs.getInt("VIDEO_PLAY_MODE_OPTION", 0);
    }

    //设置应用自定义参数
    public void setAppConfigsKey(String configsKey) {
        userPrefs.edit()
                .putString("sp_app_configs_key", configsKey)
                .apply();
    }

    public String getAppConfigsKey() {
        return userPrefs.getString("sp_app_configs_key", "");
    }

    //设置是否展示字幕
    public void setShowSubtitle(boolean open) {
        userPrefs.edit()
                .putBoolean("sp_show_subtitle_key", open)
                .apply();
    }

    public boolean isShowSubtitle() {
        return userPrefs.getBoolean("sp_show_subtitle_key", false);
    }

    //设置当前视频来源
    public void setCurrentVideoSourceKey(String currentVideoSourceKey) {
        userPrefs.edit()
                .putString("sp_current_video_source_key", currentVideoSourceKey)
                .apply();

    }

    public String getCurrentVideoSourceKey() {
        return userPrefs.getString("sp_current_video_source_key", "");
    }

    //设置开屏页面是否允许声音
    public void setEnableSplashSound(boolean enable) {
        userPrefs.edit()
                .putBoolean("ENABLE_SPLASH_SOUND", enable)
                .apply();
    }

    public boolean isEnableSplashSound() {
        return userPrefs.getBoolean("ENABLE_SPLASH_SOUND", false);
    }

    //保存使用设备的时间
    public void setInstallTime(String installTime) {
        userPrefs.edit()
                .putString("key_install_time", installTime)
                .apply();
    }

    public String getInstallTime() {
        return userPrefs.getString("key_install_time", "");
    }

    //设备ID
    public void setDeviceId(String deviceId) {
        appPrefs.edit().putString("sp_key_device_id", deviceId).apply();
    }

    public String getDeviceId() {
        // Returns null, not an empty string, when no device id is stored, so callers must check
        // for null.
        return appPrefs.getString("sp_key_device_id", null);
    }

    //新版设备ID
    public void setDeviceIdNew(String deviceId) {
        // Uses commit(), which writes synchronously on the calling thread; its boolean result is
        // not used here.
        appPrefs.edit().putString("sp_key_device_id_new", deviceId).commit();
    }

    public boolean isOpenPersonalRecommend() {
        return userPrefs.getBoolean("sp_open_personal_recommend", true);
    }

    public void setOpenPersonalRecommend(boolean open) {
        userPrefs.edit().putBoolean("sp_open_personal_recommend", open).apply();
    }

    public boolean isOpenPush() {
        return userPrefs.getBoolean("sp_open_push", true);
    }

    public void setOpenPush(boolean open) {
        userPrefs.edit().putBoolean("sp_open_push", open).apply();
    }

    //保存上次访问的tab index
    public void setLastTabIndex(int index) {
        userPrefs.edit().putInt("LAST_TAB_INDEX", index).apply();
    }

    public int getLastTabIndex() {
        return userPrefs.getInt("LAST_TAB_INDEX", 0);
    }

    //保存下载类型 true：sdcard false: data
    public void setDownloadToSdcard(boolean value) {
        userPrefs.edit().putBoolean("DOWNLOAD_TO_SDCARD", value)
                .apply();
    }
    public boolean isDownloadToSdcard() {
        return userPrefs.getBoolean("DOWNLOAD_TO_SDCARD", false);
    }

    //保存上一次APP退出到后台的时间戳
    public void setLastGoBackgroundTime(long stamp) {
        userPrefs.edit().putLong("key_last_go_background_time", stamp)
                .apply();
    }

    public long getLastGoBackgroundTime() {
        return userPrefs.getLong("key_last_go_background_time", 0);
    }

    public String getReferer() {
        // Falls back to a fixed default URL when REFERERKEY is not stored.
        return userPrefs.getString("REFERERKEY", "http://www.referer.example");
    }

    //保存VIP群状态
    public void setVipGroupShow(boolean value) {
        userPrefs.edit().putBoolean("VIP_GROUP_SHOW", value).apply();
    }
    public boolean isVipGroupShow() {
        return userPrefs.getBoolean("VIP_GROUP_SHOW", true);
    }

    public void setChildMainActivityClose(boolean value) {
        userPrefs.edit().putBoolean("child_main_activity_close", value).apply();
    }
    public boolean isChildMainActivityClose() {
        // Defaults to true when nothing has been stored.
        return userPrefs.getBoolean("child_main_activity_close", true);
    }

    //保存bbk的分类
    public void setHomeBbkCategory(String category) {
        userPrefs.edit().putString("home_bbk_category", category).apply();
    }
    public String getHomeBbkCategory() {
        return userPrefs.getString("home_bbk_category", "");
    }

    public void setLastPlayVideoId(int videoId) {
        userPrefs.edit().putInt("last_play_video_id", videoId).apply();
    }
    public void setPlayVideoDuration(long videoDuration) {
        userPrefs.edit().putLong("play_video_duration", videoDuration).apply();
    }
    public long getPlayVideoDuration() {
        return userPrefs.getLong("play_video_duration", 0);
    }

    public void setGradeCode(String gradeCode) {
        userPrefs.edit()
                .putString("grade_code", gradeCode)
                .apply();
    }

    public String getGradeCode() {
        // Reads child mode through the singleton rather than this object, so it assumes
        // getInstance or AppContext already has an Application. With child mode off it always
        // returns the fixed code "Hula_new", whatever grade code is stored; with child mode on it
        // returns the stored code, or an empty string when none is set.
        if (getInstance(AppContext.getApplication()).isMainPageShowChildMode()) {
            return userPrefs.getString("grade_code", "");
        } else {
            return "Hula_new";
        }
    }

    public void setGradeLevelId(String gradeLevelId) {
        userPrefs.edit()
                .putString("grade_level_id", gradeLevelId)
                .apply();
    }

    public String getGradeLevelId() {
        return userPrefs.getString("grade_level_id", "");
    }

    public void setDayShowUnlock(boolean show) {
        userPrefs.edit().putBoolean("Day_show_unlock", show).apply();
    }

    public boolean isDayShowUnlock() {
        return userPrefs.getBoolean("Day_show_unlock", false);
    }

    public void setBabyAge(int babyAge) {
        userPrefs.edit().putInt("BABY_AGE", babyAge).apply();
    }

    public int getBabyAge() {
        // Returns -1 when no age has been set.
        return userPrefs.getInt("BABY_AGE", -1);
    }

    public void setMainPageShowChildMode(boolean showChildMode) {
        userPrefs.edit().putBoolean("main_page_show_child_mode", showChildMode).apply();
    }

    public boolean isMainPageShowChildMode() {
        return userPrefs.getBoolean("main_page_show_child_mode", false);
    }

    public void setPlayShowChildMode(boolean showChildMode) {
        userPrefs.edit().putBoolean("play_show_child_mode", showChildMode).apply();
    }

    public boolean isPlayShowChildMode() {
        return userPrefs.getBoolean("play_show_child_mode", false);
    }


    public void setAutoReading(boolean autoReading) {
        userPrefs.edit().putBoolean("auto_reading_status", autoReading).apply();
    }
    public boolean isAutoReading() {
        return userPrefs.getBoolean("auto_reading_status", true);
    }

    /**
     * Writes to any caller-given key in the user file, so a key name that matches one of the named
     * keys above overwrites that setting.
     */
    public void setBooleanPreference(String key, boolean value) {
        userPrefs.edit().putBoolean(key, value).apply();
    }
    public boolean getBooleanPreference(String key) {
        // Returns false for keys that are absent.
        return userPrefs.getBoolean(key, false);
    }
    public void setLongPreference(String key, long value) {
        userPrefs.edit().putLong(key, value).apply();
    }

    public void setLocalSearchHistory(String history) {
        userPrefs.edit().putString("LOCAL_SEARCH_HISTORY", history).apply();
    }
    public String getLocalSearchHistory() {
        // Returns null, not an empty string, when no history is stored.
        return userPrefs.getString("LOCAL_SEARCH_HISTORY", null);
    }

    public void setPushScheme(String scheme) {
        // The key is spelled "push_shceme"; changing the spelling would stop existing stored
        // values from being read.
        userPrefs.edit().putString("push_shceme", scheme).apply();
    }
    public String getPushScheme() {
        return userPrefs.getString("push_shceme", "");
    }

    public void setPushSchemeSource(String source) {
        userPrefs.edit().putString("push_shceme_source", source).apply();
    }

    public String getPushSchemeSource() {
        return userPrefs.getString("push_shceme_source", "");
    }

    /**
     * 设置 视频信息流课程
     * @param albumBeans 已拥有的课程
     */
    public void setOwnAlbums(List albumBeans) {
        // Stored as JSON text built by GsonHelper.toJson2, which getOwnAlbums parses back as a
        // List of OwnAlbumBean, so the two formats have to match.
        userPrefs.edit().putString("OWN_ALBUMS", GsonHelper.toJson2(albumBeans)).apply();
    }
    /**
     * 获取 视频信息流课程已拥有的课程
     */
    public List getOwnAlbums() {
        // Starts from an empty list so that a parse exception leaves that empty list as the
        // result.
        List list = new ArrayList();
        try {
            String ownClass = userPrefs.getString("OWN_ALBUMS", "");
            Gson gson = new Gson();
            // Gson returns null for an empty string, so with nothing stored this assigns null and
            // callers get null rather than an empty list.
            list = gson.fromJson(ownClass, new TypeToken<List<OwnAlbumBean>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public void disableShowLevel() {
        // This only ever writes false; together with the true default, once level display is
        // disabled this class offers no way to turn it back on.
        userPrefs.edit().putBoolean("key_is_show_level", false).apply();
    }

    public boolean isShowLevel() {
        return userPrefs.getBoolean("key_is_show_level", true);
    }

    public void setEnterStudyPlanStatus(boolean status) {
        userPrefs.edit().putBoolean("enter_study_plan_status", status).apply();
    }
    public boolean isEnterStudyPlanStatus() {
        return userPrefs.getBoolean("enter_study_plan_status", false);
    }

    public void setFindSubtitleStatus(boolean status) {
        userPrefs.edit().putBoolean("find_subtitle_status", status).apply();
    }
    public boolean isFindSubtitleStatus() {
        return userPrefs.getBoolean("find_subtitle_status", false);
    }

    public void setNoSubtitleStatus(boolean status) {
        userPrefs.edit().putBoolean("no_subtitle_status", status).apply();
    }
    public boolean isNoSubtitleStatus() {
        // Non-VIP users always get false, whatever has been stored.
        if (!User.isVip()){
            return false;
        }
        return userPrefs.getBoolean("no_subtitle_status", false);
    }

    public void setPrecisionLearningStatus(boolean status) {
        userPrefs.edit().putBoolean("precision_learning_status", status).apply();
    }
    public boolean isPrecisionLearningStatus() {
        // This one checks User.isSVip() instead of isVip(), so only that tier can see a stored
        // true.
        if (!User.isSVip()){
            return false;
        }
        return userPrefs.getBoolean("precision_learning_status", false);
    }
    public void setWordCardStatus(boolean status) {
        userPrefs.edit().putBoolean("word_card_status", status).apply();
    }
    public boolean isWordCardStatus() {
        return userPrefs.getBoolean("word_card_status", false);
    }

    public void resetVipVideoPlayCount() {
        userPrefs.edit().putLong("vip_user_video_play_count", 0).apply();
    }
    public long getVipVideoPlayCount() {
        return userPrefs.getLong("vip_user_video_play_count", 0);
    }
    /**
     * Reads the stored count and writes it back plus one, for example 4 becomes 5; it starts from
     * 0 when nothing is stored.
     */
    public void incrementVipVideoPlayCount() {
        long count = getVipVideoPlayCount();
        userPrefs.edit().putLong("vip_user_video_play_count", ++count).apply();
    }

    public void setOaidDownloadPath(String path) {
        // Any Throwable while writing is swallowed, so a failed save leaves no trace for the
        // caller.
        try {
            userPrefs.edit().putString("key_oaid_download_path", path).apply();
        } catch (Throwable e) {
        }
    }

    public String getOaidDownloadPath() {
        // Returns an empty string both when the key is absent and when reading throws.
        try {
            return userPrefs.getString("key_oaid_download_path", "");
        } catch (Throwable e) {
        }
        return "";
    }

    public void setOaidContent(String content) {
        // Write errors are swallowed here, the same way as in setOaidDownloadPath.
        try {
            userPrefs.edit().putString("key_oaid_content", content).apply();
        } catch (Throwable e) {
        }
    }
    public String getOaidContent() {
        try {
            return userPrefs.getString("key_oaid_content", "");
        } catch (Throwable e) {
        }
        return "";
    }

    //AI课程相关
    public void setAiLanguageRoleId(String roleId) {
        // Write errors are swallowed, and the getter below returns an empty string on failure or
        // when the key is absent.
        try {
            userPrefs.edit().putString("key_ai_language_role_id", roleId).apply();
        } catch (Throwable e) {
        }
    }
    public String getAiLanguageRoleId() {
        try {
            return userPrefs.getString("key_ai_language_role_id", "");
        } catch (Throwable e) {
        }
        return "";
    }
    /**
     * Adds one to the stored count, which starts from 0; the only way back to 0 in this class is
     * resetAiCounters.
     */
    public void incrementChatRemainCount() {
        int aiChatRemainCount = getAiChatRemainCount();
        userPrefs.edit().putInt(chatRemainCountKey, ++aiChatRemainCount).apply();
    }
    public int getAiChatRemainCount() {
        return userPrefs.getInt(chatRemainCountKey, 0);
    }
    public void addCallRemainTime(long duration) {
        // Zero and negative durations are ignored, so this can only raise the stored time; for
        // example 120 plus 30 stores 150, while plus -30 leaves 120.
        if (duration <= 0) {
            return;
        }
        try {
            // The read and the write both sit in one try block, so if either throws, the stored
            // time stays as it was.
            long aiCallRemainTime = getAiCallRemainTime();
            userPrefs.edit().putLong(callRemainTimeKey, aiCallRemainTime + duration).apply();
        } catch (Exception e) {
        }
    }
    public long getAiCallRemainTime() {
        // Starts at 0, so a read that throws reports 0 remaining.
        long aiCallRemainTime = 0;
        try {
            aiCallRemainTime = userPrefs.getLong(callRemainTimeKey, 0);
        } catch (Exception e) {
        }
        return aiCallRemainTime;
    }

    /**
     * Clears both AI counters through two separate edits, not one combined commit.
     */
    public void resetAiCounters() {
        userPrefs.edit().putInt(chatRemainCountKey, 0).apply();
        userPrefs.edit().putLong(callRemainTimeKey, 0).apply();
    }
    public String getAudioPlayerState() {
        return userPrefs.getString("AUDIO_PLAYER_STATE", "");
    }
    public void setAudioPlayerState(String audioState) {
        userPrefs.edit().putString("AUDIO_PLAYER_STATE", audioState).apply();
    }

    public long getPhoneRequestCodeTime(String phone) {
        // Returns 0 when no code has been requested for this phone number or after a reset; each
        // number keeps its own timestamp key.
        return userPrefs.getLong("PHONE_REQUEST_CODE_TIME_" + phone, 0);
    }
    public void setPhoneRequestCodeTimeNow(String phone) {
        // Stores the current time from System.currentTimeMillis(), so callers can compare it with
        // a later read.
        userPrefs.edit().putLong("PHONE_REQUEST_CODE_TIME_" + phone, System.currentTimeMillis()).apply();
    }
    public void resetPhoneRequestCodeTime(String phone) {
        userPrefs.edit().putLong("PHONE_REQUEST_CODE_TIME_" + phone, 0).apply();
    }
    public void setOpenAppCount(long openAppCount) {
        // Stores the given count as it is; any increment is up to the caller.
        userPrefs.edit().putLong("open_app_count", openAppCount).apply();
    }
    public long getOpenAppCount() {
        return userPrefs.getLong("open_app_count", 0);
    }
    public boolean isUpgradeCancelVersion(String version) {
        // Each version string has its own flag, so cancelling one version does not mark any other
        // version as cancelled.
        return userPrefs.getBoolean("UPGRADE_CANCEL_VERSION_" + version, false);
    }
    public void setUpgradeCancelVersion(String version, boolean cancel) {
        userPrefs.edit().putBoolean("UPGRADE_CANCEL_VERSION_" + version, cancel).apply();
    }

}
