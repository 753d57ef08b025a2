package remote.control

import app.device.util.LogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity

/**
 * Controller for event rule configuration management.
 */
class EventRuleControl(id: Long, debug: Boolean) : ControlBase<List<EventRuleEntity>>(
        com.oplus.nearx.track.internal.remoteconfig.CloudConfigProductKeys.eventRuleKey(id, debug)
) {
    /**
     * Subscription handle for rule updates.
     */
    private var subscription: d7.a_2? = null

    /**
     * Returns the entity class for event rule configuration.
     *
     * @return The EventRuleEntity class
     */
    override fun getEntityClass() = EventRuleEntity::class.java

    /**
     * Stops rule monitoring and cleans up resources.
     *
     * Disposes of any active subscription.
     */
    override fun stop() {
        // The control is stopped before the subscription is disposed. Failures during dispose are
        // caught, so this block never makes stop() throw.
        super.stop()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Subscribes to event rule configuration updates.
     *
     * Delivers rule updates to [subscriber]; errors are logged.
     */
    fun subscribe(subscriber:(List<EventRuleEntity>)->Unit) {
        // Each call replaces the stored handle, so stop() disposes only the most recent
        // subscription. An empty list is passed to b(), which pairs with d() for list delivery.
        subscription = control.C(productInfo.getConfigCode())
                .b(listOf())
                .d(
                        EventRuleEntity::class.java
                )
                .m(d7.g_2.f.b())
                .j(subscriber) { throwable ->
                    LogManager.getLogger().d(TAG, "subscribe error: ${throwable.message}")
                }
    }

    companion object {
        private const val TAG = "EventRuleControl"
    }
}
