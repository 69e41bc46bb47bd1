/*
 * Declares Retrofit calls to create an order and to read an order's status, both sent with
 * Cache-Control: no-store.
 */
package com.brironix.ergedd.api.service

import com.lorvevia.ergedd.api.ApiResponse
import com.lorvevia.ergedd.data.OrderStatus
import com.lorvevia.ergedd.data.pay.OrderInfoNewBean

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 订单相关服务
 */
interface OrderService {

    @GET("v1/orders/{order_id}/status")
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    fun getOrderStatus(@Path("order_id") id: String): Call<ApiResponse<OrderStatus>>

    /**
     * goods_id, pay_type and album_id are all non-null Strings, so each is always present in the
     * form body.
     */
    @FormUrlEncoded
    @Headers("Domain-Name: v1", "Cache-Control:no-store")
    @POST("v1/orders")
    fun createOrder(@Field("goods_id") productId: String, @Field("pay_type") payType: String, @Field("album_id") albumId: String): Call<ApiResponse<OrderInfoNewBean>>
}
