/*
 * Holds one HttpResponse built from the constructor arguments, with the URL passed through
 * IdNormalizer.normalize first; getRequest returns that same instance on every call.
 */
package app.net

import common.IdNormalizer
import http.HttpResponse

class HttpRequestBuilder(
    method: Int,
    url: String?,
    header: MutableMap<String, String>,

    bodyFunction: () -> ByteArray?,

    contentLengthFunction: () -> Long?,

    configs: Map<String, Any?>
) {
    private val request: HttpResponse =
        HttpResponse(
            method,
            IdNormalizer.normalize(url),
            header,
            bodyFunction, contentLengthFunction, configs
        )

    fun getRequest(): HttpResponse {
        return request
    }
}
