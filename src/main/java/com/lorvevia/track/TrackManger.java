/*
 * Checks tracking calls by their category, page and action codes and forwards the ones it accepts
 * to an ApiManager, which does the sending. The constructor validates its arguments, builds the
 * ApiManager through ApiManagerFactory and requests the service config right away. Each
 * *CycleTrack method returns silently on codes it does not accept, so a mismatched code sends
 * nothing. Optional maps are turned into a JSON string, and lifeCycleTrack also keeps a
 * first-install flag through SpUtil.
 */
package com.lorvevia.track;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvevia.track.api.ApiManager;
import com.lorvevia.track.api.ApiManagerFactory;
import com.lorvevia.track.model.PageSession;
import com.lorvevia.track.util.DeviceUtil;
import com.lorvevia.track.util.SpUtil;

import java.util.Map;

public class TrackManger {

    private Application application;

    /**
     * 应用的唯一标识配置
     */
    private String mAppId;

    /**
     * 应用分发渠道
     */
    private String mChannel;

    private TrackConfig trackConfig;

    private ApiManager apiManager;

    /**
     * Throws IllegalStateException on a null application or config, or on an empty appId or
     * channel, before any field is set.
     */
    public TrackManger(Application application, String appId, String channel, TrackConfig trackConfig) {
        if (application == null) {
            throw new IllegalStateException("Application cannot be null!!");
        }

        if (trackConfig == null) {
            throw new IllegalStateException("TrackConfig cannot be null!!");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalStateException("AppID cannot be empty!!");
        }

        if (TextUtils.isEmpty(channel)) {
            throw new IllegalStateException("Channel cannot be empty!!");
        }

        this.application = application;
        this.mAppId = appId;
        this.mChannel = channel;
        this.trackConfig = trackConfig;

        this.apiManager = ApiManagerFactory.create(application, appId, channel, trackConfig);

        // Called once per manager, during construction.
        apiManager.getTrackServiceConfig();
    }

    /**
     * 设备状态类
     *
     * @param category
     * @param page
     * @param action
     * @param channelOrOaid 归属渠道（10202）或 oaid（10305）
     * @param vaid          vaid
     * @param aaid          aaid
     * @param userId        用户id（10301）
     */
    public void deviceCycleTrack(String category, String page, String action,
                                 String channelOrOaid, String vaid, String aaid, String userId) {
        // Accepts only category "_s1", page "102" or "103", and action "10301", "10305" or
        // "10202". Page and action are checked separately, so page "102" with action "10301" still
        // passes.
        if (!"_s1".equals(category))
            return;

        if (!("102".equals(page) || "103".equals(page))) {
            return;
        }

        if ("10301".equals(action) || "10305".equals(action) || "10202".equals(action)) {
            apiManager.deviceUserTrack(category, page, action, channelOrOaid, vaid, aaid, userId);
        }
    }

    /**
     * 页面状态类
     *
     * @param category
     * @param page
     * @param action
     * @param pageSession
     */
    public void pageCycleTrack(String category, String page, String action,
                               PageSession pageSession) {
        if (!"_p1".equals(category))
            return;

        if (!"501".equals(page)) {
            return;
        }

        // A null session is dropped. Otherwise the interval becomes a decimal string, so 1500
        // gives "1500".
        if (pageSession != null) {
            String currPageName = pageSession.getCurrentPage();
            String sourcePageName = pageSession.getSourcePage();
            String duration = pageSession.getInterval() + "";
            String sessionId = pageSession.getSessionId();

            apiManager.pageCycleTrack(category, page, action, currPageName, sourcePageName, duration, sessionId);
        }
    }

    /**
     * 特殊状态类
     *
     * @param category
     * @param page
     * @param action
     * @param contentId
     * @param contentName
     * @param contentType
     * @param eventCount
     * @param eventValue
     * @param eventSource
     * @param otherMap    其他参数
     */
    public void specialCycleTrack(String category, String page, String action,
                                  String contentId, String contentName, String contentType,
                                  String eventCount, String eventValue, String eventSource,
                                  Map<String, String> otherMap) {
        // Page and action may be any non-empty codes here; only the category is fixed to "_p1".
        if (!"_p1".equals(category))
            return;

        if (TextUtils.isEmpty(page) || TextUtils.isEmpty(action)) {
            return;
        }

        // Stays "" when the map is null, empty or fails to serialize; a map holding k to v becomes
        // the JSON text {"k":"v"}.
        String other = "";

        if (otherMap != null && otherMap.size() > 0) {
            try {
                other = new Gson().toJson(otherMap);
            } catch (Exception e) {

            }
        }

        apiManager.specialCycleTrack(category, page, action, contentId, contentName,
                contentType, eventCount, eventValue, eventSource, other);
    }

    /**
     * 事件状态类
     *
     * @param category
     * @param eventId
     * @param eventCode
     * @param otherMap  其他参数
     */
    public void eventCycleTrack(String category, String eventId, String eventCode, String contentId, String eventSource, String eventValue, String eventCount, String pageId, Map<String, String> otherMap) {
        // Only category "_c1" with a non-empty id and code is sent; otherMap uses the same ""
        // fallback as specialCycleTrack.
        if (!"_c1".equals(category))
            return;

        if (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventCode)) {
            return;
        }

        String other = "";

        if (otherMap != null && otherMap.size() > 0) {
            try {
                other = new Gson().toJson(otherMap);
            } catch (Exception e) {

            }
        }

        apiManager.eventCycleTrack(category, eventId, eventCode, contentId, eventSource, eventValue, eventCount, pageId, other);
    }

    /**
     * 生命流程类
     *
     * @param category
     * @param page
     * @param action
     */
    public void lifeCycleTrack(String category, String page, String action) {
        if (!"_s1".equals(category))
            return;

        if (!"101".equals(page)) {
            return;
        }

        String isFirstInstallFlag = "";

        // Only action "10101" reads the install flag. While the stored flag is unset, it is stored
        // and "1" is sent. Once it is stored, "0" is sent, and every other action sends "".
        if ("10101".equals(action)) {
            //安装激活时
            boolean isFirstInstall = !SpUtil.getInstance(application).getInstallFlag();
            if (isFirstInstall) {
                SpUtil.getInstance(application).setInstallFlag();
                isFirstInstallFlag = "1";
            } else {
                isFirstInstallFlag = "0";
            }
        }

        JsonObject extraJsonObj = new JsonObject();

        // If DeviceUtil.getSystemVer() returns "10", the extra JSON is {"os_ver":"Android 10"}.
        extraJsonObj.addProperty("os_ver", "Android " + DeviceUtil.getSystemVer());
        String extraJson = extraJsonObj.toString();

        apiManager.lifeCycleTrack(category, page, action, isFirstInstallFlag, extraJson);
    }
}
