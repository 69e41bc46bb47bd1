/*
 * Holds the app's key/value config list, read lazily from Preferences as JSON and refreshed from
 * the config service. fetchConfigs enqueues the request, and its listener calls saveConfigs, which
 * writes the JSON back and replaces the in-memory list. The typed getters then scan that list for
 * the first matching key. downloadOaidPemFile compares against the stored download path, so an
 * unchanged address is not fetched again.
 */
package com.lorvevia.ergedd.util

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.Preferences
import com.lorvevia.ergedd.data.AppConfigItem
import com.brironix.ergedd.api.Api

object ConfigUtils {
    var configs: ArrayList<AppConfigItem>? = null
        get() {
            // A failed or missing parse leaves the field null, so the next access reads
            // Preferences again.
            if (field == null) {
                try {
                    val type = object : TypeToken<ArrayList<AppConfigItem>>() {}.type
                    field = GsonUtils.fromJson(Preferences.getInstance(AppContext.getApplication()).appConfigsKey, type)
                } catch (e: Exception) {
                }
            }
            return field
        }

    fun getIntConfig(key: String, defValue: Int): Int {
        var result = defValue
        if (configs != null) {
            // The first item with the key decides the result; a non-numeric value such as "abc"
            // returns defValue without searching further.
            for (item in configs!!) {
                if (item.key == key) {
                    try {
                        result = item.value.toInt()
                    } catch (e: Exception) {
                    }
                    break
                }
            }
        }
        return result
    }

    fun getStringConfig(key: String, defValue: String): String {
        var value = defValue
        if (configs != null) {
            for (item in configs!!) {
                if (item.key == key) {
                    try {
                        value = item.value
                    } catch (e: Exception) {
                    }
                    break
                }
            }
        }
        return value
    }

    fun downloadOaidPemFile(requestUrl: String) {
        if (TextUtils.isEmpty(requestUrl)) {
            LogUtil.logWarning("MsaHelper", "oaid证书下载地址为空")
            return
        }
        val lastPath = Preferences.getInstance(AppContext.getApplication()).oaidDownloadPath
        // Only download again when the address has changed
        if (!TextUtils.equals(requestUrl, lastPath)) {
            // ConfigDownloadCallback records the path only for a non-empty 2xx body, so a failed
            // fetch is retried on the next call.
            Api.getConfigService().fetchUrl(requestUrl).enqueue(ConfigDownloadCallback(requestUrl))
        }
    }

    fun fetchConfigs() {
        Api.getConfigService().getAppConfigs().enqueue(ConfigListListener())
    }

    fun saveConfigs(configs: ArrayList<AppConfigItem>?) {
        if (configs == null) {
            Preferences.getInstance(AppContext.getApplication()).setAppConfigsKey("")
        }
        Preferences.getInstance(AppContext.getApplication()).setAppConfigsKey(GsonUtils.toJson(configs))
        // Caching the list here lets later getters skip parsing Preferences.
        this.configs = configs
    }
}
