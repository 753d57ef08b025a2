/*
 * Fills a trace segment with timing tags and a recorded URI once a call finishes, with the detail
 * set by the request's trace mode. DEFAULT returns the segment untouched. Every other mode adds
 * DNS, SSL and network-start timing tags and then records the address. HOST records scheme, host
 * and port plus a host-and-path tag, URI records the URL without its query, and FULL records the
 * whole URL. When the URL host is a dotted IPv4 literal and a Host header is present, the header's
 * name replaces the IP in the recorded text.
 */
package app.trace

import okhttp3.Call
import okhttp3.HttpUrl
import segment.TraceMode
import segment.TraceSegment
import traceutil.CallTimings
import traceutil.TraceRules
import java.util.Locale

object TraceHelper {

    private const val IPV4_PATTERN = "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|" +
        "[0-4]\\d))|[0-1]?\\d{1,2})){3}$"
    private const val HOST_HEADER = "Host"

    fun fillTraceSegment(
        traceSegment: TraceSegment,
        call: Call
    ): TraceSegment {
        val timings = CallTimings.timingsOf(call)

        val traceMode = TraceRules.traceModeOf(call.request())
        if (traceMode == TraceMode.DEFAULT) {
            return traceSegment
        }
        // With no timings, the safe call yields null and toString writes the text "null", so these
        // tags are set rather than skipped.
        traceSegment.setTag("dnsEndTime", timings?.dnsEnd().toString())
        traceSegment.setTag("dnsStartTime", timings?.dnsStart().toString())
        // Uses connectStart unless it is 0, in which case fetchStart is used; with no timings the
        // value is 0.
        val networkStartTime = if (timings != null) {
            if (timings.connectStart() == 0L) timings.fetchStart() else timings.connectStart()
        } else 0L
        traceSegment.setTag("networkRequestStartTime", networkStartTime.toString())
        traceSegment.setTag("sslStartTime", timings?.sslStart().toString())
        traceSegment.setTag(
            "sslEndTime",
            timings?.sslEnd().toString()
        )
        val host = call.request().headers[HOST_HEADER]
        val url = call.request().url

        // a raw IPv4 host with a Host header gets the header's name put back in the recorded URI
        val hitIp = Regex(IPV4_PATTERN).matches(url.host) && !host.isNullOrEmpty()

        when (traceMode) {
            TraceMode.HOST -> {
                traceSegment.setUri(getHostWithPort(url))

                var uri = getPath(url)

                if (hitIp) {
                    uri = Regex(url.host).replace(uri, host!!)
                }

                traceSegment.setTag("uri", (if (hitIp) host!! else url.host) + uri)
            }
            TraceMode.URI -> {
                traceSegment.setUri(
                    if (hitIp) Regex(url.host).replace(
                        stripQuery(url.toString()),
                        host!!
                    ) else stripQuery(url.toString())
                )
            }
            TraceMode.FULL -> traceSegment.setUri(
                if (hitIp) Regex(url.host).replace(url.toString(), host!!)
                else url.toString()
            )
            else -> {
            }
        }
        return traceSegment
    }

    fun getPath(url: HttpUrl): String {
        val i = url.toString().indexOf('/', url.scheme.length + 3)
        return if (i > 0) url.toString().substring(i) else ""
    }

    fun stripQuery(url: String): String {
        val queryMarkAt = url.indexOf("?")
        // Everything from the first question mark onward is dropped; a URL without one is returned
        // unchanged.
        return if (queryMarkAt >= 0) url.substring(0, queryMarkAt) else url
    }

    fun getHostWithPort(url: HttpUrl): String {
        val port = if (url.port != -1 && url.port != HttpUrl.defaultPort(
                url.scheme
            )
        ) ":" + url.port else ""
        return String.format(Locale.US, "%s://%s%s", url.scheme, url.host, port)
    }
}
