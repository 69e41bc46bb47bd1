/*
 * Declares Retrofit calls for study units: listing units by level, loading a unit's lessons,
 * reading word-card scores, and reporting card scores and lesson completion. Most query values are
 * nullable and drop out of the URL when null. The completion report sends each non-null flag as
 * true or false text and leaves null flags out.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.ChildDataBean
import com.lorvevia.ergedd.data.CourseDetailBean
import com.lorvevia.ergedd.data.LessionWordCardDataBean

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 *
 *学习单元课程相关接口
 */
interface StudyService {

    /**
     * The level query comes from the parameter named code and is always sent, while page and limit
     * drop out when null.
     */
    @GET("v1/study_units")
    @Headers("Domain-Name: new")
    fun getStudyUnits(@Query("page") page: Int?, @Query("limit") limit: Int?, @Query("level") code: String):
            Call<ApiResponse<List<ChildDataBean>>>


    @GET("v1/study_unit_lessons/{id}")
    @Headers("Domain-Name: new")
    fun getStudyUnitLessons(@Path("id") id: Int?):
            Call<ApiResponse<CourseDetailBean>>


    /**
     * 获取课程词卡
     */
    @GET("v1/study_unit_score")
    @Headers("Domain-Name: new")
    fun getStudyUnitScores(@Query("lesson_id") lessonId: Int?, @Query("type") type: Int?):
            Call<ApiResponse<List<LessionWordCardDataBean>>>


    /**
     * 词卡作答上报
     */
    @FormUrlEncoded
    @Headers("Domain-Name: new")
    @POST("v1/study_unit_score")
    fun submitStudyUnitScore(
            @Field("lesson_id") lessonId: Int,
            @Field("card_id") cardId: Int,
            @Field("score") score: Float,
            @Field("type") type: Int
    ): Call<ApiResponse<Void>>


    /**
     * 课程完成上报
     */
    @FormUrlEncoded
    @Headers("Domain-Name: new")
    @POST("v1/finish_study_unit_lessons")
    fun finishStudyUnitLesson(
            @Field("lesson_id") lessonId: Int,
            @Field("finish_video") finishVideo: Boolean?,
            @Field("finish_read") finishRead: Boolean?,
            @Field("finish_ai") finishAi: Boolean?,
            @Field("finish_book") finishBook: Boolean?


    ): Call<ApiResponse<Void>>
}
