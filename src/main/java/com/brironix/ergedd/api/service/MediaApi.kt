package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.CategoryData
import com.lorvevia.ergedd.data.CollectionStatusData
import com.lorvevia.ergedd.data.PlayInfo
import com.lorvevia.ergedd.data.SearchData
import com.lorvevia.ergedd.data.SentenceData
import com.lorvevia.ergedd.data.WordData
import com.lorvevia.ergedd.data.WordInterpretationData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 视频 / 播放 / 搜索 / 专辑筛选 / 词句收藏
 */
interface MediaApi {

    /**
     * 用户播放的视频
     */
    @Headers("Domain-Name: new")
    @GET("v1/videos/{vId}")
    fun getVideoPlayInfo(
        @Path("vId") vId: Int,
        @Query("album_id") albumId: String
    ): Call<ApiResponse<PlayInfo>>

    /**
     * 根据视频 ID 获取播放信息（与 [getVideoPlayInfo] 路径相同但不带 album_id）
     */
    @Headers("Domain-Name: new")
    @GET("v1/videos/{vId}")
    fun getVideoPlayInfoById(@Path("vId") vId: Int): Call<ApiResponse<PlayInfo>>

    /**
     * 上报视频播放日志
     */
    @Headers("Domain-Name: v1", "Cache-Control:no-store", "Content-Type: application/json")
    @POST("v1/video_play_logs")
    fun postVideoPlayLog(@Body body: String): Call<ApiResponse<Void?>>

    /**
     * 搜索词
     */
    @Headers("Domain-Name: new")
    @GET("v1/search_tips")
    fun getSearchTips(
        @Query("keyword") keyword: String?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<List<String>>>

    /**
     * 搜索结果
     */
    @Headers("Domain-Name: new")
    @GET("v1/search")
    fun search(
        @Query("limit") limit: Int?,
        @Query("page") page: Int?,
        @Query("keyword") keyword: String?
    ): Call<ApiResponse<SearchData>>

    /**
     * 主页筛选列表
     */
    @Headers("Domain-Name: new")
    @GET("v2/filter_albums")
    fun filterAlbums(@QueryMap param: Map<String, String>): Call<ApiResponse<List<Album>>>

    /**
     * 筛选选项
     */
    @Headers("Domain-Name: new")
    @GET("v2/filter_options")
    fun getFilterOptions(): Call<ApiResponse<List<CategoryData>>>

    /**
     * 喜欢的词
     */
    @Headers("Domain-Name: new")
    @GET("v4/like_words")
    fun getLikedWords(
        @Query("page") page: Int?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<List<WordData>>>

    /**
     * 喜欢的句子
     */
    @Headers("Domain-Name: new")
    @GET("v4/like_sentences")
    fun getLikedSentences(
        @Query("page") page: Int?,
        @Query("limit") limit: Int?
    ): Call<ApiResponse<List<SentenceData>>>

    /**
     * 单词详情
     */
    @Headers("Domain-Name: new")
    @GET("v4/query_word")
    fun queryWord(@Query("word") word: String?): Call<ApiResponse<WordInterpretationData>>

    /**
     * 查询句子是否喜欢
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/like_sentences_status")
    @FormUrlEncoded
    fun getSentenceLikeStatus(
        @Field("album_id") albumId: String,
        @Field("video_id") videoId: String,
        @Field("start_at") startAt: Long,
        @Field("sentence") sentence: String
    ): Call<ApiResponse<CollectionStatusData>>

    /**
     * 喜欢句子
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/like_sentences")
    @FormUrlEncoded
    fun likeSentence(
        @Field("album_id") albumId: String,
        @Field("video_id") videoId: String,
        @Field("start_at") startAt: Long,
        @Field("sentence") sentence: String
    ): Call<ApiResponse<Int>>

    /**
     * 喜欢单词
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/like_words")
    @FormUrlEncoded
    fun likeWord(
        @Field("album_id") albumId: String,
        @Field("video_id") videoId: String,
        @Field("start_at") startAt: Long,
        @Field("word") word: String
    ): Call<ApiResponse<Int>>

    /**
     * 批量删除句子收藏
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/batch_unlike_sentences")
    fun batchUnlikeSentences(@Body body: RequestBody): Call<ApiResponse<Int>>

    /**
     * 批量删除单词收藏
     */
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/batch_unlike_words")
    fun batchUnlikeWords(@Body body: RequestBody): Call<ApiResponse<Int>>

    /**
     * 该视频的问题上报
     */
    @Headers("Domain-Name: v1", "Content-Type: application/x-www-form-urlencoded")
    @POST("v1/videos/question/report")
    @FormUrlEncoded
    fun reportVideoQuestion(
        @Field("video_id") videoId: String,
        @Field("album_id") albumId: String,
        @Field("reason") reason: String
    ): Call<ApiResponse<Void?>>

    /**
     * 字幕纠错提交：原句的起止时间和内容，连同字幕 id 和改正后的内容
     */
    @Headers("Domain-Name: v1", "Content-Type: application/x-www-form-urlencoded")
    @POST("v1/subtitles/fix")
    @FormUrlEncoded
    fun submitSubtitleFix(
        @Field("start_time") startTime: Long,
        @Field("end_time") endTime: Long,
        @Field("content") content: String,
        @Field("subtitle_id") subtitleId: Int,
        @Field("fix_content") fixContent: String
    ): Call<ApiResponse<Void?>>

    /**
     * 通过 url 请求原始内容
     */
    @Headers("Domain-Name: new", "Cache-Control:no-store")
    @GET
    fun fetchByUrl(@Url url: String): Call<String>
}
