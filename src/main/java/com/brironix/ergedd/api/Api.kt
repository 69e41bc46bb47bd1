/*
 * Hands out one shared Retrofit service proxy per backend area, each created on first request by a
 * lazy property and kept for the life of the process. Each public getter is marked @JvmStatic for
 * Java callers and forwards to its resolve method, which returns the lazy value. Most services are
 * built by ApiClientV2, but the game and course services come from ApiClient, so they use that
 * client's base URL and header set. The first getter called also triggers construction of the
 * backing client's whole HTTP stack, because that client builds its Retrofit on the first
 * createService call.
 */
package com.brironix.ergedd.api

import com.brironix.ergedd.api.service.AccountApi
import com.brironix.ergedd.api.service.AlbumService
import com.brironix.ergedd.api.service.AppService
import com.brironix.ergedd.api.service.AudioService2
import com.brironix.ergedd.api.service.ChatService
import com.brironix.ergedd.api.service.CourseService
import com.brironix.ergedd.api.service.FeedbackService
import com.brironix.ergedd.api.service.GameService
import com.brironix.ergedd.api.service.MediaApi
import com.brironix.ergedd.api.service.OrderService
import com.brironix.ergedd.api.service.StudyApi
import com.brironix.ergedd.api.service.StudyService

/**
 * Api 接口/服务 的入口封装
 */

object Api {

    /**
     * 设备相关接口
     */
    @JvmStatic
    fun getDeviceService(): FeedbackService = resolveDeviceService()

    /**
     * 用户相关接口
     */
    @JvmStatic
    fun getUserService(): AccountApi = resolveUserService()

    /**
     * 配置相关接口
     */
    @JvmStatic
    fun getConfigService(): AppService = resolveConfigService()

    /**
     * 付费相关接口
     */
    @JvmStatic
    fun getPayService(): OrderService = resolvePayService()

    /**
     * 视频相关接口
     */
    @JvmStatic
    fun getVideoService(): MediaApi = resolveVideoService()

    /**
     *  游戏相关接口信息
     */
    @JvmStatic
    fun getGameService() = resolveGameService()

    /**
     * 专辑相关接口
     */
    @JvmStatic
    fun getAlbumService(): AlbumService = resolveAlbumService()

    /**
     * 课程相关接口
     */
    @JvmStatic
    fun getCourseService(): CourseService = resolveCourseService()

    /**
     * 阅读相关接口
     */
    @JvmStatic
    fun getReadService(): StudyApi = resolveReadService()

    /**
     * 聊天相关接口
     */
    @JvmStatic
    fun getChatService(): ChatService = resolveChatService()

    /**
     * 成长计划相关接口
     */
    @JvmStatic
    fun getGrowthPlanService(): StudyService = resolveGrowthPlanService()

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still create only one
     * proxy, and later calls get that same instance back.
     */
    private val userServiceInstance by lazy {
        ApiClientV2.createService(AccountApi::class.java)
    }
    /**
     * Public like the getters, so callers reaching for this directly get the same cached proxy as
     * getUserService.
     */
    fun resolveUserService() = userServiceInstance

    private val configServiceInstance by lazy {
        ApiClientV2.createService(AppService::class.java)
    }
    fun resolveConfigService() = configServiceInstance

    private val deviceServiceInstance by lazy {
        ApiClientV2.createService(FeedbackService::class.java)
    }
    fun resolveDeviceService() = deviceServiceInstance

    private val payServiceInstance by lazy {
        ApiClientV2.createService(OrderService::class.java)
    }
    fun resolvePayService() = payServiceInstance

    private val albumServiceInstance by lazy {
        ApiClientV2.createService(AlbumService::class.java)
    }
    fun resolveAlbumService() = albumServiceInstance

    private val audioServiceInstance by lazy {
        ApiClientV2.createService(AudioService2::class.java)
    }

    private val videoServiceInstance by lazy {
        ApiClientV2.createService(MediaApi::class.java)
    }
    fun resolveVideoService() = videoServiceInstance

    /**
     * Built from ApiClient rather than ApiClientV2, so its requests go to that client's base URL
     * and lack the Hula-Version and App-Version-Code headers the v2 client adds.
     */
    private val gameServiceInstance by lazy {
        ApiClient.createService(GameService::class.java)
    }
    fun resolveGameService() = gameServiceInstance

    /**
     * Also built from ApiClient, so it shares the game service's host and headers.
     */
    private val courseServiceInstance by lazy {
        ApiClient.createService(CourseService::class.java)
    }
    fun resolveCourseService() = courseServiceInstance

    private val readServiceInstance by lazy {
        ApiClientV2.createService(StudyApi::class.java)
    }
    fun resolveReadService() = readServiceInstance

    private val chatServiceInstance by lazy {
        ApiClientV2.createService(ChatService::class.java)
    }
    fun resolveChatService() = chatServiceInstance

    /**
     * Returned by getGrowthPlanService; the reading getter uses the separate StudyApi type, so the
     * two must not be swapped.
     */
    private val growthPlanServiceInstance by lazy {
        ApiClientV2.createService(StudyService::class.java)
    }
    fun resolveGrowthPlanService() = growthPlanServiceInstance
}
