/*
 * Static entry point for tracking: callers run preInit, then init, after which the reporting
 * methods forward to one shared TrackManger. preInit stores the app id and channel and registers
 * the activity callbacks through TrackGlobalContext. init builds the manager through
 * TrackMangerFactory and sends the "10101" lifecycle event once. Every reporting method returns
 * silently until init has succeeded, so earlier events are dropped, not queued. Supplier ids are
 * sent at most once, after both setSupplierId and the first visible activity; other methods fill
 * in fixed category, page and action codes.
 */
package com.lorvevia.track;

import android.app.Application;
import android.text.TextUtils;

import com.lorvevia.track.model.PageSession;
import com.lorvevia.track.model.SupplierIds;

import java.util.Map;

public final class TrackSdk {

    /**
     * preInit方法是否已经被调用
     */
    private static boolean preInitInvokedFlag;

    /**
     * Set only by init after preInit has run; every reporting method checks it first.
     */
    private static boolean isInit;

    /**
     * Makes deviceTrack send at most once per process.
     */
    private static boolean isTrackDevice;

    /**
     * Makes initTrack send the "10101" lifecycle event at most once per process.
     */
    private static boolean isTrackInit;

    /**
     * 应用的唯一标识配置
     */
    private static String mAppId;

    /**
     * 应用分发渠道
     */
    private static String mChannel;

    private static TrackManger trackManger;

    /**
     * Replaced by each setSupplierId call; it is null until then, which blocks deviceTrack.
     */
    private static SupplierIds mSupplierIds;

    /**
     * 初始化SDK
     *
     * @param application
     * @param trackConfig
     */
    public static synchronized void init(Application application, TrackConfig trackConfig) {
        if (isInit) {
            return;
        }

        // Calling init before preInit returns without setting isInit, so a later init after
        // preInit still works.
        if (!preInitInvokedFlag) {
            return;
        }

        trackManger = getTrackManger(application, trackConfig);

        // isInit must be set before initTrack is called, because initTrack returns early while it
        // is false.
        isInit = true;

        initTrack();
    }

    /**
     * 初始化SDK前的预初始化操作
     *
     * @param application
     * @param appId
     * @param channel
     */
    public static synchronized void preInit(Application application, String appId, String channel) {
        if (preInitInvokedFlag) {
            return;
        }

        // The flag is set before the checks, so a call that throws still makes every later preInit
        // return at once.
        preInitInvokedFlag = true;

        if (application == null) {
            throw new IllegalStateException("Application cannot be null!!");
        }

        if (TextUtils.isEmpty(appId)) {
            throw new IllegalStateException("AppId cannot be empty!!");
        }

        if (TextUtils.isEmpty(channel)) {
            throw new IllegalStateException("Channel cannot be empty!!");
        }

        mAppId = appId;
        mChannel = channel;

        // Only the first application passed here gets the lifecycle callbacks.
        TrackGlobalContext.getInstance(application);
    }

    private static TrackManger getTrackManger(Application application, TrackConfig trackConfig) {
        // Uses the app id and channel stored by preInit; the factory returns the existing manager
        // if one was already built.
        return TrackMangerFactory.create(application, mAppId, mChannel, trackConfig);
    }

    /**
     * Called from init and from every activity start; the flag lets only the first call after init
     * send.
     */
    public static void initTrack() {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        if (isTrackInit) {
            return;
        }

        isTrackInit = true;

        lifeCycleTrack("_s1", "101", "10101");
    }

    public static void deviceTrack() {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        if (mSupplierIds == null) {
            return;
        }

        // Waits for an activity to have started. Ids given at launch are then sent by the call in
        // onActivityStarted instead.
        if (!TrackActivityLifecycleCallbacks.hadShowView) {
            return;
        }

        if (isTrackDevice) {
            return;
        }

        isTrackDevice = true;

        trackManger.deviceCycleTrack("_s1", "103", "10305", mSupplierIds.oaid, mSupplierIds.vaid, mSupplierIds.aaid, null);
    }

    public static void setSupplierId(String oaid, String vaid, String aaid) {
        mSupplierIds = new SupplierIds();
        mSupplierIds.oaid = oaid;
        mSupplierIds.vaid = vaid;
        mSupplierIds.aaid = aaid;

        // Whichever comes last, this call or an activity start after init, triggers the single
        // send. A later call stores new ids but sends nothing once isTrackDevice is set.
        deviceTrack();
    }

    public static void setUserId(String userId) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // Unlike deviceTrack, this is not deduplicated: each call after init sends the user id.
        trackManger.deviceCycleTrack("_s1", "103", "10301", null, null, null, userId);
    }

    public static void setAttributeChannel(String channel) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // The channel travels in the channelOrOaid slot with page "102" and action "10202".
        trackManger.deviceCycleTrack("_s1", "102", "10202", channel, null, null, null);
    }

    public static void onPageStart(String currPage) {
        // do nothing
    }

    public static void onPageEnd(String currPage) {
        // do nothing
    }

    /**
     * 生命状态上报
     *
     * @param category
     * @param page
     * @param action
     */
    public static void lifeCycleTrack(String category, String page, String action) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // TrackManger drops anything whose category is not "_s1" or whose page is not "101".
        trackManger.lifeCycleTrack(category, page, action);
    }

    /**
     * 页面状态上报
     *
     * @param action
     * @param pageSession
     */
    public static void pageTrack(String action, PageSession pageSession) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // Category and page are fixed, so only the action varies; TrackActivityLifecycleCallbacks
        // passes "50101" on resume and "50103" on pause.
        trackManger.pageCycleTrack("_p1", "501", action, pageSession);
    }

    /**
     * 内容事件
     *
     * @param contentId   内容id
     * @param contentName 内容名称
     * @param contentType 内容类型
     * @param eventCount  播放次数
     * @param eventSource 来源
     * @param otherMap    其他参数
     */
    public static void onContentEvent(String contentId,
                                      String contentName,
                                      String contentType,
                                      long eventCount,
                                      String eventSource,
                                      Map<String, String> otherMap) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // eventCount becomes a decimal string (3 gives "3"), and eventValue is sent as "".
        trackManger.specialCycleTrack("_p1", "502", "50203",
                contentId, contentName, contentType, eventCount + "", "", eventSource, otherMap);
    }

    /**
     * 广告展示事件
     *
     * @param eventId     事件ID
     * @param eventName   事件名称
     * @param eventType   事件类型
     * @param eventSource 来源
     * @param eventCount  等于1表示一次
     * @param eventValue  金额
     * @param otherMap    其他参数
     */
    public static void onAdDisplay(String eventId,
                                   String eventName,
                                   String eventType,
                                   String eventSource,
                                   long eventCount,
                                   double eventValue,
                                   Map<String, String> otherMap) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // String concatenation of a double keeps a decimal point: 2.0 gives "2.0" and 0.15 gives
        // "0.15".
        trackManger.specialCycleTrack("_p1", "503", "50302",
                eventId, eventName, eventType, eventCount + "", eventValue + "", eventSource, otherMap);
    }

    /**
     * 广告点击事件
     *
     * @param eventId     事件ID
     * @param eventName   事件名称
     * @param eventType   事件类型
     * @param eventSource 来源
     * @param eventCount  等于1表示一次
     * @param eventValue  金额
     * @param otherMap    其他参数
     */
    public static void onAdClick(String eventId,
                                 String eventName,
                                 String eventType,
                                 String eventSource,
                                 long eventCount,
                                 double eventValue,
                                 Map<String, String> otherMap) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // Same as onAdDisplay except for action "50303".
        trackManger.specialCycleTrack("_p1", "503", "50303",
                eventId, eventName, eventType, eventCount + "", eventValue + "", eventSource, otherMap);
    }


    /**
     * 支付事件
     *
     * @param eventId     支付id
     * @param eventName   点击的位置
     * @param eventType   支付类型  支付宝、微信、。。。
     * @param eventSource 来源
     * @param eventCount  等于1表示一次
     * @param eventValue  支付金额
     * @param otherMap    其他参数
     */
    public static void onPayEvent(String eventId,
                                  String eventName,
                                  String eventType,
                                  String eventSource,
                                  long eventCount,
                                  double eventValue,
                                  Map<String, String> otherMap) {

        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // Page "504" and action "50403", with count and value converted as in onAdDisplay.
        trackManger.specialCycleTrack("_p1", "504", "50403",
                eventId, eventName, eventType, eventCount + "", eventValue + "", eventSource, otherMap);
    }

    /**
     * 事件上报 事件统计（page+event 组合） 用户行为统计（event 单独）
     *
     * @param eventId
     */
    public static void onEvent(String eventId, String eventCode) {
        // Each shorter overload passes null for the parameters it lacks and delegates to the next
        // longer one, ending in the eight-argument form.
        onEvent(eventId, eventCode, null);
    }

    public static void onEvent(String eventId, String eventCode, String contentId) {
        onEvent(eventId, eventCode, contentId, null);
    }

    public static void onEvent(String eventId, String eventCode, String contentId, String eventSource) {
        onEvent(eventId, eventCode, contentId, eventSource, null);
    }

    public static void onEvent(String eventId, String eventCode, String contentId, String eventSource, String eventValue) {
        onEvent(eventId, eventCode, contentId, eventSource, eventValue, null, null);
    }

    public static void onEvent(String eventId, String eventCode, String contentId, String eventSource, String eventValue, String eventCount, String pageId) {
        onEvent(eventId, eventCode, contentId, eventSource, eventValue, eventCount, pageId, null);
    }

    /**
     * 事件上报
     *
     * @param eventId     事件id 不能为空
     * @param eventCode   事件code 不能为空
     * @param contentId   内容id 可为空，为空时，传空字符串
     * @param eventSource 来源
     * @param eventValue  事件value 可为空，为空时，传空字符串
     * @param eventCount  次数，事件发生的次数，点击或曝光的次数等 可为空，为空时，传空字符串，传数字的字符串形式
     * @param pageId      页面id 可为空，为空时，传空字符串
     * @param otherMap    其他参数 可为空，为空时，传空字符串
     */
    public static void onEvent(String eventId, String eventCode, String contentId, String eventSource, String eventValue, String eventCount, String pageId, Map<String, String> otherMap) {
        if (!isInit) {
            return;
        }

        if (trackManger == null) {
            return;
        }

        // TrackManger drops the event if eventId or eventCode is empty; null optional fields are
        // forwarded as null.
        trackManger.eventCycleTrack("_c1", eventId, eventCode, contentId, eventSource, eventValue, eventCount, pageId, otherMap);
    }

    public static void appExit() {
        // Goes through lifeCycleTrack, so it sends nothing before init.
        lifeCycleTrack("_s1", "101", "10104");
    }
}
