/*
 * Stamps every outgoing request with app, user and device headers before it is sent. IMEI and MAC
 * are read through DeviceUtil's privacy-policy variants, which return empty values when consent is
 * refused, and setBuilderHeader then leaves those headers out. Any exception while collecting
 * values sends the request on without these headers.
 */
package com.dalnotra.attribution.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalnotra.attribution.AttributionConfig;
import com.dalnotra.attribution.util.DeviceUtil;
import com.dalnotra.attribution.util.SpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {
    Context context;
    AttributionConfig attributionConfig;

    public HeaderInterceptor(Context context, AttributionConfig attributionConfig) {
        this.context = context;
        this.attributionConfig = attributionConfig;
    }

    /**
     * Each header is replaced, not appended: any existing header with that name is removed first.
     * When the new value is null or empty, the header ends up absent rather than blank, and an
     * empty key leaves the builder untouched.
     */
    private void setBuilderHeader(Request.Builder builder, String headerKey, String value) {
        if (!TextUtils.isEmpty(headerKey)) {
            builder.removeHeader(headerKey);
            if (!TextUtils.isEmpty(value)) {
                builder.addHeader(headerKey, value);
            }
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Request.Builder builder = request.newBuilder();
            // imei always has two elements, because every return path of getIMEIPrivacyPolicy and
            // getIMEI builds a two-slot array. That is why the [0] and [1] lookups below need no
            // length check, though either slot may be null.
            String[] imei = DeviceUtil.getIMEIPrivacyPolicy(context,
                    attributionConfig.getPrivacyPolicyListener());
            String mac = DeviceUtil.getMAcAddressPrivacyPolicy(context,
                    attributionConfig.getPrivacyPolicyListener());
            setBuilderHeader(builder, "App-ID", attributionConfig.getAppId());
            setBuilderHeader(builder, "User-ID", attributionConfig.getUserId());
            setBuilderHeader(builder, "Oaid", SpUtil.getInstance(context).getOaidMSA());
            setBuilderHeader(builder, "Imei", imei[0]);
            setBuilderHeader(builder, "Imei2", imei[1]);
            setBuilderHeader(builder, "Android-ID", DeviceUtil.getAndroidID(context));
            setBuilderHeader(builder, "Mac", mac);
            setBuilderHeader(builder, "Ua", DeviceUtil.getUA());
            setBuilderHeader(builder, "Ua1", DeviceUtil.getWebViewUA(context));
            setBuilderHeader(builder, "Ip", DeviceUtil.getClientIp(context));
            setBuilderHeader(builder, "pkg", DeviceUtil.getPackageName(context));
            setBuilderHeader(builder, "channel", attributionConfig.getChannel());
            setBuilderHeader(builder, "osName", "Android");
            setBuilderHeader(builder, "osVersion", DeviceUtil.getOSVersion());
            setBuilderHeader(builder, "appVersion", DeviceUtil.getVersionName(context));
            setBuilderHeader(builder, "modelBrand", DeviceUtil.getModel());
            request = builder.build();
        } catch (Exception e) {
            // Any exception while building the headers sends the original request on, without
            // any of these headers.
            request = request.newBuilder().build();
        }
        return chain.proceed(request);
    }
}
