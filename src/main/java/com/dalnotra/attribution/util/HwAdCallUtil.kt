/*
 * Reads install-attribution data that Huawei AppGallery exposes through a content provider for
 * this app's package and reports it to the backend. attribute queries the provider and takes the
 * first row's timestamps and track id. It passes these with the caller's device identifiers to
 * upload, then parses the track id for a channel to hand to the configured listener. upload calls
 * ApiManager.attributeHuawei and ignores the outcome. A missing provider, too few columns, an
 * empty track id or bad JSON each just end the flow quietly.
 */
package com.dalnotra.attribution.util

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.dalnotra.attribution.AttributionConfig
import com.dalnotra.attribution.api.ApiBaseListener
import com.dalnotra.attribution.api.ApiManager
import org.json.JSONException
import org.json.JSONObject

object HwAdCallUtil {
    private const val TAG = "HwAdCallUtil"

    /**
     * Column indexes into the row the provider returns; column 0 is never read.
     */
    private const val PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5"
    private const val INDEX_ENTER_AG_TIME = 1 // 进入应用市场的日期
    private const val INDEX_INSTALLED_FINISH_TIME = 2 // 安装完成时间
    private const val INDEX_START_DOWNLOAD_TIME = 3 // 下载应用的时间
    private const val INDEX_TRACKID = 4 // 广告track id

    /**
     * context is not used; a null apiManager skips the call, and a null config sends a null user
     * id.
     */
    private fun upload(
        context: Context,
        config: AttributionConfig?,
        imei: String?,
        oaid: String?,
        time: String?,
        downloadTime: String?,
        completeTime: String?,
        info: String?,
        apiManager: ApiManager?
    ) {
        apiManager?.attributeHuawei(
            config?.userId,
            imei,
            oaid,
            time,
            downloadTime,
            completeTime,
            info,
            object : ApiBaseListener<Any?>() {
                // Both callbacks are empty, so a failed upload is neither retried nor reported,
                // and attribute carries on regardless.
                override fun onApiSuccess(data: Any?) {
                }

                override fun onApiFailure(message: String?) {
                }
            })
    }

    fun attribute(
        context: Context,
        config: AttributionConfig?,
        imei: String,
        oaid: String,
        apiManager: ApiManager?
    ) {
        val uri = Uri.parse(PROVIDER_URI)
        // Passed as selection arguments with a null selection, so the provider receives this app's
        // package name to choose the row.
        val packageNameArray = arrayOf(context.packageName)
        try {
            val cursor: Cursor? = context.contentResolver.query(
                uri, null, null,
                packageNameArray, null, null
            )
            // use closes the cursor on every exit, including the early returns below; a null
            // cursor means no such provider, and nothing happens.
            if (cursor != null) cursor.use {
                cursor.moveToFirst()
                Log.i(TAG, "packageName= $packageNameArray")
                // The highest index read is 4, so at least five columns are needed; fewer means
                // the installed AppGallery does not supply this data.
                if (cursor.columnCount > INDEX_TRACKID) {
                    Log.d(TAG, "enter AppGallery time = " + cursor.getString(INDEX_ENTER_AG_TIME))
                    // Declared non-null, so a null in this column, or in the two below, throws
                    // here and is swallowed by the outer catch before any upload.
                    val time: String = cursor.getString(INDEX_ENTER_AG_TIME)
                    Log.d(TAG, "installed time = " + cursor.getString(INDEX_INSTALLED_FINISH_TIME))
                    val completeTime: String = cursor.getString(INDEX_INSTALLED_FINISH_TIME)
                    Log.d(TAG, "download time = " + cursor.getString(INDEX_START_DOWNLOAD_TIME))
                    val downloadTime: String = cursor.getString(INDEX_START_DOWNLOAD_TIME)
                    Log.d(TAG, "track id = " + cursor.getString(INDEX_TRACKID))
                    val info: String? = cursor.getString(INDEX_TRACKID)
                    if (info.isNullOrEmpty()) {
                        return
                    }

                    // The upload happens before the channel is parsed, so the backend gets the
                    // track id even when it holds no usable channel.
                    upload(
                        context,
                        config,
                        imei,
                        oaid,
                        time,
                        downloadTime,
                        completeTime,
                        info,
                        apiManager
                    )

                    try {
                        val json = JSONObject(info)
                        // A missing key or a track id that is not JSON raises JSONException,
                        // caught below, so the listener is not called.
                        val channel = json.getString("channel")
                        if (channel.isNullOrEmpty()) {
                            return
                        }
                        if (config?.isLog == true) {
                            Log.i(
                                "AttributionManger",
                                "huawei attrbution success. channel=$channel"
                            )
                        }
                        // Reached only with a non-empty channel; with a null config or listener
                        // nobody is told.
                        config?.attributionListener?.onAttrSuccess(channel)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    Log.e(TAG, "AppGallery not support")
                }
            }
        } catch (e: Exception) {
            // Query failures are ignored
        }
    }
}
