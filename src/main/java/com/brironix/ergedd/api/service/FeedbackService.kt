/*
 * Declares Retrofit calls to page through feedback, upload images as multipart parts and post a
 * feedback body.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.FeedbackItemModel

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

interface FeedbackService {

    @GET("v1/feedback")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getFeedbackList(@Query("page") page: Int?, @Query("limit") limit: Int?): Call<ApiResponse<List<FeedbackItemModel>>>

    @Multipart
    @Headers("Domain-Name: v1")
    @POST("v1/upload/images")
    fun uploadImages(@PartMap partMap: Map<String, @JvmSuppressWildcards RequestBody>): Call<ApiResponse<List<String>>>

    /**
     * The String body passes through the Retrofit instance's request converter, so its exact wire
     * form depends on that converter.
     */
    @Headers("Domain-Name: v1")
    @POST("v1/feedback")
    fun submitFeedback(@Body params:String): Call<ApiResponse<Void>>
}
