package retry.cache

import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.okhttp.extension.retry.RetryEntity

/**
 * Retry counts per host, taken from the retry entities delivered by cloud config.
 */
class RetryPolicy {
    /**
     * Replaced as a whole by each cloud config delivery. Until the first delivery it is null, so
     * every host gets 0.
     */
    @Volatile
    private var entities: List<RetryEntity>? = null
    @Volatile
    private var subscribed: Boolean = false

    /**
     * Returns the retry count configured for [host], limited to 0..2.
     * A value that is not a number gives 1; a host without an entry gives 0.
     */
    fun getRetryCount(host: String): Int {
        entities?.let { entityList ->
            for (entity in entityList) {
                // Only the first entity for a host is used; later entries with the same host are
                // ignored.
                if (entity.b() == host) {
                    return try {
                        val retryCount = entity.a().toInt()
                        // Clamped to 0..2, e.g. "5" gives 2 and "-3" gives 0.
                        when {
                            retryCount < 0 -> 0
                            retryCount > 2 -> 2
                            else -> retryCount
                        }
                    } catch (e: Exception) {
                        1
                    }
                }
            }
        }
        return 0
    }

    fun subscribe(cloudConfigCtrl: CloudConfigCtrl) {
        if (!subscribed) {
            synchronized(this) {
                // Double-check to prevent multiple subscriptions
                if (subscribed) return
                // Set before the observer is attached, so a failing subscription is not retried by
                // later calls.
                subscribed = true
            }
            // Subscribe to cloud config updates
            cloudConfigCtrl.u(RetryConfigSource::class.java)
                .observeRetryEntities()
                .i { entities = it }
        }
    }
}
