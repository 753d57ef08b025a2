/*
 * Post-processes each DNS lookup. It lets the rest of the chain resolve first, then sorts the
 * returned addresses by the weights from IpSwitcherCenter and drops those the host's strategy
 * filter rejects. It then rebuilds the response with a status code, the filter and the surviving
 * addresses. The code starts at 100 and becomes ttl (120) when the strategy is empty, when no
 * addresses came back, or when none survived filtering.
 */
package dornetec

import core.Logger2
import dnsrequest.Response
import ipfilter.HostEvictListener
import okhttp3.httpdns.IpInfo
import pipeline.Interceptor2
import utils.WeightSorter
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Orders DNS results by the host's strategy and the per-address weights.
 */
class StrategyInterceptor(
    val switcher: IpSwitcherCenter,
    private val logger: Logger2?,
) : Interceptor2 {
    private val tag = "StrategyInterceptor"
    private val ttl = 120

    private fun copyInfo(info: IpInfo) = IpInfo(
        host = info.host,
        dnsType = info.dnsType,
        ttl = info.ttl,
        carrier = info.carrier,
        ip = info.ip,
        port = info.port,
        weight = info.weight,
        zenbeLioSet = info.zenbeLioSet,
        failCount = info.failCount,
        failTime = info.failTime,
        failMsg = info.failMsg,
        expire = info.expire,
    )

    /**
     * Keeps only the addresses that the [HostEvictListener] lets through.
     */
    private fun filterReachable(list: List<IpInfo>, filter: HostEvictListener): List<IpInfo> {
        val result = mutableListOf<IpInfo>()
        for (info in list) {
            // An entry is dropped entirely if it has no address list, if the filter returns null,
            // or if no reachable address is left.
            val ls = info.inetAddressList ?: continue
            val reachable = filter.filter(ls) ?: continue
            if (reachable.isEmpty()) continue
            // A copy is changed rather than the original, so the original entries keep their full
            // address lists. The first reachable address becomes the primary one.
            val nc = copyInfo(info)
            nc.inetAddressList = CopyOnWriteArrayList(reachable)
            nc.inetAddress = reachable.first()
            result += nc
        }
        return result
    }

    @Throws(UnknownHostException::class)
    override fun intercept(chain: Interceptor2.Chain): Response {
        val req = chain.request()
        // proceed runs before any strategy work, so this interceptor only reshapes the results
        // produced by the interceptors after it in the chain.
        val response = chain.proceed(req)
        val host = req.url.host
        val strategy = switcher.strategyFor(host)
        var code = 100
        if (strategy.isEmpty()) {
            code = ttl
            switcher.getReporter()?.report(
                "strategy_unknown",
                "host" to host,
                "strategy" to strategy,
            )
        }
        val filter = HostEvictListener.Factory.create(strategy)
        logger?.log(
            tag,
            "the strategy of host $host is $strategy ${if (code == ttl) ",strategy miss match" else " "}"
        )
        val ips = response.ips
        if (ips.isNullOrEmpty()) {
            code = ttl
            logger?.log(tag, "unavailable host:$host, cannot get any ip address")
        } else {
            logger?.log(tag, "before random weight: $ips")
            WeightSorter.sort(ips) { switcher.weightOf(it) }
            logger?.log(tag, "after random weight: $ips")
        }
        val effective = filterReachable(ips.orEmpty(), filter)
        val visible = effective.toMutableList()
        if (visible.isEmpty()) {
            code = ttl
            logger?.log(tag, "unavailable host:$host, cannot get any ip address")
            switcher.getReporter()
                ?.report("strategy_missed", "host" to host, "strategy" to strategy)
        }
        return response
            .newBuilder()
            .code(code)
            .strategy(filter)
            .ips(visible)
            .build()
    }
}
