/*
 * Tracks transfer speed when the client's enableSpeedLimit is set; otherwise the request passes
 * through untouched. It wraps the request body and then the response body in speed types bound to
 * the same speedDispatcher detector and manager. Requests and responses without a body are left as
 * they are.
 */
package com.heytap.okhttp.extension

import app.speed.DownloadSpeedResponseBody
import app.speed.UploadSpeedRequestBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

internal class SpeedLimitInterceptor constructor(
    private val client: OkHttpClient
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!client.enableSpeedLimit) {
            return chain.proceed(chain.request())
        }
        var request = chain.request()
        // 拦截请求体，包装为 UploadSpeedRequestBody
        request.body()?.let { body ->
            request = request.newBuilder()
                .method(
                    request.method(),
                    UploadSpeedRequestBody(
                        body,
                        client.speedDispatcher.speedDetector,
                        client.speedDispatcher.speedManager,
                    ),
                )
                .build()
        }

        // The response body is wrapped only after the rest of the chain returns, replacing the
        // body while keeping status and headers.
        var response = chain.proceed(request)
        // 拦截响应体，包装为 DownloadSpeedResponseBody
        response.body()?.let { body ->
            response = response.newBuilder()
                .body(
                    DownloadSpeedResponseBody(
                        body,
                        client.speedDispatcher.speedDetector,
                        client.speedDispatcher.speedManager,
                    ),
                )
                .build()
        }

        return response
    }
}
