package http

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A signed POST of the track SDK: headers, the signature header, query parameters, the sealed
 * body and the timeouts, built into an OkHttp request for client.HttpClient.
 */
class Request private constructor(
    val okRequest: okhttp3.Request,
    val connectTimeout: Long,
    val readTimeout: Long,
    val writeTimeout: Long
) {
    class Builder {
        private val headers = LinkedHashMap<String, String>()
        private val params = LinkedHashMap<String, String>()
        private var body = ByteArray(0)
        private var connectTimeout = 0L
        private var readTimeout = 0L
        private var writeTimeout = 0L

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun params(map: Map<String, String>) = apply { params.putAll(map) }

        fun body(bytes: ByteArray) = apply { body = bytes }

        fun sign(sign: String) = apply { headers["sign"] = sign }

        /** The SDK's timeouts (track2.TrackConfig). */
        fun timeouts() = apply {
            connectTimeout = track2.TrackConfig.connectTimeout
            readTimeout = track2.TrackConfig.connectTimeout
            writeTimeout = track2.TrackConfig.connectTimeout
        }

        fun build(url: String): Request {
            val httpUrl = url.toHttpUrl().newBuilder().apply {
                params.forEach { (name, value) -> addQueryParameter(name, value) }
            }.build()
            val contentType = headers["Content-Type"]?.toMediaTypeOrNull()
            val request = okhttp3.Request.Builder().url(httpUrl).apply {
                headers.forEach { (name, value) -> header(name, value) }
            }.post(body.toRequestBody(contentType)).build()
            return Request(request, connectTimeout, readTimeout, writeTimeout)
        }
    }
}
