/*
 * Hands out one GslbConfigSubscriber per non-blank productId, cached through weak references so
 * that a collected subscriber is replaced by a fresh one on the next lookup.
 */
package app.gslb

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object ProductGslbRegistry {
    private val cacheHolder = lazy { ConcurrentHashMap<String, WeakReference<GslbConfigSubscriber>>() }
    private val cache by cacheHolder

    fun forProduct(productId: String): GslbConfigSubscriber {
        if (productId.isBlank()) throw IllegalArgumentException("productId can not be blank!")
        return cache[productId]?.get()
            ?: GslbConfigSubscriber().also { cache[productId] = WeakReference(it) }
    }
}
