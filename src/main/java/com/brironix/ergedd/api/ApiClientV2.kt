/*
 * Second Retrofit client, built in the same lazy, lock-guarded way as ApiClient but aimed at the
 * v2 host and serving most of Api's services. getRetrofit builds one OkHttp client with a header
 * interceptor, cache, token and shared interceptors, then wraps it in Retrofit with RxJava2
 * adapting and scalar-then-Gson conversion. createService, create and getService all return a
 * proxy from that single instance. The header interceptor here sends fixed app version values plus
 * a Hula-Version header that ApiClient does not send.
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

object ApiClientV2 {

    /**
     * Written only inside the synchronized getRetrofit; volatile makes the built instance visible
     * to threads reading it afterwards.
     */
    @Volatile
    private var retrofit: Retrofit? = null

    @JvmStatic
    fun <T : Any> createService(service: Class<T>): T {
        // The field is always set before getRetrofit returns, so the !! is not expected to throw;
        // each call makes a fresh proxy over the shared Retrofit.
        return getRetrofit()?.create(service)!!
    }

    /**
     * Alias of createService, kept so callers using either name reach the same client.
     */
    @JvmStatic
    fun <T : Any> create(service: Class<T>): T = createService(service)

    @JvmStatic
    fun <T : Any> getService(service: Class<T>): T = createService(service)

    /**
     * Object-level lock: the first caller builds the client while others wait, and every later
     * call still takes the lock only to return the cached value.
     */
    @Synchronized
    fun getRetrofit(): Retrofit? {
        if (retrofit == null) {
            val cache = FileUtils.createHttpCache()
            AppContext.getApplication()
            // Order matters: the header interceptor runs first, so CacheInterceptor,
            // TokenInterceptor and the holder interceptor see the added headers. Both timeouts are
            // 30 seconds, and retries on connection failure are enabled.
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
            // Default host differs from ApiClient; the ergedd.server property overrides both
            // clients alike, and "/api/" is appended, so a trailing slash in the property yields a
            // double slash.
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("ergedd.server", "https://apiv2.service.example") + "/api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(EGGsonConverterFactory.create())
                .client(client)
                .build()
        }
        return retrofit
    }

    @Synchronized
    fun createInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request = chain.request()
            // App-Version and App-Version-Code are fixed strings here, not derived like
            // Hula-Version, so they must be updated separately; addHeader appends, so existing
            // headers of the same name are duplicated.
            val requestBuilder = request.newBuilder()
                .addHeader("Device-Key", DeviceUtils.getOrCreateDeviceId(AppContext.getApplication()))
                .addHeader("App-Version", "4.0.0")
                .addHeader("App-Version-Code", "15100")
                .addHeader("channel", ChannelUtils.getChannel())
                .addHeader("OS-Name", Build.BRAND)
                .addHeader("OS-Version", Build.VERSION.SDK_INT.toString())
                .addHeader("Device-Model", Build.MODEL)
                .addHeader("App-Id", "YOUR_APP_ID")
                .addHeader("Hula-Version", getHulaVersion())
            val token = UserTokenStore.getUserToken()
            if (!TextUtils.isEmpty(token)) {
                // The !! cannot fire because isEmpty already returned false for a null token; the
                // token goes out with no "Bearer" or other prefix.
                requestBuilder.addHeader("Authorization", token!!)
            }
            val requestHeaders = requestBuilder.build()

            var originResponse: Response? = null
            // SecurityException and NoSuchElementException surface as UnknownHostException so
            // callers treat them as network failures. Any other exception is logged and
            // propagates.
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
     * Same suffix stripping as ApiClient: "1.51.0.release" yields "1.51.0" for the Hula-Version
     * header.
     */
    fun getHulaVersion() = "1.51.0.release".replace(".debug", "").replace(".release", "")
}
