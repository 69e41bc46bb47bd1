/*
 * Performs one HTTP GET as a Runnable meant for an executor, with 10-second connect and read
 * timeouts. The body is read on the executing thread. When a callback is set, success and most
 * errors are posted to the main thread through a shared Handler. The connection is always
 * disconnected in the finally block.
 */
package com.lorvevia.track.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class ApiRequest implements Runnable {

    private String url;

    private ApiResponse response;

    private boolean logEnable;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    public ApiRequest(String url) {
        this.url = url;
    }

    public ApiResponse getResponse() {
        return response;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void run() {

        HttpURLConnection con = null;
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(1000 * 10);
            con.setReadTimeout(1000 * 10);
            con.setRequestProperty("User-Agent", "track_sdk_android");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setUseCaches(false);
            con.connect();

            if (logEnable) Log.i(ApiManager.LOG_TAG, "getResponseCode:" + con.getResponseCode());

            // Unlike the other error paths, this one calls onError directly on the executing
            // thread instead of posting it to the main thread.
            if (con.getResponseCode() != 200) {
                if (response != null) response.onError(con.getResponseCode(), con.getResponseMessage());
                return;
            }

            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            try {
                // Lines are joined without separators, so newlines in the body are lost.
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                in.close();
            }

            String result = sb.toString();

            // Without a callback, the body is read and then discarded.
            if (this.response == null) return;

            // A 200 response with an empty body is reported as error -1 rather than as success.
            if (TextUtils.isEmpty(result)) {
                mHandler.post(() -> response.onError(-1, "response is empty"));
                return;
            }

            mHandler.post(() -> response.onSuccess(result));

        } catch (MalformedURLException e) {
            if (response != null) mHandler.post(() -> response.onError(-1, e.toString()));
        } catch (ProtocolException e) {
            if (response != null) mHandler.post(() -> response.onError(-1, e.toString()));
        } catch (IOException e) {
            if (response != null) mHandler.post(() -> response.onError(-1, e.toString()));
        } finally {
            if (con != null) con.disconnect();
        }
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setResponse(ApiResponse response) {
        this.response = response;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ApiRequest(String url, ApiResponse response) {
        this.url = url;
        this.response = response;
    }
}
