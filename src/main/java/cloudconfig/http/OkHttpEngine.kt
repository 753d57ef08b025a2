/*
 * Runs an HttpRequest through a lazily built OkHttp client and turns the OkHttp response into an
 * HttpResponse. The request URL gets its params appended and the headers are converted. The Host
 * header and the URL's host are passed along as domain and ip. The resolved target ip is written
 * into the request's extInfo, and the response returns that same map.
 */
package cloudconfig.http

import a8.HeaderUtils
import a8.TargetResolver
import app.dns.combine.HttpConfig
import i7.HttpRequest
import i7.HttpResponse
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import t5.HttpExecutor
import w5.UrlBuilder
import x5.IdNormalizer
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class OkHttpEngine(config: HttpConfig?) : HttpExecutor {
    companion object {
        private fun emptyConfig(executor: OkHttpEngine): HttpConfig? {
            return null
        }
    }

    // the config is never kept, so every timeout stays at 3000 ms
    private val client by lazy {
        val builder = OkHttpClient.Builder()
        emptyConfig(this)
        val connectBuilder = builder.connectTimeout(3000L, TimeUnit.MILLISECONDS)
        emptyConfig(this)
        val readBuilder = connectBuilder.readTimeout(3000L, TimeUnit.MILLISECONDS)
        emptyConfig(this)
        readBuilder.writeTimeout(3000L, TimeUnit.MILLISECONDS).build()
    }

    @Throws(IOException::class)
    override fun execute(request: HttpRequest): HttpResponse {
        val builder = Request.Builder()

        val domain = request.headers["Host"]
        // The URL's host is passed as the ip only when a non-empty Host header is present;
        // otherwise ip gets null.
        val url = if (!domain.isNullOrEmpty()) request.url.toHttpUrlOrNull() else null

        val requestOkHttp3 = builder.url(UrlBuilder(request.url).addParams(request.params).build())
                .headers(HeaderUtils.toHeaders(request.headers))
                .domain(domain)
                .ip(url?.host)
                .build()

        val response = client.newCall(requestOkHttp3).execute()
        val headers = HeaderUtils.toMap(response.headers)

        // The body is read fully here, which in OkHttp also closes it, so the HttpResponse lambdas
        // return these stored values instead of reading the stream again.
        val bytes = response.body?.bytes()
        val contentLength = response.body?.contentLength()
        val host = TargetResolver.targetIp(requestOkHttp3)
        request.extInfo["targetIp"] = IdNormalizer.normalize(host)

        return HttpResponse(
                code = response.code,
                message = "",
                headers = headers,
                body = { bytes },
                length = { contentLength },
                extInfo = request.extInfo
        )
    }
}
