/*
 * Loads the weixin and alipay app ids into static fields by reading config strings through
 * Utility.getConfigString; both stay null until initAppIds has run.
 */
package com.lorvevia.ergedd;

import android.app.Application;

import com.lorvevia.ergedd.util.Utility;

public abstract class PayConfig {
    public static String weixinAppId;
    public static String alipayAppId;

    public static void initAppIds(Application context) {
        weixinAppId = Utility.getConfigString("weixin_appid");
        alipayAppId = Utility.getConfigString("alipay_appid");
    }
}
