package remote.control

import app.device.util.LogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity

/**
 * Controller for global configuration management.
 */
class GlobalConfigControl(id: Long, debug: Boolean) : ControlBase<List<GlobalConfigEntity>>(
        com.oplus.nearx.track.internal.remoteconfig.CloudConfigProductKeys.globalConfigKey(id, debug)
) {
    /**
     * Subscription handle for configuration updates.
     */
    private var subscription: d7.a_2? = null

    /**
     * Returns the entity class for global configuration.
     *
     * @return The GlobalConfigEntity class
     */
    override fun getEntityClass() = GlobalConfigEntity::class.java

    /**
     * Stops configuration monitoring and cleans up resources.
     *
     * Disposes of any active subscription.
     */
    override fun stop() {
        // The control is stopped before the subscription is disposed. runCatching keeps a dispose
        // failure from escaping stop().
        super.stop()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Subscribes to global configuration updates.
     *
     * Delivers configuration updates to [subscriber]; errors are logged.
     */
    fun subscribe(subscriber:(List<GlobalConfigEntity>)->Unit) {
        // Each call overwrites the stored handle, and stop() disposes only the last one stored.
        // listOf() is given to b(), which pairs with d() for the list-typed subscriber.
        subscription = control.C(productInfo.getConfigCode())
                .b(listOf())
                .d(
                        GlobalConfigEntity::class.java
                )
                .m(d7.g_2.f.b())
                .j(subscriber) { throwable ->
                    LogManager.getLogger().d(TAG, "subscribe error: ${throwable.message}")
                }
    }

    companion object {
        private const val TAG = "GlobalConfigControl"
    }
}
