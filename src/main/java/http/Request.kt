package http

import track2.TrackConfig

/**
 * A request of the track SDK as its network adapters (app.network) send it: the URL, method,
 * headers, query parameters, body and signature, and extras that come back with the response.
 * The builder makes the signed POSTs of the uploads.
 */
class Request private constructor(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val queryParams: Map<String, String>,
    val body: ByteArray?,
    val sign: String?,
    val extras: Map<String, Any>
) {
    class Builder {
        private val headers = LinkedHashMap<String, String>()
        private val params = LinkedHashMap<String, String>()
        private val extras = LinkedHashMap<String, Any>()
        private var body: ByteArray? = null
        private var sign: String? = null

        fun addHeader(name: String, value: String) = apply { headers[name] = value }

        fun params(map: Map<String, String>) = apply { params.putAll(map) }

        fun body(bytes: ByteArray) = apply { body = bytes }

        fun sign(sign: String) = apply { this.sign = sign }

        /** Records the SDK's timeouts (track2.TrackConfig) with the request. */
        fun timeouts() = apply {
            extras["connect_timeout"] = TrackConfig.connectTimeout
            extras["read_timeout"] = TrackConfig.readTimeout
            extras["write_timeout"] = TrackConfig.writeTimeout
        }

        fun build(url: String) = Request(url, "POST", headers, params, body, sign, extras)
    }
}
