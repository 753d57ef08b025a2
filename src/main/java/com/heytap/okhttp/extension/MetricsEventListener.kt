/*
 * Wraps an optional OkHttp EventListener. Each callback runs the base method, then the delegate
 * and the TraceListener, and most callbacks also dispatch a ConnectionEvent with a CallContext
 * backed by the request's tags. Most callbacks then stamp a phase time into the call's timings
 * from CallMetricsStore and turn start and end stamps into costs on the CallMetrics that callStart
 * obtained from the collector and bound to the call. Costs for the current attempt sit in instance
 * fields plus a CostAccumulator: newSteam flushes and clears them when a further attempt begins,
 * and a non-redirect response, a failure or the end of the call hands the metrics to the
 * collector's report methods. Metrics updates are skipped when the call has no bound metrics or no
 * timings.
 */
package com.heytap.okhttp.extension

import a8.CallMetricsStore
import a8.TrafficTracker
import android.os.SystemClock
import kj.TextExtensions
import l7.MetricsCollector
import m7.CallMetrics
import m7.CostAccumulator
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import q5.ConnectionEvent
import r5.DnsTypes
import t5.CallContext
import t5.EventDispatcher
import x5.IdNormalizer
import y7.TraceListener
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * All three collaborators are optional. A null delegate or dispatcher just drops that target, and
 * with a null collector callStart binds no metrics and no TraceListener is built.
 */
class MetricsEventListener(
    private val delegate: EventListener?,
    private val eventReporter: EventDispatcher?,
    private val metricsCollector: MetricsCollector?
) : EventListener() {

    /**
     * Holds the latest DNS, connect, secure connect, response start and response header costs of
     * the current attempt, each an end stamp minus a start stamp. recordTimings copies them to the
     * cost lists and resetTimings zeroes them. They are instance state, read and written by all
     * callbacks of this listener.
     */
    private var dnsCost: Long = 0
    private var connectCost: Long = 0
    private var secureConnectCost: Long = 0
    private var responseStartCost: Long = 0
    private var responseHeaderCost: Long = 0

    /**
     * Built only when a collector is present, from that collector.
     */
    private val traceListener: TraceListener? = metricsCollector?.let { TraceListener(it) }
    /**
     * Gathers repeated DNS, connect and secure connect costs seen within one attempt. Its text
     * form becomes one connectionTraces entry when a connection is acquired or fails, and it is
     * reset right after.
     */
    private var connectionStats: CostAccumulator = CostAccumulator()

    private fun findMetrics(call: Call): CallMetrics? = CallMetricsStore.metricsOf(call)

    /**
     * The protocol string comes from the request metrics. connectionAcquired and connectFailed set
     * it and resetTimings blanks it, so the answer depends on how far the current attempt has got.
     */
    private fun isQuicProtocol(protocol: String): Boolean {
        return TextExtensions.matches(protocol, "QUIC", true)
    }

    /**
     * Appends one value to each of the five cost lists, so every list grows by one entry per call.
     * Its callers are newSteam, callFailed and a non-redirect responseHeadersEnd.
     */
    private fun recordTimings(metrics: CallMetrics) {
        val costs = metrics.costs()
        costs.dnsCosts().add(dnsCost)
        costs.connectCosts().add(connectCost)
        costs.secureConnectCosts().add(secureConnectCost)
        costs.responseStartCosts().add(responseStartCost)
        costs.responseHeaderCosts().add(responseHeaderCost)
    }

    /**
     * Prepares for a new attempt. It zeroes the cost fields and the accumulator, blanks the
     * protocol so the QUIC check stops seeing the old connection, restarts the start time from
     * uptimeMillis and clears the recorded event times. It must follow recordTimings, or the
     * previous attempt's costs would be flushed as zeros.
     */
    private fun resetTimings(metrics: CallMetrics) {
        dnsCost = 0L
        connectCost = 0L
        secureConnectCost = 0L
        responseStartCost = 0L
        responseHeaderCost = 0L
        connectionStats.reset()
        val request = metrics.request()
        request.setProtocol("")
        val timing = metrics.timing()
        timing.setStartTime(SystemClock.uptimeMillis())
        timing.setDnsCost(0L)
        timing.setConnectCost(0L)
        timing.setResponseStartCost(0L)
        TextExtensions.clear(timing.eventTimes())
    }

    private fun bindMetrics(call: Call, metrics: CallMetrics) {
        CallMetricsStore.attach(call, metrics)
    }

    /**
     * A fresh CallContext is built for every dispatch. It keeps only the call, so tags are read
     * from the request when they are looked up.
     */
    private fun createTagProvider(call: Call): CallContext {
        return CallTagProvider(call)
    }

    private class CallTagProvider(private val call: Call) : CallContext {
        /**
         * Returns the request's tag of that type, or null when the request carries none, as
         * OkHttp's Request.tag does.
         */
        override fun <T> tag2(type: Class<out T>): T? = call.request().tag(type)
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        delegate?.callEnd(call)
        eventReporter?.dispatch(ConnectionEvent.CALL_END, createTagProvider(call))
        traceListener?.callEnd(call)

        // markCallEnd must come before the total below, since the total reads callEndTime, e.g.
        // start 1000 and end 1450 give 450. The per-phase costs are not flushed here.
        val timings = CallMetricsStore.timingsOf(call)
        timings?.markCallEnd()

        val metrics = findMetrics(call)
        if (metrics != null) {
            // QUIC totals go to timing() and are reported through reportQuic, others go to costs()
            // and reportTcp. Both report success, and nothing is reported when the call has no
            // timings.
            if (isQuicProtocol(metrics.request().protocol())) {
                val t = CallMetricsStore.timingsOf(call)
                if (t != null) {
                    metrics.timing().setTotalCost(t.callEndTime - t.callStartTime)
                    metricsCollector?.reportQuic(metrics, true)
                }
            } else {
                val t = CallMetricsStore.timingsOf(call)
                if (t != null) {
                    metrics.costs().setTotalCost(t.callEndTime - t.callStartTime)
                    metricsCollector?.reportTcp(metrics, true)
                }
            }
        }
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        delegate?.callFailed(call, ioe)
        eventReporter?.dispatch(ConnectionEvent.CALL_FAILED, createTagProvider(call), ioe)
        traceListener?.callFailed(call, ioe)

        // record the end time for this call
        val timings = CallMetricsStore.timingsOf(call)
        timings?.markCallEnd()

        val metrics = findMetrics(call)

        // The failure is reported first, then the attempt's costs are flushed, then reportCall and
        // the protocol-specific report run with success set to false.
        metrics?.let {
            metricsCollector?.reportFailure(it, ioe)
            val t = CallMetricsStore.timingsOf(call)
            t?.let { tt ->
                responseStartCost = tt.responseHeadersStartTime - tt.requestStartTime
                responseHeaderCost = 0
                recordTimings(it)
            }
            metricsCollector?.reportCall(it, false)
            if (isQuicProtocol(it.request().protocol())) {
                metricsCollector?.reportQuic(it, false)
            } else {
                metricsCollector?.reportTcp(it, false)
            }
        }
    }

    override fun callStart(call: Call) {
        super.callStart(call)
        delegate?.callStart(call)
        eventReporter?.dispatch(ConnectionEvent.CALL_START, createTagProvider(call))
        traceListener?.callStart(call)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markCallStart()

        val request = call.request()
        val httpUrl = request.url
        // The host, encoded path and network type of the request go to the collector. The returned
        // metrics are bound to the call, and this binding is what lets every later callback find
        // them.
        val tempMetrics = metricsCollector?.beginCall(
            httpUrl.host,
            httpUrl.encodedPath,
            request.networkType()
        )
        if (tempMetrics != null) {
            bindMetrics(call, tempMetrics)
        }
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        delegate?.connectEnd(call, inetSocketAddress, proxy, protocol)
        eventReporter?.dispatch(
            ConnectionEvent.CONNECTION_END,
            createTagProvider(call),
            inetSocketAddress,
            proxy,
            protocol ?: Any(),
            call.request().url.toString()
        )
        // The connectEnd dispatch passes a plain Any() when protocol is null, so the argument list
        // never holds null there.
        traceListener?.connectEnd(call, inetSocketAddress, proxy, protocol)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markConnectEnd()

        val metrics = CallMetricsStore.metricsOf(call)
        if (metrics != null) {
            val t = CallMetricsStore.timingsOf(call)
            if (t != null) {
                val cost = t.connectEndTime - t.connectStartTime
                // The accumulator takes the new cost only when an earlier connect cost is already
                // held, so the first connect of an attempt stays out of it. A first connect of 120
                // leaves the accumulator untouched and sets connectCost to 120. A second connect
                // of 90 adds 90 and sets connectCost to 90.
                if (connectCost > 0) {
                    connectionStats.addConnect(cost)
                }
                connectCost = cost
                metrics.timing().setConnectCost(cost)
            }
        }
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        delegate?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        eventReporter?.dispatch(
            ConnectionEvent.CONNECTION_FAILED,
            createTagProvider(call),
            inetSocketAddress,
            proxy,
            ioe
        )
        traceListener?.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markConnectFailed()

        val metrics = CallMetricsStore.metricsOf(call)
        if (metrics != null) {
            // The remote host comes from the store and falls back to an empty string when none was
            // saved.
            val remoteHost: String = CallMetricsStore.remoteHost(call) ?: ""
            metrics.request().setRemoteAddress(remoteHost)

            // The QUIC check reads the protocol stored before this failure. It must stay above
            // setProtocol, which overwrites it with the failed protocol's name or "HTTP".
            if (isQuicProtocol(metrics.request().protocol())) {
                metrics.timing().setSecureConnectCost(secureConnectCost)
            }

            metrics.request().setProtocol(protocol?.name ?: "HTTP")
            // The repeat costs gathered for this route are saved as one trace entry, and the
            // accumulator is cleared for the next route.
            metrics.costs().connectionTraces().add(connectionStats.toString())
            connectionStats.reset()

            // The failed address is normalized, and the DNS type label is derived from the DNS
            // code the store holds for the call.
            metricsCollector?.reportConnectFailed(
                metrics,
                IdNormalizer.normalize(inetSocketAddress.address?.hostAddress),
                DnsTypes.instance.label(IdNormalizer.toCode(CallMetricsStore.dnsCode(call))),
                ioe
            )
        }
    }

    override fun connectSocketEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        // Only forwarded to the base, the delegate and the trace; no event is dispatched and no
        // time is stamped.
        super.connectSocketEnd(call, inetSocketAddress, proxy)
        delegate?.connectSocketEnd(call, inetSocketAddress, proxy)
        traceListener?.connectSocketEnd(call, inetSocketAddress, proxy)
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        super.connectStart(call, inetSocketAddress, proxy)
        delegate?.connectStart(call, inetSocketAddress, proxy)
        eventReporter?.dispatch(
            ConnectionEvent.CONNECTION_START,
            createTagProvider(call),
            inetSocketAddress,
            proxy
        )
        traceListener?.connectStart(call, inetSocketAddress, proxy)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markConnectStart()

        // Runs even when the call has no metrics bound, resetting the stored start time to 0 at
        // every connect start.
        CallMetricsStore.setStartTime(call, 0L)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        delegate?.connectionAcquired(call, connection)
        // The route's network is saved against the call before the event is dispatched.
        call.let { CallMetricsStore.setNetwork(it, connection.route().address().network) }
        eventReporter?.dispatch(
            ConnectionEvent.CONNECTION_ACQUIRED,
            createTagProvider(call),
            connection.route().socketAddress() ?: ""
        )
        traceListener?.connectionAcquired(call, connection)

        // The normalized IP of the route's socket address feeds both the metrics and
        // TrafficTracker, which receives it even when the call has no metrics.
        val remoteHost = IdNormalizer.normalize(connection.route().socketAddress().address?.hostAddress)
        val metrics = findMetrics(call)
        if (metrics != null) {
            metrics.request().setRemoteAddress(remoteHost)
            metrics.request().setProtocol(IdNormalizer.normalize(connection.protocol()?.name))
            // As in connectFailed, the repeat costs become one trace entry and the accumulator
            // starts over.
            metrics.costs().connectionTraces().add(connectionStats.toString())
            connectionStats.reset()

            metricsCollector?.reportConnected(
                metrics,
                IdNormalizer.normalize(connection.route().socketAddress().address?.hostAddress),
                DnsTypes.instance.label(IdNormalizer.toCode(connection.route().dnsType)),
                connection.route().address().network
            )

            // InetAddress.hostName may perform a reverse lookup when the address was built without
            // a name. The result replaces the domain name that dnsStart stored.
            connection.route().socketAddress().address?.hostName?.let { hostname ->
                metrics.timing().setDomainName(hostname)
            }
        }
        TrafficTracker.instance.recordRequestHost(call.request(), remoteHost)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        delegate?.connectionReleased(call, connection)
        eventReporter?.dispatch(ConnectionEvent.CONNECTION_RELEASED, createTagProvider(call), connection)
        traceListener?.connectionReleased(call, connection)
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        delegate?.dnsEnd(call, domainName, inetAddressList)
        eventReporter?.dispatch(ConnectionEvent.DNS_END, createTagProvider(call), domainName, inetAddressList)
        traceListener?.dnsEnd(call, domainName, inetAddressList)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markDnsEnd()

        val metrics = findMetrics(call)
        if (metrics != null) {
            val t = CallMetricsStore.timingsOf(call)
            if (t != null) {
                val cost = t.dnsEndTime - t.dnsStartTime
                // Same rule as connectEnd: the first lookup of an attempt is kept only in dnsCost,
                // and later lookups are also added to the accumulator.
                if (dnsCost > 0) {
                    connectionStats.addDns(cost)
                }
                dnsCost = cost
                metrics.timing().setDnsCost(dnsCost)
            }
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        delegate?.dnsStart(call, domainName)
        eventReporter?.dispatch(ConnectionEvent.DNS_START, createTagProvider(call), domainName)
        traceListener?.dnsStart(call, domainName)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markDnsStart()

        // The requested domain name is stored before the lookup finishes; connectionAcquired may
        // replace it later.
        findMetrics(call)?.timing()?.setDomainName(domainName)
    }

    /**
     * Not an override. It takes an attempt number that only the TraceListener receives and invokes
     * the base secureConnectEnd itself. The cost stays in secureConnectCost until recordTimings
     * or, for QUIC, connectFailed copies it out.
     */
    fun recordSecureConnectEnd(call: Call, handshake: Handshake?, attempt: Int?) {
        super.secureConnectEnd(call, handshake)
        delegate?.secureConnectEnd(call, handshake)
        eventReporter?.dispatch(
            ConnectionEvent.SECURE_CONNECT_END,
            createTagProvider(call),
            handshake ?: Any(),
            call.request().url.toString()
        )
        traceListener?.secureConnectEnd(call, handshake, attempt)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markSecureConnectEnd()

        val metrics = CallMetricsStore.metricsOf(call)
        if (metrics != null) {
            val t = CallMetricsStore.timingsOf(call)
            if (t != null) {
                val cost = t.secureConnectEndTime - t.secureConnectStartTime
                if (secureConnectCost > 0) {
                    connectionStats.addSecureConnect(cost)
                }
                secureConnectCost = cost
            }
        }
    }

    override fun newSteam(call: Call) {
        super.newSteam(call)
        delegate?.newSteam(call)
        traceListener?.newSteam(call)

        val metrics = findMetrics(call)
        // Costs are flushed and cleared only when the request already lists more than one attempt.
        // With attempts of size 2, the previous attempt's costs are appended and then reset, while
        // a single attempt keeps accumulating.
        if (metrics != null && metrics.request().attempts().size > 1) {
            recordTimings(metrics)
            resetTimings(metrics)
        }
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        delegate?.requestBodyEnd(call, byteCount)
        eventReporter?.dispatch(ConnectionEvent.REQUEST_BODY_END, createTagProvider(call), byteCount)
        traceListener?.requestBodyEnd(call, byteCount)

        val timings = CallMetricsStore.timingsOf(call)
        // Only the body end time is stamped; no cost is derived from it in this class.
        timings?.markRequestBodyEnd()
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        delegate?.requestBodyStart(call)
        eventReporter?.dispatch(ConnectionEvent.REQUEST_BODY_START, createTagProvider(call))
        traceListener?.requestBodyStart(call)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markRequestBodyStart()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        delegate?.requestHeadersEnd(call, request)
        eventReporter?.dispatch(ConnectionEvent.REQUEST_HEADER_END, createTagProvider(call), request)
        traceListener?.requestHeadersEnd(call, request)

        val timings = CallMetricsStore.timingsOf(call)
        // Header start and end stamps are kept in the timings only; the costs below measure from
        // the request start stamp instead.
        timings?.markRequestHeadersEnd()
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        delegate?.requestHeadersStart(call)
        eventReporter?.dispatch(ConnectionEvent.REQUEST_HEADER_START, createTagProvider(call))
        traceListener?.requestHeadersStart(call)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markRequestHeadersStart()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        delegate?.responseBodyEnd(call, byteCount)
        eventReporter?.dispatch(ConnectionEvent.RESPONSE_BODY_END, createTagProvider(call), byteCount)
        traceListener?.responseBodyEnd(call, byteCount)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markResponseBodyEnd()
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        delegate?.responseBodyStart(call)
        eventReporter?.dispatch(ConnectionEvent.RESPONSE_BODY_START, createTagProvider(call))
        traceListener?.responseBodyStart(call)

        val timings = CallMetricsStore.timingsOf(call)
        // Only the response body start time is stamped; no cost is derived from it in this class.
        timings?.markResponseBodyStart()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        delegate?.responseHeadersEnd(call, response)
        eventReporter?.dispatch(ConnectionEvent.RESPONSE_HEADER_END, createTagProvider(call), response)
        traceListener?.responseHeadersEnd(call, response)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markResponseHeadersEnd()

        // The status code reaches TrafficTracker whether or not the call has metrics.
        TrafficTracker.instance.recordResponseCode(call.request(), IdNormalizer.toCode(response.code))

        val metrics = findMetrics(call)
        if (metrics != null) {
            val code = IdNormalizer.toCode(response.code)
            metricsCollector?.setStatusCode(metrics, code)

            val t = CallMetricsStore.timingsOf(call)
            if (t != null) {
                // For QUIC, the timing's response start cost spans from request start to headers
                // end, not the headers-start span kept in responseStartCost.
                if (isQuicProtocol(metrics.request().protocol())) {
                    metrics.timing().setResponseStartCost(t.responseHeadersEndTime - t.requestStartTime)
                    metricsCollector?.reportQuicHeaders(metrics, true)
                }
                // The header cost also runs from request start, so it includes the response start
                // span. Request start 100, headers start 300 and headers end 340 give
                // responseStartCost 200 and responseHeaderCost 240.
                responseHeaderCost = t.responseHeadersEndTime - t.requestStartTime
            }

            // A 3xx code such as 302 skips the flush and the report. Any other code, 200 or 500
            // alike, appends the costs, reports the call as successful and marks the metrics
            // finished.
            if (code in 300..399) {
                // redirect; continue timing
            } else {
                recordTimings(metrics)
                metricsCollector?.reportCall(metrics, true)
                metrics.markFinished(true)
            }
        }
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        delegate?.responseHeadersStart(call)
        eventReporter?.dispatch(ConnectionEvent.RESPONSE_HEADER_START, createTagProvider(call))
        traceListener?.responseHeadersStart(call)

        val timings = CallMetricsStore.timingsOf(call)
        timings?.markResponseHeadersStart()

        val metrics = findMetrics(call)
        if (metrics != null) {
            val t = CallMetricsStore.timingsOf(call)
            if (t != null) {
                // Measured from request start to the first header byte event, and later
                // overwritten in callFailed from the same two stamps.
                responseStartCost = t.responseHeadersStartTime - t.requestStartTime
            }
        }
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        delegate?.secureConnectStart(call)
        eventReporter?.dispatch(ConnectionEvent.SECURE_CONNECT_START, createTagProvider(call))
        traceListener?.secureConnectStart(call)

        val timings = CallMetricsStore.timingsOf(call)
        // Only the start time is stamped; the matching end is handled by recordSecureConnectEnd.
        timings?.markSecureConnectStart()
    }
}
