/*
 * Performs one tracking upload over HTTPS and turns the reply, or any failure, into a
 * TrackResponse. execute first installs a process-wide default SSL socket factory through initSsl,
 * then builds the URL with the inherited buildUrl, opens the connection, applies headers, and
 * writes the body for POST. It then reads the status, body and headers. Any exception yields a
 * synthetic 400 response instead of propagating.
 */
package app.network

import android.net.SSLSessionCache
import app.device.util.LogManager
import app.track.AppRuntime
import http.Request as TrackRequest
import track.net.TrackResponse
import ssl.CertHelper
import java.io.DataOutputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

class HttpsNetworkAdapter(timestamp: Long, request: TrackRequest) :
    TrackUploadRequest(timestamp, request) {
    /**
     * Assigned only inside execute, so the error path must check isInitialized before touching it.
     */
    private lateinit var connection: HttpsURLConnection

    /**
     * Any Throwable from creating the cache directory or the cache gives null, which is passed on
     * to createSocketFactory as is.
     */
    private fun createSslSessionCache(): SSLSessionCache? {
        return try {
            SSLSessionCache(AppRuntime.getContext().getDir("track_sslcache", 0))
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * The factory is set as the static default, so it applies to every HttpsURLConnection opened
     * afterwards in the process, not only this one. It must run before openConnection. If there is
     * no trust manager, or no factory is built from it, the plain TLS context with default trust
     * is used.
     */
    private fun initSsl() {
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, null, null)
        val certHelper = CertHelper
        val trustManager = certHelper.getTrustManager()
        if (trustManager != null) {
            val cache = createSslSessionCache()
            val socketFactory = certHelper.createSocketFactory(trustManager, cache)
            if (socketFactory != null) {
                HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory)
                return
            }
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
    }

    /**
     * The method comparison is case-sensitive, so only exactly "POST" enables output and body
     * writing.
     */
    override fun execute(): TrackResponse {
        return try {
            initSsl()
            val requestUrl = buildUrl()
            val isPost = trackRequest.method == "POST"
            connection = requestUrl.openConnection() as HttpsURLConnection
            connection.requestMethod = trackRequest.method
            if (isPost) {
                connection.doOutput = true
                connection.doInput = true
            }
            applyRequestHeaders()
            LogManager.getLogger().debug(
                "RequestNet_HttpConnection",
                "requestUrl=[$requestUrl]"
            )
            // The sign header is sent only when a POST carries a body, matching the write below.
            if (isPost && trackRequest.body != null) {
                connection.setRequestProperty("sign", trackRequest.sign)
            }
            connection.connect()
            if (isPost) {
                val body = trackRequest.body
                if (body != null) {
                    DataOutputStream(connection.outputStream).use { outputStream ->
                        outputStream.write(body)
                        outputStream.flush()
                    }
                }
            }
            // Any non-200 status, including other 2xx codes, is read from errorStream.
            val stream =
                if (connection.responseCode == 200) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }
            // A missing or unreadable body leaves the response body empty
            val data = runCatching { stream.use { it.readBytes() } }.getOrNull() ?: byteArrayOf()
            // The entry with a null key and any empty value list are dropped. Repeated headers are
            // merged with ", ", so ["a", "b"] becomes "a, b". contentLength is -1 when the length
            // is unknown.
            val headers = connection.headerFields
                .filter { it.key != null && !it.value.isNullOrEmpty() }
                .mapValues { entry -> entry.value.joinToString() }
            TrackResponse(
                connection.responseCode,
                connection.responseMessage,
                headers,
                data,
                connection.contentLength.toLong(),
                trackRequest.extras
            )
        } catch (e: Exception) {
            // This also catches failures from initSsl and buildUrl, which run before any
            // connection exists.
            LogManager.getLogger().error(
                "TAPHTTP_DEFAULT_NetworkAdapter",
                "Request error $e, url = ${trackRequest.url}"
            )
            if (this::connection.isInitialized) {
                connection.disconnect()
            }
            TrackResponse(
                400,
                e.message ?: "",
                emptyMap(),
                ByteArray(0),
                0,
                trackRequest.extras
            )
        }
    }

    /**
     * Must run before connect, since request properties cannot be set once connected.
     */
    protected fun applyRequestHeaders() {
        for ((key, value) in trackRequest.headers) {
            connection.setRequestProperty(key, value)
        }
    }
}
