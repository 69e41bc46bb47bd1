/*
 * Declares one Retrofit call that fetches game detail from a caller-supplied @Url, parses it as
 * ApiResponse<GameDetailModel> and keeps it out of OkHttp's cache.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.game.GameDetailModel

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Url

interface GameService {


    @GET
    @Headers("Domain-Name: v3", "Cache-Control:no-store")
    fun getGameDetail(@Url url: String): Call<ApiResponse<GameDetailModel>>

}
