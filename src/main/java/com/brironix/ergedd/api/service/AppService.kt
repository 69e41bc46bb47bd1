/*
 * Declares startup-time Retrofit calls for version, configs, notification alert and float icons,
 * plus a raw fetch of any URL. All but getFloatIcons send Cache-Control: no-store, so OkHttp does
 * not write their responses to its cache.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.ActivityDataBean
import com.lorvevia.ergedd.data.AppConfigItem
import com.lorvevia.ergedd.data.FloatDataBean
import com.lorvevia.ergedd.data.Upgrade

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

/**
 * 应用初始化相关服务
 */
interface AppService {

    @GET("v1/app_versions")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getAppVersions(): Call<ApiResponse<Upgrade>>

    @GET("v1/app_configs")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getAppConfigs(): Call<ApiResponse<java.util.ArrayList<AppConfigItem>>>

    @GET("v3/notification_alert")
    @Headers("Domain-Name: v3", "Cache-Control:no-store")
    fun getNotificationAlert(): Call<ApiResponse<ActivityDataBean>>

    @GET("v1/float_icons")
    @Headers("Domain-Name: v1")
    fun getFloatIcons(): Call<ApiResponse<FloatDataBean>>

    @GET
    @Headers("Domain-Name: new", "Cache-Control:no-store")
    fun fetchUrl(@Url url: String): Call<String>

}
