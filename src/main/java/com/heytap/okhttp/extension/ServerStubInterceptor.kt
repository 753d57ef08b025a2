/*
 * Rewrites the headers of requests that RetryStub marks as stub requests, using the header maps
 * from registered status listeners. It then forwards the request and hands response headers to
 * event listeners. Each header map is applied in turn: empty values remove a header, and
 * TAP-APP-CONF-VER is merged with the request's values and cached. Other keys overwrite. After the
 * call, ConfigVersion.attach puts the version into the returned response, and failures are logged
 * and rethrown.
 */
package com.heytap.okhttp.extension

import miberen.MibeRen
import logging.Logger2
import okhttp3.Interceptor
import okhttp3.Response
import util.ConfigVersion
import util.RetryStub

internal class ServerStubInterceptor(
    val config: MibeRen?
) : Interceptor {

    private val logger: Logger2? by lazy {
        config?.getLogger()
    }

    /**
     * Cached TAP-APP-CONF-VER value to inject into the response after proceed().
     */
    @Volatile
    private var appConfVersion: String = ""

    companion object {
        private const val TAG = "SpecialCallServerStub"
        private const val HEADER_APP_CONF_VER = "TAP-APP-CONF-VER"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // A local copy is taken so that this call attaches its own value even if another thread
        // changes the field meanwhile.
        var confVersion = appConfVersion
        if (RetryStub.isStubRequest(request)) {
            config?.getStatusListeners()?.let { listeners ->
                val builder = request.newBuilder()
                // Values are merged with headers read from the original request, not from earlier
                // listeners' edits, and a later listener overwrites an earlier one for the same
                // key.
                listeners.forEach { listener ->
                    for (entry in listener.headersFor(request.url().toString()).entries) {
                        // 空值表示移除 header，否则添加/覆盖
                        if (entry.value.isEmpty()) {
                            builder.removeHeader(entry.key)
                        } else if (entry.key == HEADER_APP_CONF_VER) {
                            confVersion = entry.value
                            appConfVersion = entry.value
                            val appValues = request.headers().values(entry.key).toMutableList()
                            builder.header(
                                entry.key,
                                ConfigVersion.merge(entry.value, appValues)
                            )
                        } else {
                            builder.header(entry.key, entry.value)
                        }
                    }
                }
                // The rebuilt request replaces the original only when config returns a listener
                // collection.
                request = builder.build()
            }
        }
        logger?.info(TAG, "request online : url:${request.url()},\n ")
        logger?.info(
            TAG,
            "request online:host${request.url().host()} \n headers ${request.headers()}"
        )
        return try {
            val proceed = chain.proceed(request)
            // Each listener gets a lookup on the raw response's headers, before the version is
            // attached.
            config?.getEventListeners()?.forEach { listener ->
                listener.onResponse(request.url().toString()) {
                    proceed.header(it)
                }
            }
            // 将缓存的配置版本写入返回的响应
            val response = ConfigVersion.attach(proceed, confVersion)
            logger?.info(TAG, "response online : code:${response.code()} ,url:${request.url()}")
            logger?.info(
                TAG,
                "response online: host:${request.url().host()},headers:${response.headers()}"
            )
            response
        } catch (e: Throwable) {
            logger?.warn(TAG, "call server failed", e)
            throw e
        }
    }
}
