/*
 * Gives read access to a wrapped HttpRequest; each getter returns the matching property of that
 * request: attributes, headers, query parameters or URL.
 */
package app.net

import http.HttpRequest

class HttpRequestInfo(private val request: HttpRequest) {

    fun getAttributes(): Map<String, Any?> {
        return request.attributes
    }

    fun getHeaders(): Map<String, String> {
        return request.headers
    }

    fun getQueryParams(): Map<String, String> {
        return request.queryParams
    }

    fun getUrl(): String {
        return request.url
    }
}
