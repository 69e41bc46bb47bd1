/*
 * Builds and caches a single Retrofit instance for the original API host and turns service
 * interfaces into proxies from it. getRetrofit assembles an OkHttp client on first use. Its first
 * interceptor stamps device, app and auth headers on each request, and cache, token and shared
 * interceptors follow. Retrofit is then pointed at the base URL with RxJava2 call adapting and
 * scalar-then-Gson body conversion. createService is the entry point Api uses, and the retrofit
 * field is only written inside the synchronized getRetrofit.
 */
package com.brironix.ergedd.api

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.lorvevia.ergedd.AppContext
import com.lorvevia.ergedd.api.converter.EGGsonConverterFactory
import com.lorvevia.ergedd.api.interceptor.CacheInterceptor
import com.lorvevia.ergedd.api.interceptor.TokenInterceptor
import com.lorvevia.ergedd.helper.UserTokenStore
import com.lorvevia.ergedd.util.ChannelUtils
import com.lorvevia.ergedd.util.DeviceUtils
import com.lorvevia.ergedd.util.FileUtils
import java.net.UnknownHostException
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {

    /**
     * Volatile so a Retrofit built under the lock is visible to other threads; null means it has
     * not been built yet.
     */
    @Volatile
    private var retrofit: Retrofit? = null

    @JvmStatic
    fun <T : Any> createService(service: Class<T>): T {
        // getRetrofit assigns the field before returning, so the !! is not expected to fire; each
        // call creates a new proxy over the one shared Retrofit.
        return getRetrofit()?.create(service)!!
    }

    /**
     * Synchronized on the object, so threads racing on first use cannot build two clients; every
     * call takes the lock, even after construction.
     */
    @Synchronized
    fun getRetrofit(): Retrofit? {
        if (retrofit == null) {
            val cache = FileUtils.createHttpCache()
            AppContext.getApplication()
            // Interceptors run in the order added: headers first, then CacheInterceptor,
            // TokenInterceptor and the shared holder interceptor, so the later ones already see
            // the added headers. Both timeouts are 30 seconds, and OkHttp may silently retry after
            // a connection failure.
            val client = OkHttpClient.Builder()
                .addInterceptor(createInterceptor())
                .cache(cache)
                .addInterceptor(CacheInterceptor())
                .addInterceptor(TokenInterceptor())
                .addInterceptor(ApiInterceptorHolder.interceptor)
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build()
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("ergedd.server", "https://api.service.example") + "/api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(EGGsonConverterFactory.create())
                .client(client)
                .build()
        }
        return retrofit
    }

    /**
     * Returns a new interceptor on each call. The token and header values are read per request, so
     * a login or logout takes effect without rebuilding the client.
     */
    @Synchronized
    fun createInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            // addHeader appends rather than replaces, so a header the request already carries
            // would be sent twice.
            val requestBuilder = request.newBuilder()
                .addHeader("Device-Key", DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()))
                .addHeader("App-Version", getHulaVersion())
                .addHeader("channel", ChannelUtils.getChannel())
                .addHeader("OS-Name", Build.BRAND)
                .addHeader("OS-Version", Build.VERSION.SDK_INT.toString())
                .addHeader("Device-Model", Build.MODEL)
                .addHeader("App-Id", "YOUR_APP_ID")
            val token = UserTokenStore.getUserToken()
            // Authorization is added only when a non-empty token is stored, and the raw token is
            // sent with no scheme prefix.
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("Authorization", token!!)
            }
            val requestHeaders = requestBuilder.build()

            var originResponse: Response? = null
            // Host-lookup style errors are rethrown as UnknownHostException. Any other exception
            // is logged and rethrown.
            try {
                originResponse = chain.proceed(requestHeaders)
            } catch (e: SecurityException) {
                throw UnknownHostException("Unable to resolve host")
            } catch (e: NoSuchElementException) {
                throw UnknownHostException("Unable to resolve host")
            } catch (e: Exception) {
                Log.e("Api", e.toString())
                throw e
            }
            originResponse ?: chain.proceed(request)
        }
    }

    /**
     * Strips a build-type suffix: "1.51.0.release" becomes "1.51.0", and a ".debug" suffix would
     * be removed the same way.
     */
    fun getHulaVersion() = "1.51.0.release".replace(".debug", "").replace(".release", "")
}
