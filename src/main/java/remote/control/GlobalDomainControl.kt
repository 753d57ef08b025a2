package remote.control

import app.device.util.LogManager

/**
 * Controller for global domain configuration management.
 */
class GlobalDomainControl(id: Long, debug: Boolean) : ControlBase<List<t6.GlobalDomain>>(
        com.oplus.nearx.track.internal.remoteconfig.CloudConfigProductKeys.globalDomainKey(id, debug)
) {
    /**
     * Subscription handle for domain configuration updates.
     */
    private var subscription: d7.a_2? = null

    /**
     * Returns the entity class for global domain configuration.
     *
     * @return The domain entity class
     */
    override fun getEntityClass() = t6.GlobalDomain::class.java

    /**
     * Stops domain monitoring and disposes of the active subscription.
     */
    override fun stop() {
        super.stop()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Subscribes to global domain configuration updates.
     *
     * Delivers domain updates to [subscriber]; errors are logged.
     */
    fun subscribe(subscriber:(List<t6.GlobalDomain>)->Unit) {
        // Queried like the other controls' lists, under the config code the service mapper returns.
        subscription = control.C(productInfo.getConfigCode())
                .b(listOf())
                .d(t6.GlobalDomain::class.java)
                .m(d7.g_2.f.b())
                .j(subscriber) { throwable ->
                    LogManager.getLogger().d(TAG, "subscribe error: ${throwable.message}")
                }
    }

    companion object {
        private const val TAG = "GlobalDomainControl"
    }
}
