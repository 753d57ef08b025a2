/*
 * Sends one tracking request through a shared OkHttp client and turns the outcome into a
 * NetworkResponse. execute builds the URL, copies the request headers plus a sign header into this
 * instance's builder, and runs a POST or a GET synchronously. The client is built once in the
 * companion with optional custom TLS, optional SafeDns, 10-second timeouts and a cloud-control
 * interceptor. Any exception becomes a 400 response with an empty body instead of propagating.
 */
package app.network

import android.net.SSLSessionCache
import endpoint.SnakeEndpoint
import gb.SafeDns
import ssl.CertHelper as TlsSetup
import track.net.TrackResponse as NetworkResponse
import http.Request as TrackRequest
import app.device.util.LogManager
import java.net.HttpURLConnection
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import app.track.AppRuntime
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import cloudconfig.config.CloudCtrlUpdateInterceptor

/**
 * OkHttpClient 网络请求实现类
 */
internal class OkHttpNetwork(
        retryCount: Long, trackRequest: TrackRequest
) : TrackUploadRequest(retryCount, trackRequest) {
    private val requestBuilder: Request.Builder = Request.Builder()


    override fun execute(): NetworkResponse {
        return try {
            val url = buildUrl()
            LogManager.getLogger().info("RequestNet_OKHttp", "requestUrl=[$url]")
            applyHeaders()

            val request =
                    when (trackRequest.method) {
                        "POST" -> requestBuilder.url(url).apply {
                                trackRequest.body?.let {
                                    // A null media type means the body adds no Content-Type, so
                                    // any content type has to come from trackRequest.headers.
                                    post(
                                        RequestBody.create(
                                                null,
                                                it
                                        )
                                    )
                                }
                        }.build()

                        else -> requestBuilder.url(url).get().build()
                    }
            val response = httpClient.newCall(request).execute()

            val responseBodyBytes = response.body?.bytes()
            // Only a missing body becomes 0, and OkHttp's -1 for an unknown length is passed on
            // unchanged.
            val contentLength = response.body?.contentLength()
            // Header names with empty value lists are dropped and repeated values are joined with
            // ", ", so two values a and b become "a, b".
            val oriHeaders = response.headers.toMultimap().filter { !it.value.isNullOrEmpty() }
            val headers = oriHeaders.map { it.key to it.value.joinToString() }.toMap().toMutableMap()
            return NetworkResponse(
                response.code,
                response.message,
                headers,
                responseBodyBytes ?: ByteArray(0),
                contentLength ?: 0,
                trackRequest.extras
            )
        } catch (e: Exception) {
            // Callers see a failure as HTTP 400 carrying the exception message, with the request's
            // extras kept.
            LogManager.getLogger().error("OkHttpClientNetwork", "Request error $e, url = ${trackRequest.url}")
            NetworkResponse(
                HttpURLConnection.HTTP_BAD_REQUEST,
                e.message ?: "",
                LinkedHashMap(),
                ByteArray(0),
                0,
                trackRequest.extras
            )
        }
    }


    protected fun applyHeaders() {
        for ((key, value) in trackRequest.headers) requestBuilder.addHeader(key, value)
        // The sign header is always sent, and it is empty when the request has no signature.
        requestBuilder.addHeader("sign",trackRequest.sign ?: "")
    }

    companion object{
        /**
         * Becomes true only if reading SnakeEndpoint.instance.url does not throw, and that in turn
         * enables SafeDns.
         */
        private var dnsEnabled: Boolean = false

        private var initialized = true

        private val httpClient: OkHttpClient

        init {
            dnsEnabled = try {
                SnakeEndpoint.instance.url
                true
            } catch (e: Throwable) {
                false
            }

            val builder = OkHttpClient.Builder()
            val trustManager = TlsSetup.getTrustManager()
            val socketFactory =
                trustManager?.let { TlsSetup.createSocketFactory(it, getSessionCache()) }
            // This is the fallback factory from a default TLS context, used only when a trust
            // manager exists but createSocketFactory returned null.
            val sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, null, null) }

            // 同时设置socketFactory和trustManager
            if (trustManager != null) {
                val sslSocketFactoryToUse = socketFactory ?: sslSocketFactory.socketFactory
                if (sslSocketFactoryToUse != null) {
                    builder.sslSocketFactory(sslSocketFactoryToUse, trustManager)
                }
            }

            if (initialized && dnsEnabled) {
                builder.dns(SafeDns())
            }
            // 设置超时时间10s
            builder.writeTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(CloudCtrlUpdateInterceptor())
            httpClient = builder.build()
        }

        /**
         * Returns null on any failure, so the socket factory is then built without a session
         * cache. Mode 0 makes the directory private to the app.
         */
        private fun getSessionCache(): SSLSessionCache? {
            return try {
                SSLSessionCache(AppRuntime.getContext().getDir("track_sslcache", 0))
            } catch (e: Throwable) {
                null
            }
        }
    }

}
