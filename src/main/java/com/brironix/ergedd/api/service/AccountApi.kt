package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.ExchangeCodeBean
import com.lorvevia.ergedd.data.FreeVipCheckResp
import com.lorvevia.ergedd.data.PlanDataBean
import com.lorvevia.ergedd.data.TimeReportResp
import com.lorvevia.ergedd.data.User
import com.lorvevia.ergedd.data.UserResp
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 学习计划 / 绑定 / 兑换码 / 登录 / 认证
 */
interface AccountApi {

    /**
     * 获取用户信息 v1版
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @GET("v1/me")
    fun getMe(): Call<ApiResponse<User>>

    /**
     * 学习计划
     */
    @Headers("Domain-Name: v3")
    @GET("v3/study_plans")
    fun getStudyPlans(
        @Query("filter_study_plan") filterStudyPlan: Int? = null
    ): Call<ApiResponse<List<PlanDataBean>>>

    /**
     * 注册 & 更新学习计划
     */
    @Headers("Domain-Name: v3", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v3/members/plan_info")
    @FormUrlEncoded
    fun updatePlanInfo(
        @Field("age") age: String,
        @Field("level") level: String,
        @Field("code") code: String,
        @Field("words") words: String,
    ): Call<ApiResponse<User>>

    /**
     * 获取兑换码信息
     */
    @Headers("Domain-Name: v1", "Content-Type: application/x-www-form-urlencoded")
    @POST("v1/codes")
    @FormUrlEncoded
    fun exchangeCode(@Field("code") code: String): Call<ApiResponse<ExchangeCodeBean>>

    /**
     * 短信登录
     */
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @POST("v2/sms_tokens")
    @FormUrlEncoded
    fun createSmsToken(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("ts") ts: Long,
        @Field("sign") sign: String,
    ): Call<ApiResponse<UserResp>>

    /**
     * 短信码
     */
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @POST("v2/sms_code")
    @FormUrlEncoded
    fun sendSmsCode(
        @Field("type") type: String,
        @Field("mobile") mobile: String,
        @Field("ts") ts: Long,
        @Field("sign") sign: String,
    ): Call<ApiResponse<Void?>>

    /**
     * Getui认证登录
     */
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @POST("v2/getui/auth_sign_tokens")
    @FormUrlEncoded
    fun postGetuiAuthToken(
        @Field("gyuid") gyuid: String,
        @Field("token") token: String,
        @Field("ts") ts: Long,
        @Field("sign") sign: String,
    ): Call<ApiResponse<UserResp>>

    /**
     * 手机号绑定
     */
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v2/mobile_bind")
    @FormUrlEncoded
    fun bindMobile(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("ts") ts: Long,
        @Field("sign") sign: String,
    ): Call<ApiResponse<User>>

    /**
     * Getui绑定
     */
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v2/getui/auth_sign_bind")
    @FormUrlEncoded
    fun bindGetuiAuthSign(
        @Field("gyuid") gyuid: String,
        @Field("token") token: String,
        @Field("ts") ts: Long,
        @Field("sign") sign: String,
    ): Call<ApiResponse<User>>

    /**
     * 微信 token（v1）
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @FormUrlEncoded
    @POST("v1/wechat/tokens")
    fun postWechatToken(@Field("code") code: String): Call<ApiResponse<UserResp>>

    /**
     * wechat绑定（v2）
     */
    @Headers("Domain-Name: v2", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v2/wechat_bind")
    @FormUrlEncoded
    fun bindWechat(@Field("code") code: String): Call<ApiResponse<User>>

    /**
     * 激活用户
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/set_active")
    @FormUrlEncoded
    fun setActive(@Field("ts") ts: Long): Call<ApiResponse<Void?>>

    /**
     * 账户信息注销
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @DELETE("v1/me")
    fun deleteMe(): Call<ApiResponse<String>>

    /**
     * 上报播放时长
     */
    @Headers("Domain-Name: v3", "Content-Type: application/x-www-form-urlencoded")
    @POST("v3/play_report")
    @FormUrlEncoded
    fun postPlayReport(
        @Field("type") type: String,
        @Field("seconds") seconds: String,
        @Field("today_seconds") todaySeconds: String?,
        @Field("id") id: String?
    ): Call<ApiResponse<TimeReportResp>>

    /**
     * 免费VIP状态
     */
    @Headers("Domain-Name: v3")
    @GET("v3/free_vip_status")
    fun getFreeVipStatus(): Call<ApiResponse<FreeVipCheckResp>>

    /**
     * 删除免费vip弹窗
     */
    @Headers("Domain-Name: v3")
    @DELETE("v3/free_vip_dialog")
    fun deleteFreeVipDialog(): Call<ApiResponse<Any?>>
}
