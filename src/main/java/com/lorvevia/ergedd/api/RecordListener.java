/*
 * Retrofit callback for the RecordResponse envelope, which holds a numeric status and a record.
 * Success needs a non-null response and body, a 2xx HTTP status and a 2xx status field. Any other
 * case reads the error body as an ApiResponse to get a message. Unlike BaseApiListener, it leaves
 * the HTTP cache alone on transport failure, and exceptions thrown by onApiSuccess become a code-0
 * failure.
 */
package com.lorvevia.ergedd.api;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RecordListener<T> implements Callback<RecordResponse<T>> {
    public abstract void onApiSuccess(T data);

    public abstract void onApiFailure(ApiErrorMessage error);

    @Override
    public void onFailure(Call<RecordResponse<T>> call, Throwable t) {
        t.printStackTrace();
        onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
    }

    @Override
    public void onResponse(Call<RecordResponse<T>> call, Response<RecordResponse<T>> response) {
        // The body is checked first. A 2xx reply with a null body therefore falls to the else
        // branch, where Retrofit's errorBody() is null. The resulting exception becomes a code-0
        // failure rather than a null success.
        if (response != null && response.body() != null && response.isSuccessful() && response.body().isSuccess()) {
            // Both branches behave the same, so a null record is still reported as success with
            // null data.
            if (response.body().getData() != null) {
                try {
                    onApiSuccess(response.body().getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
                }
            } else {
                try {
                    onApiSuccess(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
                }
            }
        } else {
            try {
                // A null response also ends up in the catch below, through the exception raised
                // here.
                String errorBodyString = response.errorBody().string();
                ApiResponse apiResponse = GsonHelper.fromJson2(errorBodyString, ApiResponse.class);
                String message = apiResponse == null ? AppContext.getApplication().getResources().getString(R.string.message_network_error) : apiResponse.message;
                onApiFailure(new ApiErrorMessage(response.code(), message));
            } catch (Exception e) {
                // The nested try keeps an exception from the subclass's onApiFailure from escaping
                // the Retrofit callback; it is only logged.
                try {
                    e.printStackTrace();
                    onApiFailure(new ApiErrorMessage(0, AppContext.getApplication().getResources().getString(R.string.message_network_error)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
