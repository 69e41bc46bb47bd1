/*
 * OkHttp interceptor that sets the cache policy of each request. Offline requests are forced to
 * the cache. While online, the first request to each URL since the process started, or since
 * cleanRequestUrl last ran, is forced to the network, and later requests keep their own cache
 * control. The static requestUrl list holds this history for every instance, and cleanRequestUrl
 * empties it so each URL goes to the network once more. If proceeding throws, one cache-only retry
 * is made; a 504 from it means OkHttp had no usable cached response, so the first exception is
 * rethrown.
 */
package com.lorvevia.ergedd.api.interceptor;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.NetworkUtils2;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.DiskLruCache;

/**
 * <p>
 * 网络缓存
 * </p>
 */
public class CacheInterceptor implements Interceptor {

    private static final String TAG = "CacheInterceptor";
    private static List<String> requestUrl = Collections.synchronizedList(new ArrayList<String>());
    private DiskLruCache lruCache = null;

    public CacheInterceptor() {
        try {
            Cache cache = FileUtils.getCache();
            Field cacheField = Cache.class.getDeclaredField("cache");
            cacheField.setAccessible(true);
            lruCache = (DiskLruCache) cacheField.get(cache);
        } catch (Exception e) {
        }
    }

    public static void cleanRequestUrl() {
        requestUrl.clear();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 没网络时强制读缓存，有网络时每个地址的首次请求强制走网络
        try {
            if (!NetworkUtils2.isNetworkAvailable(AppContext.getApplication())) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
                LogUtil.logError(TAG, "no network");
            } else {
                String url = request.url().toString();
                // The check and the add run under the list's own lock, so two concurrent first
                // requests to one URL cannot both be forced to the network.
                synchronized (requestUrl) {
                    if (!requestUrl.contains(url)) {
                        request = request.newBuilder()
                                .cacheControl(CacheControl.FORCE_NETWORK)
                                .build();
                        requestUrl.add(url);
                    }
                }
            }
        } catch (Exception e) {
        }
        try {
            return chain.proceed(request);
        } catch (Exception e) {
            Response response = chain.proceed(request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build());
            if (response.code() == 504) {
                throw e;
            } else {
                return response;
            }
        }
    }
}
