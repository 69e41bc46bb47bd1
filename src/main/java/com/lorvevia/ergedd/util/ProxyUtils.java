/*
 * Reports whether the JVM system properties name an HTTP or HTTPS proxy host. A non-empty value
 * for either one counts as enabled.
 */
package com.lorvevia.ergedd.util;

import android.text.TextUtils;

import java.util.Properties;

public abstract class ProxyUtils {
    public static boolean isProxyEnabled() {
        boolean enabled = false;

        try {
            Properties props = System.getProperties();
            String proxyHost = props.getProperty("http.proxyHost");
            String httpsProxyHost = props.getProperty("https.proxyHost");
            if (TextUtils.isEmpty(proxyHost) && TextUtils.isEmpty(httpsProxyHost)) {
                enabled = false;
            } else {
                enabled = true;
            }
        } catch (Exception e) {
            // Any failure while reading the properties leaves the result false.
            ;
        }

        return enabled;
    }
}
