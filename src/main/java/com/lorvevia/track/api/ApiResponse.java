/*
 * Callback pair for ApiRequest outcomes, either the response body or a code with a message.
 */
package com.lorvevia.track.api;

public interface ApiResponse {

    void onSuccess(String response);

    void onError(int code, String msg);
}
