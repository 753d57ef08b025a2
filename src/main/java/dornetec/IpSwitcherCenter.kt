/*
 * Connects the routing layer to a per-product strategy store. configure registers this object as
 * an event dispatcher on the center, then creates and starts the store through HttpDnsFactory,
 * then builds a StatReporter from the center's TrackConfig. register installs a
 * StrategyInterceptor that calls back into strategyFor and weightOf during lookups, while onEvent
 * feeds connection failures into the same store. Both fields stay null until configure runs, so
 * lookups before that see the "default" strategy and weight 0, and failures are neither recorded
 * nor reported.
 */
package dornetec

import callevents.CallContext
import callevents.EventDispatcher
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import core.ConnectionEvent
import miberen.MibeRen
import httpdns.HttpDnsFactory
import track.TrackConfig
import track.TrackDefaults
import java.net.InetSocketAddress

/**
 * Default [IpSwitcher]: orders resolved addresses by the per-host strategy
 * and reports connection failures.
 */
class IpSwitcherCenter : IpSwitcher, EventDispatcher {
    @Volatile
    private var reporter: StatReporter? = null

    @Volatile
    private var strategyCache: IpSwitcher.IpStrategyStore? = null

    override fun register(heytapCenter: MibeRen) {
        heytapCenter.addInterceptor(StrategyInterceptor(this, heytapCenter.logger))
    }

    /**
     * Listens for connection failures, records them in the [IpSwitcher.IpStrategyStore]
     * and reports them.
     */
    override fun onEvent(event: ConnectionEvent, call: CallContext, vararg obj: Any?) {
        when (event) {
            ConnectionEvent.CONNECTION_FAILED -> {
                // The failure is handled only when the first extra argument is an
                // InetSocketAddress; otherwise it is dropped without a record or report.
                val given = obj.getOrNull(0) as? InetSocketAddress ?: return
                val rawIp = given.address?.hostAddress.orEmpty()
                // An address with no InetAddress yields an empty IP string, and that empty string
                // is still passed to recordFailure.
                strategyCache?.recordFailure(rawIp)
                reporter?.report(
                    eventName = "10002",
                    "host" to (given.address?.hostName ?: ""),
                    "address" to rawIp,
                )
            }

            else -> Unit
        }
    }

    override fun configure(
        cloudConfigCtrl: CloudConfigCtrl,
        heytapCenter: MibeRen,
        productId: String,
    ) {
        heytapCenter.registerDispatcher(this)
        val strategyStore = HttpDnsFactory.create(
            productId = productId,
            heytapCenter = heytapCenter,
            cloudConfigCtrl = cloudConfigCtrl,
        )
        strategyStore.start()
        // The store is started before it is published here, so the interceptor cannot read it
        // before start has run.
        strategyCache = strategyStore
        val trackConfig = heytapCenter.getService(TrackConfig::class.java)
        reporter = StatReporter(
            heytapCenter.context,
            TrackDefaults.APP_TYPE,
            trackConfig,
            heytapCenter.logger
        )
    }

    fun strategyFor(hostName: String) =
        strategyCache?.strategyFor(hostName, missSimulation = false) ?: "default"

    /**
     * An empty address skips the store. An empty address or a missing store both give weight 0.
     */
    fun weightOf(address: String) = address
        .takeIf { it.isNotEmpty() }
        ?.let { strategyCache?.weightOf(it) } ?: 0

    fun getReporter() = reporter

}
