/*
 * Declares one Retrofit call for an album's audio list, whose request Cache-Control lets a
 * configured OkHttp cache reuse a response up to 8 hours old.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.Audio

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface AudioService2 {

    @GET("v1/albums/{id}/audio")
    @Headers("Domain-Name: v1", "Cache-Control: public, max-age=28800")
    fun getAlbumAudio(@Path("id") id: Int): Call<ApiResponse<List<Audio>>>
}
