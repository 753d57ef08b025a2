package remote.control

import app.device.util.LogManager
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.AppConfigEntity

/**
 * Controller for application-level configuration management.
 */
class AppConfigControl(id: Long, debug: Boolean) : ControlBase<AppConfigEntity>(
        com.oplus.nearx.track.internal.remoteconfig.CloudConfigProductKeys.appConfigKey(id, debug)
) {
    /**
     * Subscription handle for configuration updates.
     */
    private var subscription: d7.a_2? = null

    /**
     * Returns the entity class for application configuration.
     *
     * @return The AppConfigEntity class
     */
    override fun getEntityClass() = AppConfigEntity::class.java

    /**
     * Stops configuration monitoring and cleans up resources.
     *
     * Disposes of any active subscription.
     */
    override fun stop() {
        // The control is stopped before the subscription is disposed. Failures in dispose are
        // swallowed, so this block never makes stop() throw.
        super.stop()
        runCatching {
            subscription?.dispose()
            subscription = null
        }
    }

    /**
     * Subscribes to application configuration updates.
     *
     * Delivers configuration updates to [subscriber]; errors are logged.
     */
    fun subscribe(subscriber:(AppConfigEntity)->Unit)  {
        // Each call replaces the stored handle, and stop() disposes only the last one stored. c()
        // pairs with this single-entity subscriber, while the list controls use d() with an empty
        // list.
        subscription = control.C(productInfo.getConfigCode())
                .b(AppConfigEntity())
                .c(
                        AppConfigEntity::class.java
                )
                .m(d7.g_2.f.b())
                .j(subscriber) { throwable ->
                    LogManager.getLogger().d(TAG, "subscribe error: ${throwable.message}")
                }
    }

    companion object {
        private const val TAG = "AppConfigControl"
    }
}
