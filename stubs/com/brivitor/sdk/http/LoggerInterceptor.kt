package com.brivitor.sdk.http

import com.brivitor.sdk.utils.Logger
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stand-in for the earthquake SDK's HTTP logging interceptor: logs each request's method and URL
 * and the status of its response through the SDK's Logger, and passes both through unchanged.
 */
class LoggerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.d("http ${request.method} ${request.url}")
        val response = chain.proceed(request)
        Logger.d("http ${response.code} ${request.url}")
        return response
    }
}
