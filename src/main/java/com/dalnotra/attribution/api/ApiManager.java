/*
 * Builds one Retrofit client on first use and exposes three asynchronous POST calls, for channel
 * attribution, event callback and store data upload, each enqueued with an ApiBaseListener as its
 * callback. Every request passes through HeaderInterceptor, which adds device and app headers from
 * the context and config given at construction. The base URL comes from a system property with a
 * fixed fallback.
 */
package com.dalnotra.attribution.api;

import android.content.Context;

import com.dalnotra.attribution.AttributionConfig;
import com.dalnotra.attribution.model.AttributionModel;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiManager {
    protected Retrofit retrofit;
    private Context context;
    private AttributionConfig attributionConfig;

    public ApiManager(Context context, AttributionConfig attributionConfig) {
        this.context = context;
        this.attributionConfig = attributionConfig;
    }

    private <T> T createService(Class<T> serviceClass) {
        // The client is built once, so the interceptor, config and base URL in force at the first
        // request are reused for all later calls.
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new HeaderInterceptor(context, attributionConfig))
                    .retryOnConnectionFailure(true)
                    .build();
            // The ergedd.server system property overrides the host, and "/api/" is appended so
            // service paths such as v1/attributes resolve under it. Scalars is registered before
            // Gson, so String and primitive bodies are converted by it, while other types fall
            // through to Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("ergedd.server", "https://attribute-api.example") + "/api/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create()) // 指明数据的形式
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }
        // Only the Retrofit instance is cached; create builds a new service proxy on each call.
        return retrofit.create(serviceClass);
    }

    private ApiService getApiService() {
        return createService(ApiService.class);
    }

    public void attrbutionChannel(ApiBaseListener<AttributionModel> listener, String boot_way) {
        getApiService().attributeChannels(boot_way).enqueue(listener);
    }

    public void attributeHuawei(String deviceKey, String imei, String oaid, String click_at,
                                String download_at, String installed_at, String data,
                                ApiBaseListener<Object> listener) {
        // This method takes imei before oaid but passes oaid first, matching the parameter order
        // of ApiService.huaweiAttribute. deviceKey is sent as a header, and the other values as
        // form fields.
        getApiService().huaweiAttribute(deviceKey, oaid, imei, click_at, download_at, installed_at, data).enqueue(listener);
    }


    public void event(String event, ApiBaseListener<AttributionModel> listener) {
        getApiService().event(event).enqueue(listener);
    }
}
