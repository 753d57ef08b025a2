package remote.control

import app.device.util.LogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity

/**
 * Controller for event blacklist configuration management.
 *
 * Provides the list of blacklisted events from cloud config.
 */
class EventBlackListControl(id: Long, debug: Boolean) : ControlBase<List<EventBlackEntity>>(
        com.oplus.nearx.track.internal.remoteconfig.CloudConfigProductKeys.eventBlackKey(id, debug)
) {
    /**
     * Subscription handle for blacklist updates.
     */
    private var subscription: d7.a_2? = null

    /**
     * Stops blacklist monitoring and cleans up resources.
     *
     * Disposes of any active subscription.
     */
    override fun stop() {
        // The control is stopped before the subscription is disposed. runCatching swallows any
        // failure from dispose, so stop() does not throw from this block.
        super.stop()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Returns the entity class for event blacklist configuration.
     *
     * @return The EventBlackEntity class
     */
    override fun getEntityClass() = EventBlackEntity::class.java

    /**
     * Subscribes to blacklist configuration updates.
     *
     * Delivers blacklist updates to [subscriber]; errors are logged.
     */
    fun subscribe(subscriber: (List<EventBlackEntity>) -> Unit) {
        // Each call overwrites the stored handle, and stop() disposes only the latest one. An
        // empty list is passed to b() along with d() for this list-typed subscriber.
        subscription = control.C(productInfo.getConfigCode())
                .b(listOf())
                .d(EventBlackEntity::class.java)
                .m(d7.g_2.f.b())
                .j(subscriber) { throwable ->
                    LogManager.getLogger().d(TAG, "subscribe error: ${throwable.message}")
                }
    }

    companion object {
        private const val TAG = "BlackListControl"
    }
}
