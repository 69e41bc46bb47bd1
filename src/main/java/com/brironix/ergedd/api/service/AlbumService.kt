/*
 * Declares the Retrofit calls for album content: home icons, tabs, category and tag album pages,
 * album detail, intro and videos, like status, study statistics and play history. Each method only
 * builds a request, and nothing is sent until execute() or enqueue() runs on the returned Call. A
 * Call runs once, so clone() it to retry. Retrofit leaves null query and form values out of the
 * request.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Album
import com.lorvevia.ergedd.data.AlbumIntro
import com.lorvevia.ergedd.data.Category
import com.lorvevia.ergedd.data.CategoryTabBean
import com.lorvevia.ergedd.data.CollectionStatusData
import com.lorvevia.ergedd.data.HistoryAlbum
import com.lorvevia.ergedd.data.StudyDurationDataBean
import com.lorvevia.ergedd.data.StudyPlan
import com.lorvevia.ergedd.data.Video

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 专辑相关服务
 */
interface AlbumService {

    @GET("v2/home_icons")
    @Headers("Domain-Name: v2")
    fun getHomeIcons(@Query("tab_id") tabId: Int, @Query("level") level: String): Call<ApiResponse<List<Category>>>

    /**
     * The data list is declared nullable, so a successful ApiResponse may still carry null data
     * that callers must check.
     */
    @GET("v3/categories_with_albums")
    @Headers("Domain-Name: v3")
    fun getCategoriesWithAlbums(@Query("code") code: String, @Query("tab_id") tabId: Int): Call<ApiResponse<List<StudyPlan>?>>

    /**
     * Same endpoint as getCategoryAlbumPage, but this one also sends tab_id. Every argument is
     * non-null, so every query parameter is always present.
     */
    @GET("v2/categories/{id}/albums")
    @Headers("Domain-Name: new")
    fun getCategoryAlbums(@Path("id") id: Int, @Query("page") page: Int, @Query("limit") limit: Int,
                          @Query("copyright") copyright: Int, @Query("code") code: String, @Query("api") api: String,
                          @Query("tab_id") tabId: Int): Call<ApiResponse<List<Album>>>

    @GET("v1/albums/{id}")
    @Headers("Domain-Name: v1")
    fun getAlbum(@Path("id") id: Int): Call<ApiResponse<Album>>

    @GET("v4/tabs")
    @Headers("Domain-Name: v4")
    fun getAlbumTabs(@Query("code") code: String): Call<ApiResponse<List<CategoryTabBean>>>

    @GET("v2/categories/{id}")
    @Headers("Domain-Name: new")
    fun getAlbumIntro(@Path("id") id: Int): Call<ApiResponse<AlbumIntro>>

    @GET("v4/like_albums/{id}")
    @Headers("Domain-Name: new")
    fun getAlbumLikeStatus(@Path("id") id: String?): Call<ApiResponse<CollectionStatusData>>

    /**
     * album_id and is_like go out as a form-encoded body, with the Int written as decimal text.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @PUT("v4/like_albums")
    fun updateAlbumLike(@Field("album_id") id: String, @Field("is_like") isLike: Int): Call<ApiResponse<CollectionStatusData>>

    /**
     * keys is one form field, so any set of album keys must already be combined into this single
     * string. The Void data means only the envelope comes back.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v4", "Content-Type: application/x-www-form-urlencoded")
    @POST("v4/batch_unlike_albums")
    fun batchUnlikeAlbums(@Field("keys") keys: String): Call<ApiResponse<Void>>

    /**
     * This request Cache-Control lets a configured OkHttp cache answer with a stored response up
     * to 28800 s (8 hours) old.
     */
    @GET("v1/albums/{aId}/videos")
    @Headers("Domain-Name: new", "Cache-Control: public, max-age=28800")
    fun getAlbumVideos(@Path("aId") albumId: Int): Call<ApiResponse<List<Video>>>

    /**
     * Passing null for type or date leaves that parameter out rather than sending it empty.
     */
    @GET("v1/study_stat")
    @Headers("Domain-Name: v1")
    fun getStudyStats(@Query("type") type: String?, @Query("date") date: String?): Call<ApiResponse<List<StudyDurationDataBean>>>
    //历史播放列表接口
    @GET("v1/video_play_logs")
    @Headers("Domain-Name: new")
    fun getHistoryAlbumsByKeys(
            @Query("page") page: Int?,
            @Query("limit") limit: Int?,
            @Query("query_album_keys") queryAlbumKeys: String?
    ): Call<ApiResponse<List<HistoryAlbum>>>
     //历史播放列表接口
    @GET("v1/video_play_logs")
    @Headers("Domain-Name: v1")
    fun getHistoryAlbums(
            @Query("page") page: Int?,
            @Query("limit") limit: Int?
    ): Call<ApiResponse<List<HistoryAlbum>>>


    @GET("v4/like_albums")
    @Headers("Domain-Name: new")
    fun getLikedAlbums(
            @Query("page") page: Int?,
            @Query("limit") limit: Int?
    ): Call<ApiResponse<List<Album>>>

    @GET("v2/tags/{id}/albums")
    @Headers("Domain-Name: new")
    fun getTagAlbums(@Path("id") id: Int, @Query("page") page: Int, @Query("limit") limit: Int,
                     @Query("copyright") copyright: Int, @Query("code") code: String): Call<ApiResponse<List<Album>>>


    /**
     * Identical to getCategoryAlbums except that no tab_id is sent.
     */
    @GET("v2/categories/{id}/albums")
    @Headers("Domain-Name: new")
    fun getCategoryAlbumPage(@Path("id") id: Int, @Query("page") page: Int, @Query("limit") limit: Int,
                             @Query("copyright") copyright: Int, @Query("code") code: String, @Query("api") api: String): Call<ApiResponse<List<Album>>>

    /**
     * Takes api in place of tab_id, and its data is nullable just like getCategoriesWithAlbums.
     */
    @GET("v2/categories_with_albums")
    @Headers("Domain-Name: v2")
    fun getCategoriesWithAlbumsV2(@Query("code") code: String, @Query("api") api: String): Call<ApiResponse<List<StudyPlan>?>>


}
