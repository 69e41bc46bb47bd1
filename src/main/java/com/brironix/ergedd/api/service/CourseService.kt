/*
 * Declares Retrofit GET calls for course and fun-course content: a course item by id, a course
 * album by id, and the exposed course banner list. Every request carries Cache-Control: no-store,
 * so OkHttp does not store these responses in its cache.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.ChildSongBannerItemModel
import com.lorvevia.ergedd.data.course.CourseAlbum
import com.lorvevia.ergedd.data.course.CourseModelItem
import com.lorvevia.ergedd.data.funlearn.FunLearnAlbum
import com.lorvevia.ergedd.data.funlearn.FunLearnModelItem

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface CourseService {

    /**
     * The id is a non-null String that Retrofit URL-encodes before placing it in the path.
     */
    @GET("v2/vip/course/{id}")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getVipCourse(@Path("id") spellId: String): Call<ApiResponse<CourseModelItem>>

    @GET("v1/vip/fun-course/{id}")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getFunCourse(@Path("id") spellId: String): Call<ApiResponse<FunLearnModelItem>>

    @GET("v1/course/album/{id}")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getCourseAlbum(@Path("id") id: String): Call<ApiResponse<CourseAlbum>>


    @GET("v1/fun-course/album/{id}")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getFunCourseAlbum(@Path("id") id: String): Call<ApiResponse<FunLearnAlbum>>


    @GET("v1/expose/course")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getExposeCourses(): Call<ApiResponse<List<ChildSongBannerItemModel>>>
}
