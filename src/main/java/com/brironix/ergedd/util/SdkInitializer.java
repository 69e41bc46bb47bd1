package com.brironix.ergedd.util;

import android.app.Application;

import com.dalnotra.attribution.AttributionConfig;
import com.dalnotra.attribution.AttributionSdk;
import com.dalnotra.attribution.listener.AttributionListener;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.MsaIdentifierHelper;
import com.lorvevia.track.TrackConfig;
import com.lorvevia.track.TrackSdk;

/**
 * Starts the SDKs. Before the user agrees to the privacy policy only the tracking SDK's pre-init
 * runs, which stores the app id and channel and collects nothing; once the agreement is stored,
 * the tracking and attribution SDKs start and the device identifiers are handed to tracking.
 */
public class SdkInitializer {

    private static boolean initialized;

    /**
     * The MSA OAID certificate's path inside assets.
     */
    public static String getCertPath() {
        return "com.lorvevia.hula.cert.pem";
    }

    public static void preInitSdks(Application application) {
        TrackSdk.preInit(application, ChannelUtils.getAppId(), ChannelUtils.getChannel(application));
    }

    /**
     * @param agreed true when the caller has just taken the user's agreement
     */
    public static synchronized void initIfAgreed(Application application, boolean agreed) {
        if (initialized || !(agreed || isAgreed(application))) {
            return;
        }
        initialized = true;
        String deviceId = DeviceUtils.getOrCreateDeviceId(application);
        TrackSdk.init(application, new TrackConfig.Builder().setDeviceId(deviceId).build());
        AttributionSdk.init(application, new AttributionConfig.Builder()
                .setAppId(ChannelUtils.getAppId())
                .setUserId(deviceId)
                .setChannel(ChannelUtils.getChannel(application))
                .setCertPath(getCertPath())
                .setPrivacyPolicyListener(() -> isAgreed(application))
                .setAttributionListener(new AttributionListener() {
                    @Override
                    public void onAttrSuccess(String channel) {
                        TrackSdk.setAttributeChannel(channel);
                    }

                    @Override
                    public void onAttrFail(String msg) {
                    }

                    @Override
                    public void onEventSuccess(String ad_name) {
                    }

                    @Override
                    public void onEventFail(String msg) {
                    }
                })
                .build());
        new MsaIdentifierHelper(application, getCertPath(), TrackSdk::setSupplierId).initSdk();
    }

    private static boolean isAgreed(Application application) {
        return Preferences.getInstance(application).getBooleanPreference("key_user_agreement");
    }
}
