package com.brironix.ergedd.api

import okhttp3.Interceptor

/**
 * Holds the last interceptor of ApiClient and ApiClientV2. It passes every request on unchanged
 * unless another one is set before the first request builds the clients.
 */
object ApiInterceptorHolder {
    @JvmStatic
    var interceptor: Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }
}
