/*
 * Stores the body of a fetched config file in Preferences, together with the URL it came from, so
 * that downloadOaidPemFile can skip a later request for the same address.
 */
package com.lorvevia.ergedd.util

import android.text.TextUtils
import com.lorvevia.ergedd.Preferences

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfigDownloadCallback(private val requestUrl: String) : Callback<String?> {
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        // Non-2xx responses are dropped and leave the stored content and path as they were.
        if (response.code() < 200 || response.code() >= 300) {
            return
        }
        val content = response.body()
        // The path is saved only with non-empty content, so an empty body lets the next call retry
        // this URL.
        if (!TextUtils.isEmpty(content)) {
            Preferences.getInstance(com.lorvevia.ergedd.AppContext.getApplication()).oaidContent = content
            Preferences.getInstance(com.lorvevia.ergedd.AppContext.getApplication()).oaidDownloadPath = requestUrl
        }
    }

    override fun onFailure(call: Call<String?>, t: Throwable) {}
}
