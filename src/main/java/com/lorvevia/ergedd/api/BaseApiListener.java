/*
 * Turns each Retrofit reply carrying an ApiResponse envelope into exactly one outcome path:
 * onApiSuccess with the unwrapped data, or onApiFailure with an ApiErrorMessage. The success path
 * needs both a 2xx HTTP status and the envelope's own isSuccess flag. Every other case falls back
 * to the localized network-error text when no usable server message exists: a false flag, a
 * non-2xx status, a null response, an unreadable error body, or any exception. Transport failures
 * also evict the request URL's entry from the shared HTTP disk cache.
 */
package com.lorvevia.ergedd.api;

import android.text.TextUtils;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.GsonHelper;

import java.lang.reflect.Field;

import okhttp3.Cache;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.DiskLruCache;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseApiListener<T> implements Callback<ApiResponse<T>> {

    public abstract void onApiSuccess(T data);

    public abstract void onApiFailure(ApiErrorMessage error);

    /**
     * Optional hook that is called only on the isSuccess path, right after onApiSuccess, so
     * subclasses can read envelope fields besides data; it is skipped when the body is null.
     */
    public void onApiSuccessAllData(ApiResponse<T> apiResponse) {
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        t.printStackTrace();
        // Code 0 marks a failure that has no HTTP status behind it.
        onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
        // Removes the disk-cache entry for this request's URL from the API clients' HTTP cache. It
        // reaches OkHttp's private field cache by reflection, so any failure there is only logged.
        try {
            Cache cache = FileUtils.getCache();
            Field cacheField = Cache.class.getDeclaredField("cache");
            cacheField.setAccessible(true);
            DiskLruCache lruCache = (DiskLruCache) cacheField.get(cache);
            lruCache.remove(Cache.key(call.request().url()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        try {
            if (response != null && response.isSuccessful()) {
                // A successful HTTP status with no body, for example a 204, still counts as
                // success with null data, and onApiSuccessAllData is not called.
                if (response.body() == null) {
                    onApiSuccess(null);
                    return;
                }
                if (response.body().isSuccess()) {
                    onApiSuccess(response.body().getData());
                    onApiSuccessAllData(response.body());
                } else {
                    String message = response.body().message;
                    // The envelope's code is passed through; a null or empty server message is
                    // replaced by the network-error string.
                    onApiFailure(new ApiErrorMessage(response.body().code, TextUtils.isEmpty(message) ? AppContext.getApplication().getResources().getString(R.string.message_network_error) : message));
                }
            } else {
                // 请求返回异常
                if (response == null) {
                    onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
                    return;
                }
                ResponseBody responseBody = response.errorBody();
                if (responseBody == null) {
                    onApiFailure(new ApiErrorMessage(response.code(), AppContext.getApplication().getResources().getString(R.string.message_network_error)));
                    return;
                }
                // The error body is parsed as a raw ApiResponse only to pull out its message; the
                // reported code is the HTTP status, not the envelope code.
                String errorBodyString = responseBody.string();
                ApiResponse apiResponse = GsonHelper.fromJson2(errorBodyString, ApiResponse.class);
                String message = apiResponse == null ? AppContext.getApplication().getResources().getString(R.string.message_network_error) : apiResponse.message;
                onApiFailure(new ApiErrorMessage(response.code(), message));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
        }
    }

}
