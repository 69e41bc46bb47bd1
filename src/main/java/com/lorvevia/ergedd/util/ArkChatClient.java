/*
 * Streams a chat completion over HTTP. streamChat posts the JSON-serialized messages with a bearer
 * key on a background thread and reads the server-sent-event body line by line. Each delta content
 * token, and then completion or an error, goes to a StreamCallback on the main thread. The shared
 * streaming flag allows one stream at a time; it is set on the worker thread and cleared only in
 * the main-thread callbacks after [DONE] or a failure. One OkHttpClient with 60-second connect,
 * read and write timeouts is built when the lazily created singleton is constructed.
 */
package com.lorvevia.ergedd.util;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ArkChatClient {

    /**
     * Static, but assigned in the constructor, so it is null until getInstance has run once.
     */
    public static OkHttpClient httpClient;
    public static ArkChatClient instance;
    public static final HashMap pendingRequests = new HashMap();
    /**
     * Guards against concurrent streams; read on both the calling thread and the worker thread.
     */
    public boolean streaming;

    public interface StreamCallback {
        void onToken(String token);
        void onError();
        void onComplete();
    }

    public ArkChatClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .writeTimeout(60000, TimeUnit.MILLISECONDS)
                .build();
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Synchronized lazy creation, so only one instance and one client are built.
     */
    public static ArkChatClient getInstance() {
        synchronized (ArkChatClient.class) {
            return instance == null ? (instance = new ArkChatClient()) : instance;
        }
    }

    public void streamChat(final Object messages, final String apiKey, final StreamCallback callback) {
        // A call made while a stream is running returns at once without invoking the callback.
        if (this.streaming) return;

        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                // Rechecked on the worker thread, since another call may have started a stream
                // between the first check and this task running.
                if (streaming) return;
                streaming = true;

                Request.Builder builder = new Request.Builder();
                // The endpoint base can be overridden through the ergedd.server system property;
                // the chat-completions path is appended to it.
                builder.url(HttpUrl.get(System.getProperty("ergedd.server", "https://ark.cn-beijing.volces.com") + "/api/v3/chat/completions"));
                builder.addHeader("authorization", "Bearer " + apiKey);
                // The body is the messages serialized through GsonHelper.toJson2, sent as UTF-8
                // JSON.
                builder.post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), GsonHelper.toJson2(messages)));

                try {
                    // execute blocks this worker thread; any failure to connect or send falls to
                    // the outer catch.
                    final Response response = getHttpClient().newCall(builder.build()).execute();
                    if (response.body() != null) {
                        try {
                            while (true) {
                                // Reads one event line at a time; blank separator lines and lines
                                // without the data prefix fall through the checks below and are
                                // skipped.
                                final String line = response.body().source().readUtf8Line();
                                // A body that ends without [DONE] (an error answer) is a failed stream.
                                if (line == null) throw new java.io.EOFException("stream ended without [DONE]");
                                // [DONE] ends the stream successfully: completion is posted and
                                // the worker returns, with the finally block closing the response.
                                if (line.equals("data: [DONE]")) {
                                    ThreadUtils2.postToMainThread(new Runnable() {
                                        public void run() {
                                            if (callback != null) {
                                                callback.onComplete();
                                            }
                                            streaming = false;
                                        }
                                    });
                                    return;
                                }
                                if (line.startsWith("data: ")) {
                                    // Strips the six-character "data: " prefix; malformed JSON
                                    // throws and ends the stream through the error path.
                                    JSONObject json = new JSONObject(line.substring(6));
                                    // Only chunks whose first choice has a delta with content emit
                                    // a token, so a delta holding only a role produces nothing.
                                    // getJSONArray and getJSONObject throw rather than return null
                                    // when a key is missing, so a chunk without choices or delta
                                    // also ends the stream as an error.
                                    if (json.getJSONArray("choices") != null && json.getJSONArray("choices").length() > 0
                                            && json.getJSONArray("choices").getJSONObject(0) != null
                                            && json.getJSONArray("choices").getJSONObject(0).getJSONObject("delta") != null
                                            && json.getJSONArray("choices").getJSONObject(0).getJSONObject("delta").has("content")) {
                                        final String content = json.getJSONArray("choices").getJSONObject(0)
                                                .getJSONObject("delta").getString("content");
                                        ThreadUtils2.postToMainThread(new Runnable() {
                                            public void run() {
                                                if (callback != null) {
                                                    callback.onToken(content);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // On any read or parse failure the callback gets onError followed by
                            // onComplete, so callers can treat onComplete as the end in every
                            // case.
                            ThreadUtils2.postToMainThread(new Runnable() {
                                public void run() {
                                    if (callback != null) {
                                        callback.onError();
                                        callback.onComplete();
                                    }
                                    streaming = false;
                                }
                            });
                        } finally {
                            // Closes the response on success and failure alike, releasing the
                            // connection.
                            response.close();
                        }
                    }
                } catch (Exception e) {
                    ThreadUtils2.postToMainThread(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onError();
                                callback.onComplete();
                            }
                            streaming = false;
                        }
                    });
                }
            }
        });
    }
}
