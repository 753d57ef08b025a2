/*
 * Context element that can wrap continuations and later release them. Its get and minusKey
 * overrides also accept an AbstractKey whose base chain reaches this element's key, so such a key
 * finds or removes the interceptor only when its safeCast accepts it.
 */
package coroutines

interface ContinuationInterceptor : CoroutineContext.Element {
    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        if (key is AbstractKey<*, *>) {
            return if (key.isSubKey(this.key)) (key.tryCast(this) as? E) else null
        }
        @Suppress("UNCHECKED_CAST")
        return if (Key === key) this as E else null
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        if (key is AbstractKey<*, *>) {
            return if (key.isSubKey(this.key) && key.tryCast(this) != null) EmptyCoroutineContext else this
        }
        // Plain keys match only by identity with the companion Key.
        return if (Key === key) EmptyCoroutineContext else this
    }

    fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T>

    fun releaseInterceptedContinuation(continuation: Continuation<*>)
}
