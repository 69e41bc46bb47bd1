package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.CardVideoBean
import com.lorvevia.ergedd.data.CategoryWordCardBean
import com.lorvevia.ergedd.data.CollectionStatusData
import com.lorvevia.ergedd.data.FilmCollectionData
import com.lorvevia.ergedd.data.MyWordCard
import com.lorvevia.ergedd.data.PlanListBean
import com.lorvevia.ergedd.data.ProfileRedPoint
import com.lorvevia.ergedd.data.ReadDataBean
import com.lorvevia.ergedd.data.ReadDetailBean
import com.lorvevia.ergedd.data.ReadResultBean
import com.lorvevia.ergedd.data.ReadScoreBean
import com.lorvevia.ergedd.data.SheetDetailBean
import com.lorvevia.ergedd.data.SmallLessonBean
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 学习 / 口语评测 / 书单 / 卡片 / 复述 / 小课 相关接口
 */
interface StudyApi {

    /**
     * 我已掌握的卡片
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/my_word_cards")
    fun getMyWordCards(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<ApiResponse<List<MyWordCard>>>

    /**
     * 提交我的卡片
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @POST("v4/my_word_cards")
    fun postMyWordCards(@Body body: String): Call<ApiResponse<String>>

    /**
     * 设置学习书单的收藏状态
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @PUT("v4/like_study_sheets")
    fun setStudySheetLike(
        @Field("id") id: String,
        @Field("is_like") isLike: Int,
    ): Call<ApiResponse<CollectionStatusData>>

    /**
     * 卡片闪卡
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/random_flash_cards")
    fun getRandomFlashCards(): Call<ApiResponse<List<MyWordCard>>>

    /**
     * 标记卡片未读
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @POST("v4/mark_unread/my_word_cards")
    fun markMyWordCardsUnread(@Body body: String): Call<ApiResponse<Int>>

    /**
     * 标记消息已读
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @POST("v4/mark_notifications")
    fun markNotificationsRead(): Call<ApiResponse<Void?>>

    /**
     * 文本评分
     */
    @Headers("Domain-Name: v4")
    @POST("v4/word_text_score")
    fun postWordTextScore(@Body body: RequestBody): Call<ApiResponse<ReadScoreBean>>

    /**
     * 口语评测
     */
    @Headers("Domain-Name: v4")
    @POST("v4/word_card_score")
    fun postWordCardScore(
        @Query("card_id") cardId: Int,
        @Body body: RequestBody
    ): Call<ApiResponse<ReadScoreBean>>

    /**
     * 关联课程
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/card_relation_videos")
    fun getCardRelationVideos(@Query("card_id") cardId: Int): Call<ApiResponse<List<CardVideoBean>>>

    /**
     * 按分类获取阅读卡片
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/read_cards")
    fun getReadCards(
        @Query("category_id") categoryId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<MyWordCard>>>

    /**
     * 复述
     */
    @Headers("Domain-Name: v3", "Cache-Control:no-store")
    @GET("v3/repeat_topics")
    fun getRepeatTopics(): Call<ApiResponse<List<ReadDataBean>>>

    /**
     * 复述详情
     */
    @Headers("Domain-Name: v3", "Cache-Control:no-store")
    @GET("v3/repeat_topics/{id}")
    fun getRepeatTopicDetail(@Path("id") id: Int): Call<ApiResponse<ReadDetailBean>>

    /**
     * 复述打分
     */
    @Headers("Domain-Name: v3")
    @POST("v3/mark_repeat_topic_questions")
    fun postRepeatTopicQuestionMark(
        @Query("session_id") sessionId: String,
        @Query("question_id") questionId: Int,
        @Body body: RequestBody
    ): Call<ApiResponse<ReadScoreBean>>

    /**
     * 复述结果
     */
    @Headers("Domain-Name: v3", "Cache-Control:no-store")
    @GET("v3/session_mark_audio_score")
    fun getSessionAudioScore(
        @Query("session_id") sessionId: String,
        @Query("topic_id") topicId: Int
    ): Call<ApiResponse<ReadResultBean>>

    /**
     * 获取单个分类的卡片列表
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/category/{id}/word_cards")
    fun getWordCardsByCategory(
        @Path("id") categoryId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<MyWordCard>>>

    /**
     * 获取分类列表
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/category_word_cards")
    fun getCategoryWordCards(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<CategoryWordCardBean>>>

    /**
     * 收藏状态
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/like_study_sheets/{id}")
    fun getStudySheetLikeStatus(@Path("id") id: Int): Call<ApiResponse<CollectionStatusData>>

    /**
     * 最新消息
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/notifications")
    fun getNotifications(): Call<ApiResponse<ProfileRedPoint>>

    /**
     * 详情
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @GET("v1/category_with_sheets/{id}/descriptions")
    fun getSheetDescriptions(@Path("id") id: Int): Call<ApiResponse<SheetDetailBean>>

    /**
     * 书单列表
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @GET("v1/category_with_sheets")
    fun getCategoryWithSheets(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Call<ApiResponse<List<PlanListBean>>>

    /**
     * 获取小课
     */
    @Headers("Domain-Name: v4", "Cache-Control:no-store")
    @GET("v4/small_lessons/{id}")
    fun getSmallLesson(@Path("id") sessionId: Int): Call<ApiResponse<SmallLessonBean>>

    /**
     * 已收藏的学习书单（我的收藏）
     */
    @Headers("Domain-Name: v4")
    @GET("v4/like_study_sheets")
    fun getLikedStudySheets(
        @Query("page") page: Int?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<List<FilmCollectionData>>>
}
