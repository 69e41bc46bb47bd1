// Stand-in for the MSA OAID SDK (not served by any registry): no device-id service exists here,
// so InitSdk answers "device not supported" (or "cert not initialised" before a cert was given)
// and never calls the listener; the caller then reports empty ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    private static final int CODE_DEVICE_NOT_SUPPORTED = 1008612;
    private static final int CODE_CERT_NOT_INITIALISED = 1008616;

    private static String cert;
    private static long globalTimeout;

    public static synchronized boolean InitCert(Context context, String certContent) {
        if (TextUtils.isEmpty(certContent)) {
            return false;
        }
        cert = certContent;
        return true;
    }

    public static synchronized void setGlobalTimeout(long timeoutMillis) {
        globalTimeout = timeoutMillis;
    }

    public static synchronized int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        return cert == null ? CODE_CERT_NOT_INITIALISED : CODE_DEVICE_NOT_SUPPORTED;
    }
}
