/*
 * Runs attribution against a count of owed attempts. It skips the request when a success is
 * already stored or the device identifiers are unchanged, and otherwise calls the attribution API.
 * On failure it decrements the count and re-enters sendAttribute until the count reaches zero or a
 * call succeeds. Identifiers and the success state live in SpUtil, which both the request path and
 * the read-only getters use. track and trackOnce send events only after a stored success, and a
 * success clears the stored event list.
 */
package com.dalnotra.attribution;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalnotra.attribution.api.ApiBaseListener;
import com.dalnotra.attribution.api.ApiManager;
import com.dalnotra.attribution.api.ApiManagerFactory;
import com.dalnotra.attribution.model.AttributionModel;
import com.dalnotra.attribution.util.DeviceUtil;
import com.dalnotra.attribution.util.HwAdCallUtil;
import com.dalnotra.attribution.util.SpUtil;
import com.lorvevia.ergedd.util.MsaIdentifierHelper;

public class AttributionManger {

    public static final int TYPE_NEW = 0;
    /**
     * Stored via setAttributeType on a successful response; TYPE_RELIVE bypasses both the
     * already-attributed check and the unchanged-identifier check, and sends the deeplink marker.
     */
    public static final int TYPE_RELIVE = 1;

    public static final String LOG_TAG = "AttributionManger";

    private Application application;
    private ApiManager apiManager;
    private Handler handler;
    /**
     * True while a sendAttribute chain is running, so startAttribute only adds to requestCount
     * instead of starting a second chain.
     */
    private boolean isRequesting;
    /**
     * Attempts still owed: startAttribute adds one, each failed or skipped attempt removes one,
     * and a success or an earlier stored success sets it to zero. Changed only through the
     * synchronized helpers.
     */
    private int requestCount;

    private AttributionConfig attributionConfig;

    public AttributionManger(Application application, AttributionConfig attributionConfig) {
        if (application == null){
            throw new IllegalStateException("Application cannot be null!!");
        }
        if (attributionConfig == null) {
            throw new IllegalStateException("AttributionConfig cannot be null!!");
        }
        // TextUtils.isEmpty treats null and the empty string alike, so either one throws.
        if (TextUtils.isEmpty(attributionConfig.getAppId())){
            throw new IllegalStateException("AppID cannot be null!!");
        }
        if (TextUtils.isEmpty(attributionConfig.getUserId())){
            throw new IllegalStateException("UserId cannot be null!!");
        }

        this.application = application;
        this.attributionConfig = attributionConfig;

        this.apiManager = ApiManagerFactory.create(application, attributionConfig);
        handler = new Handler(Looper.getMainLooper());
    }

    private synchronized void clearRequestCount() {
        requestCount = 0;
    }

    /**
     * Called only after a successful response: records the success time and snapshots the current
     * identifiers, so a later sendAttribute can tell whether they changed.
     */
    private void handlerAttributionElement() {
        SpUtil.getInstance(application).updateAttributeSuccessTime();

        String oaid = SpUtil.getInstance(application).getOaidMSA();
        SpUtil.getInstance(application).setOaid(oaid);

        String[] imeis = DeviceUtil.getIMEIPrivacyPolicy(application, attributionConfig.getPrivacyPolicyListener());
        String imei1 = imeis[0];
        SpUtil.getInstance(application).setImei(imei1);
        String imei2 = imeis[1];
        SpUtil.getInstance(application).setImei2(imei2);

        String androidID = DeviceUtil.getAndroidID(application);
        SpUtil.getInstance(application).setAndroidId(androidID);

        String macAddress = DeviceUtil.getMAcAddressPrivacyPolicy(application, attributionConfig.getPrivacyPolicyListener());
        SpUtil.getInstance(application).setMac(macAddress);

        String ua = DeviceUtil.getUA();
        SpUtil.getInstance(application).setUa(ua);
    }

    /**
     * 实现归因协议
     *
     * @param type 归因的类型
     */
    private synchronized void sendAttribute(int type) {
        isRequesting = true;
        // Reached with zero once every owed attempt is spent; for example, from a count of 2, two
        // failures take it from 2 to 1 to 0, and the third entry stops here.
        if (requestCount <= 0) {
            isRequesting = false;
            return;
        }

        boolean isRelive = type == TYPE_RELIVE;

        // True when a success is already stored and the request is not TYPE_RELIVE; such a request
        // is dropped and the whole owed count is cleared.
        boolean isEffective = SpUtil.getInstance(application).isAttributeSuccess() && !isRelive;
        //1. 判断归因是否有效
        if (isEffective) {
            if (attributionConfig.getAttributionListener() != null) {
                attributionConfig.getAttributionListener().onAttrFail("归因无效");
            }
            isRequesting = false;
            clearRequestCount();
            return; // 归因不能多次重复
        }

        //2. 判断归因要素是否有变化
        String oaidOld = SpUtil.getInstance(application).getOaid();
        String imei1Old = SpUtil.getInstance(application).getImei();
        String imei2Old = SpUtil.getInstance(application).getImei2();
        String androidIdOld = SpUtil.getInstance(application).getAndroidId();
        String macAddressOld = SpUtil.getInstance(application).getMac();
        String uaOld = SpUtil.getInstance(application).getUa();

        String[] imeis = DeviceUtil.getIMEIPrivacyPolicy(application, attributionConfig.getPrivacyPolicyListener());
        String macAddress = DeviceUtil.getMAcAddressPrivacyPolicy(application, attributionConfig.getPrivacyPolicyListener());
        String androidId = DeviceUtil.getAndroidIDPrivacyPolicy(application, attributionConfig.getPrivacyPolicyListener());
        String oaidNew = SpUtil.getInstance(application).getOaidMSA();

        // Null and empty values are both turned into the empty string before comparison with the
        // stored values.
        String imei1 = TextUtils.isEmpty(imeis[0]) ? "" : imeis[0];
        String imei2 = TextUtils.isEmpty(imeis[1]) ? "" : imeis[1];

        String androidID = TextUtils.isEmpty(androidId) ? "" : androidId;
        String macAddr = TextUtils.isEmpty(macAddress) ? "" : macAddress;

        String ua = DeviceUtil.getUA();

        // All identifiers unchanged counts as a failed attempt, and the recursion keeps spending
        // the count; from a count of 3, three such passes bring it to zero.
        if (TextUtils.equals(oaidOld, oaidNew) && TextUtils.equals(imei1Old, imei1)
                && TextUtils.equals(imei2Old, imei2) && TextUtils.equals(androidIdOld, androidID) && TextUtils.equals(macAddressOld, macAddr)
                && TextUtils.equals(uaOld, ua) && !isRelive) {
            if (attributionConfig.getAttributionListener() != null) {
                attributionConfig.getAttributionListener().onAttrFail("归因无效");
            }
            isRequesting = false;
            setRequestCount(false);
            sendAttribute(type);
            return;
        }

        // The API receives the deeplink marker only for TYPE_RELIVE; TYPE_NEW sends an empty
        // string.
        String deeplink = type == TYPE_RELIVE ? "deeplink" : "";
        apiManager.attrbutionChannel(new ApiBaseListener<AttributionModel>() {
            @Override
            public void onApiFailure(String errorMsg) {
                isRequesting = false;
                if (attributionConfig.getAttributionListener() != null) {
                    attributionConfig.getAttributionListener().onAttrFail(errorMsg);
                }
                // Retries by spending one attempt; sendAttribute returns at once when the count is
                // zero.
                setRequestCount(false);
                sendAttribute(type);
            }

            @Override
            public void onApiSuccess(AttributionModel attributionModel) {
                isRequesting = false;
                if (attributionConfig != null && attributionConfig.isLog()) {
                    Log.i(LOG_TAG, "attrbution success. type=" + type);
                }
                // Stored for any response that reaches onApiSuccess, even one whose status is
                // false.
                SpUtil.getInstance(application).setAttributeType(type);
                if (attributionModel != null && attributionModel.isStatus()) {
                    handlerAttributionElement();
                    // Clearing the stored events lets trackOnce send each event type again after a
                    // new success.
                    SpUtil.getInstance(application).clearBackEvents();
                    if (attributionConfig.getAttributionListener() != null) {
                        attributionConfig.getAttributionListener().onAttrSuccess(attributionModel.getChannel());
                    }
                    clearRequestCount();
                } else {
                    if (attributionConfig.getAttributionListener() != null) {
                        attributionConfig.getAttributionListener().onAttrFail("后台服务出错");
                    }
                    setRequestCount(false);
                    sendAttribute(type);
                }
            }
        }, deeplink);
    }

    /**
     * Uses the first IMEI, with null turned into empty, and the OAID read through SpUtil; the
     * result of the call is handled inside HwAdCallUtil.
     */
    private void sendHuaweiAttribute() {
        String[] imeis = DeviceUtil.getIMEIPrivacyPolicy(application, attributionConfig.getPrivacyPolicyListener());
        String oaidNew = SpUtil.getInstance(application).getOaidMSA();
        String imei1 = TextUtils.isEmpty(imeis[0]) ? "" : imeis[0];
        HwAdCallUtil.INSTANCE.attribute(application, attributionConfig, imei1, oaidNew, apiManager);
    }

    private synchronized void setRequestCount(boolean add) {
        if (add) {
            requestCount++;
        } else {
            requestCount--;
        }
    }

    private void startAttribute(int type) {
        // The count rises before the isRequesting check, so a request that arrives mid-chain adds
        // one attempt to the running chain instead of starting its own.
        setRequestCount(true);
        if (!isRequesting) {
            sendAttribute(type);
        }
        // Runs whether or not the main chain started, and only for TYPE_NEW requests.
        if (type == TYPE_NEW && attributionConfig.isUseHuaweiAttribute()) {
            sendHuaweiAttribute();
        }
    }

    /**
     * The OAID lookup runs first, and startAttribute runs from its callback. If creating or
     * calling MsaIdentifierHelper throws, including an Error, attribution starts directly.
     */
    public synchronized void attribute(int type) {
        try {
            // The identifier values given to the callback are not used here; sendAttribute reads
            // the OAID through SpUtil.getOaidMSA.
            new MsaIdentifierHelper(application, attributionConfig.getCertPath(), (oaid, vaid, aaid) -> {
                startAttribute(type);
            }).initSdk();
        } catch (Exception | Error e) {
            startAttribute(type);
        }
    }

    /**
     * 获取归因成功离当前的第几天
     *
     * @return 归因成功离当前的第几天
     */
    public int getAttributeDay2Now() {
        return SpUtil.getInstance(application).getDayNumNow2AttributeSuccess();
    }

    /**
     * 获取归因类型
     *
     * @return 归因类型
     */
    public int getAttributeType() {
        return SpUtil.getInstance(application).getAttributeType();
    }

    /**
     * 是否归因成功
     *
     * @return true 归因成功 false 归因失败
     */
    public boolean isAttributeSuccess() {
        return SpUtil.getInstance(application).isAttributeSuccess();
    }

    /**
     * Sends an event only after attribution has succeeded. The event is appended to the stored
     * list before the API call, so trackOnce counts it even if the call fails.
     */
    public void track(final String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        boolean attrSuccess = isAttributeSuccess();
        if (!attrSuccess) {
            return;
        }
        SpUtil.getInstance(application).addBackEvent(eventType);//添加归因事件
        apiManager.event(eventType, new ApiBaseListener<AttributionModel>() {
            @Override
            public void onApiFailure(String errorMsg) {
                if (attributionConfig.getAttributionListener() != null) {
                    attributionConfig.getAttributionListener().onEventFail(errorMsg);
                }
            }

            @Override
            public void onApiSuccess(AttributionModel attributionModel) {
                if (attributionModel != null && attributionModel.isStatus()) {
                    if (attributionConfig.getAttributionListener() != null) {
                        attributionConfig.getAttributionListener().onEventSuccess(eventType);
                    }
                } else {
                    if (attributionConfig.getAttributionListener() != null) {
                        attributionConfig.getAttributionListener().onEventFail("后台服务出错");
                    }
                }
            }
        });
    }

    public void trackOnce(final String eventType) {
        if (TextUtils.isEmpty(eventType)) {
            return;
        }
        String[] eventArr = SpUtil.getInstance(application).getBackEvents();
        boolean contain = false;
        // A linear scan of the stored events; an empty or null eventType has already returned
        // above.
        for (String event : eventArr) {
            if (eventType.equals(event)) {
                contain = true;
                break;
            }
        }
        // If attribution has not succeeded, track returns without storing anything, so a later
        // trackOnce with the same type can still send.
        if (!contain) {
            track(eventType);
        }
    }

}
