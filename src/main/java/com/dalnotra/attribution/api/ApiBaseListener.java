/*
 * Turns Retrofit callbacks for AttributionApiResponse envelopes into two outcomes: success with
 * the unwrapped data, or failure with a message string. Subclasses implement onApiSuccess and
 * onApiFailure, and an instance is passed straight to Call.enqueue.
 */
package com.dalnotra.attribution.api;

import android.text.TextUtils;

import com.dalnotra.attribution.constant.ErrorConstant;
import com.dalnotra.attribution.model.AttributionApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiBaseListener<T> implements Callback<AttributionApiResponse<T>> {
    @Override
    public void onFailure(Call<AttributionApiResponse<T>> call, Throwable t) {
        // The Throwable is dropped, so callers see only the generic server-error message for any
        // transport or conversion failure.
        onApiFailure(ErrorConstant.ErrorMessage.SERVE_ERROR);
    }

    @Override
    public void onResponse(Call<AttributionApiResponse<T>> call, Response<AttributionApiResponse<T>> response) {
        // This default message is kept when the body is missing or the server's msg is empty.
        String msg = ErrorConstant.ErrorMessage.SERVE_ERROR;
        if (response != null && response.body() != null) {
            // Only a body code of exactly 200 counts as success. Retrofit gives a null body for
            // non-2xx HTTP responses, so those take the outer else branch.
            if (response.body().getCode() == 200) {
                onApiSuccess(response.body().getData());
            } else {
                if (!TextUtils.isEmpty(response.body().getMsg())) {
                    msg = response.body().getMsg();
                }
                onApiFailure(msg);
            }
        } else {
            onApiFailure(msg);
        }
    }

    public abstract void onApiFailure(String msg);

    public abstract void onApiSuccess(T data);
}
