/*
 * The read path returns the static cache when it is set and otherwise queries encrypted
 * preferences under user_token_key, giving an empty string when nothing is stored; only
 * setUserToken fills the cache.
 */
package com.lorvevia.ergedd.helper;

import android.text.TextUtils;

import com.lorvevia.ergedd.util.EncryptedPrefsHolder;

/**
 * 用户的Token存储，读取时优先使用内存中的值，写入时加锁同步
 */
public abstract class UserTokenStore {

    public static String userToken;

    public static String getUserToken() {
        if (userToken != null)
            return userToken;
        return EncryptedPrefsHolder.getPreferences().getString("user_token_key", "");
    }

    public static void setUserToken(String userToken) {
        synchronized (UserTokenStore.class) {
            // Null or empty input is stored as an empty string in both preferences and the cache.
            final String token = (TextUtils.isEmpty(userToken)) ? "" : userToken;
            EncryptedPrefsHolder.getPreferences().edit().putString("user_token_key", token).apply();
            UserTokenStore.userToken = token;
        }
    }
}
