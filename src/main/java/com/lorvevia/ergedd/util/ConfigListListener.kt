/*
 * On a successful config list request, this saves the list, starts the download of the file named
 * by the "oaid_pem_file" config and posts a NewUserPathEvent on the default EventBus.
 */
package com.lorvevia.ergedd.util

import com.lorvevia.ergedd.data.AppConfigItem
import com.lorvevia.ergedd.event.NewUserPathEvent
import com.lorvevia.ergedd.api.ApiErrorMessage
import com.lorvevia.ergedd.api.BaseApiListener

import de.greenrobot.event.EventBus

class ConfigListListener : BaseApiListener<ArrayList<AppConfigItem>>() {
    fun onConfigsLoaded(configs: ArrayList<AppConfigItem>?) {
        ConfigUtils.saveConfigs(configs)
        // This runs after saveConfigs, so the lookup reads the list just received.
        ConfigUtils.downloadOaidPemFile(ConfigUtils.getStringConfig("oaid_pem_file", ""))
        EventBus.getDefault().post(NewUserPathEvent())
    }

    public override fun onApiSuccess(response: ArrayList<AppConfigItem>?) {
        onConfigsLoaded(response)
    }

    /**
     * Failures are ignored, and the previously saved configs stay in use.
     */
    override fun onApiFailure(error: ApiErrorMessage?) {}
}
