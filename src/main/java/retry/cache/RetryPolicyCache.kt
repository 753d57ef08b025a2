/*
 * Hands out one RetryPolicy per product id, held in a lazily created map by weak references, so a
 * policy nobody else holds can be collected and later rebuilt.
 */
package retry.cache

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object RetryPolicyCache {

    private val lazyCache: Lazy<ConcurrentHashMap<String, WeakReference<RetryPolicy>>> = lazy {
        ConcurrentHashMap<String, WeakReference<RetryPolicy>>()
    }

    private val cache: ConcurrentHashMap<String, WeakReference<RetryPolicy>>
        get() = lazyCache.value

    fun forProductId(productId: String): RetryPolicy {
        require(productId.isNotBlank()) { "productId can not be blank!" }

        // A collected policy reads as null here, so a new one is created and stored below.
        cache[productId]?.get()?.let { return it }

        return RetryPolicy().also { policy ->
            cache[productId] = WeakReference(policy)
        }
    }
}
