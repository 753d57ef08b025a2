package dornetec

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import miberen.MibeRen

/**
 * Outward-facing surface for the IP-routing feature.
 */
interface IpSwitcher {
    /**
     * Adds the strategy interceptor to [heytapCenter] so that resolved
     * addresses are ordered by the routing layer.
     */
    fun register(heytapCenter: MibeRen)

    /**
     * Wire this switcher into the supplied center and cloud config for [productId].
     */
    fun configure(cloudConfigCtrl: CloudConfigCtrl, heytapCenter: MibeRen, productId: String)

    /**
     * Per-host strategy and per-address state consulted when ordering and filtering resolved
     * addresses.
     */
    interface IpStrategyStore {
        // missSimulation is passed as false by IpSwitcherCenter.
        fun strategyFor(hostName: String, missSimulation: Boolean): String

        /** Records a connection failure for [address]. */
        fun recordFailure(address: String)

        // Used as the sort key when StrategyInterceptor orders resolved addresses.
        fun weightOf(address: String): Int
    }

    /** Vends the default switcher. */
    companion object SwitcherFactory {
        /** Returns a fresh IP switcher. */
        fun create(): IpSwitcher = IpSwitcherCenter()
    }
}
