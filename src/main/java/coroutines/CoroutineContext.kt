/*
 * Set of elements indexed by key, where a single element acts as a one-entry context and
 * EmptyCoroutineContext is the empty one. The plus operator merges two contexts by folding over
 * the right one and calling minusKey on the left, so the newer element replaces any with the same
 * key.
 */
package coroutines

interface CoroutineContext {
    operator fun <E : Element> get(key: Key<E>): E?

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    /**
     * Adding an empty context returns this unchanged. Otherwise, each right-hand element first
     * removes the old entry with its key; if a ContinuationInterceptor remains, it is taken out
     * and wrapped last, so it sits as the outermost CombinedContext's right side.
     */
    operator fun plus(context: CoroutineContext): CoroutineContext = if (context === EmptyCoroutineContext) this else
        context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyCoroutineContext) element else {
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) CombinedContext(removed, element) else {
                    val left = removed.minusKey(ContinuationInterceptor)
                    if (left === EmptyCoroutineContext) CombinedContext(
                        element,
                        interceptor
                    ) else CombinedContext(
                        CombinedContext(left, element),
                        interceptor
                    )
                }
            }
        }

    fun minusKey(key: Key<*>): CoroutineContext

    interface Key<E : Element>

    interface Element : CoroutineContext {
        val key: Key<*>

        /**
         * Keys are compared with ==, so an element answers only for its own key.
         */
        override operator fun <E : Element> get(key: Key<E>): E? =
            @Suppress("UNCHECKED_CAST")
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R =
            operation(initial, this)

        override fun minusKey(key: Key<*>): CoroutineContext =
            if (this.key == key) EmptyCoroutineContext else this

    }

}
