/*
 * Supplies the shared request data and URL building for upload adapters. buildUrl appends every
 * query parameter to the request URL.
 */
package app.network

import app.device.util.LogManager
import http.Request as TrackRequest
import java.net.URL

abstract class TrackUploadRequest(
    private val timestamp: Long,
    protected val trackRequest: TrackRequest
) : NetworkAdapter {

    protected fun buildUrl(): URL {
        var url = trackRequest.url
        var separator = "?"
        if (url.contains("?")) {
            separator = "&"
        }
        for ((key, value) in trackRequest.queryParams) {
            url += "$separator$key=$value"
            separator = "&"
        }
        val requestUrl = URL(url)
        LogManager.getLogger().debug(
            "TrackUpload",
            "sendRequest url=[$requestUrl]"
        )
        return requestUrl
    }
}
