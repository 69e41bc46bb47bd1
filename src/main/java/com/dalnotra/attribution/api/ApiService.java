/*
 * Declares the Retrofit endpoints under the /api/ base: three form-encoded POSTs, each sent with
 * Cache-Control: no-store and returning an AttributionApiResponse envelope that ApiBaseListener
 * unwraps. The field names are the exact form keys the server receives, so renaming them changes
 * what is sent on the wire.
 */
package com.dalnotra.attribution.api;

import com.dalnotra.attribution.model.AttributionApiResponse;
import com.dalnotra.attribution.model.AttributionModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * 发送起点渠道归因请求
     */
    @FormUrlEncoded
    @Headers("Cache-Control:no-store")
    @POST("v1/attributes")
    Call<AttributionApiResponse<AttributionModel>> attributeChannels(@Field("boot_way") String boot_way);

    /**
     * 埋点上传
     */
    @FormUrlEncoded
    @Headers("Cache-Control:no-store")
    @POST("v1/event_callback")
    Call<AttributionApiResponse<AttributionModel>> event(@Field("event") String event);

    /**
     * 华为商店上传
     */
    @FormUrlEncoded
    @Headers("Cache-Control:no-store")
    @POST("v1/store/data")
    Call<AttributionApiResponse<Object>> huaweiAttribute(@Header("deviceKey") String deviceKey, @Field("oaid") String oaid,
                                                         @Field("imei") String imei, @Field("click_at") String click_at,
                                                         @Field("download_at") String download_at, @Field("installed_at") String installed_at,
                                                         @Field("data") String data);

}
