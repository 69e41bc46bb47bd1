/*
 * Declares Retrofit calls for the chat feature: avatar lists and detail, RTC token creation,
 * joining, interrupting and leaving rooms, chat records, the remain endpoint, API keys, grammar
 * analysis and AI scene pages. Most methods are declared to return a nullable Call, so Kotlin
 * callers must null-check the result. The room methods send room_id and user_id as form fields,
 * and a null argument is simply left out of the body.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.ChatScoreBean
import com.lorvevia.ergedd.data.chat.ChatCartoonsModel
import com.lorvevia.ergedd.data.chat.ChatLanguageModel
import com.lorvevia.ergedd.data.chat.ChatRemainModel
import com.lorvevia.ergedd.data.chat.ChatRtcTokenResponse
import com.lorvevia.ergedd.data.chat.ChatSenceModel
import com.lorvevia.ergedd.data.chat.ChatSignModel
import com.lorvevia.ergedd.data.chat.ChatVoiceResModel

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

 /**
  * leaveRtcRoom, joinRtcRoom, interruptAvatar, createRtcTokens, postChatRecord, getChatRemain and
  * getAiScreens carry no Domain-Name header. analyseGrammar puts text in the query and sends the
  * caller's RequestBody, with that body's own media type, as the payload.
  */
 interface ChatService {
     /**
      * Returns a list of ChatLanguageModel, while a single avatar fetched by id comes back as
      * ChatCartoonsModel from getChatAvatarById.
      */
     @GET("v1/chat/avatars")
     @Headers("Domain-Name: v1", "Content-Type: application/json")
     fun getChatAvatars(): Call<ApiResponse<List<ChatLanguageModel>>>?


     @FormUrlEncoded
     @POST("v1/chat/rtc/avatars/leave_room")
    fun leaveRtcRoom(@Field(value = "room_id") roomID: String?, @Field(value = "user_id") userID: String?): Call<ApiResponse<ChatVoiceResModel>>?

     @FormUrlEncoded
     @POST("v1/chat/rtc/avatars/join_room")
     fun joinRtcRoom(@Field(value = "room_id") roomID: String?, @Field(value = "user_id") userID: String?,@Field(value = "avatar_id") cartoonId: String?): Call<ApiResponse<ChatVoiceResModel>>?


     @GET("v1/chat/avatars/{id}")
     @Headers("Domain-Name: v1", "Content-Type: application/x-www-form-urlencoded")
      fun getChatAvatarById(@Path("id") id: String?): Call<ApiResponse<ChatCartoonsModel>>?

     @FormUrlEncoded
     @POST("v1/chat/rtc/avatars/interrupt")
    fun interruptAvatar( @Field(value = "room_id") roomID: String?,  @Field(value = "user_id") userID: String?): Call<ApiResponse<ChatVoiceResModel>>?

     @FormUrlEncoded
     @POST("v1/chat/rtc/tokens")
     fun createRtcTokens(@Field(value = "avatar_id") cartoon_id: String?): Call<ApiResponse<ChatRtcTokenResponse>>?


     @FormUrlEncoded
     @POST("v1/chat/{cartoon_id}/record")
     fun postChatRecord(@Path(value = "cartoon_id") cartoon_Id: String?, @Field(value = "room_id") roomID: String?, @Field(value = "seq_id") seqId: String?, @Field(value = "text") text: String?, @Field(value = "type") type: String?, @Field(value = "AIGC") aigc: String?): Call<ApiResponse<Any>>?

     @GET("v1/chat/remain")
     fun getChatRemain(): Call<ApiResponse<ChatRemainModel>>?

     @POST("v1/chat/api_keys")
     @Headers("Domain-Name: v1", "Content-Type: application/x-www-form-urlencoded")
     fun createApiKeys(): Call<ApiResponse<ChatSignModel>>?

     @Headers("Domain-Name: v1")
     @POST("v1/chat/grammar/analyse")
     fun analyseGrammar(@Query("text") text: String, @Body requestBody: RequestBody): Call<ApiResponse<ChatScoreBean>>


     /**
      * page and limit are non-null Ints, so both are always sent in the query.
      */
     @GET("v1/chat/ai_screens")
    fun getAiScreens(@Query("page") page: Int, @Query("limit") limit: Int): Call<ApiResponse<List<ChatSenceModel>>>

}
