/*
 * Holds one network response: code, message, headers, raw body bytes, length and a config map.
 * Equality and hashing look at the body's bytes rather than its array reference.
 */
package track.net

data class TrackResponse(
    val code: Int,
    val message: String,
    val header: Map<String, String>,
    val body: ByteArray,
    val contentLength: Long,
    val configs: Map<String, Any>
) {
    /**
     * Only exactly 200 counts as success, so 204 or any other 2xx code gives false.
     */
    val isSuccessful: Boolean
        get() = code == 200

    // body is compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as TrackResponse
        if (code != other.code) return false
        if (message != other.message) return false
        if (header != other.header) return false
        if (!body.contentEquals(other.body)) return false
        if (contentLength != other.contentLength) return false
        return configs == other.configs
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + header.hashCode()
        // contentHashCode makes two bodies with equal bytes hash alike, matching equals.
        result = 31 * result + body.contentHashCode()
        result = 31 * result + contentLength.hashCode()
        result = 31 * result + configs.hashCode()
        return result
    }

    override fun toString(): String {
        // The body prints as its byte list, e.g. [1, 2], instead of an array reference.
        return "TrackResponse(code=$code, message=$message, header=$header, body=${body.contentToString()}, contentLength=$contentLength, configs=$configs)"
    }
}
