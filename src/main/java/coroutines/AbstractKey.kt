/*
 * Key for an element subtype: isSubKey accepts this key itself or the root base key, found by
 * following nested AbstractKeys through topKey, and tryCast narrows a matching element with
 * safeCast.
 */
package coroutines

internal abstract class AbstractKey<B : CoroutineContext.Element, E : B>(
    baseKey: CoroutineContext.Key<B>,
    private val safeCast: (element: CoroutineContext.Element) -> E?
) : CoroutineContext.Key<E> {
    private val topKey: CoroutineContext.Key<*> =
        if (baseKey is AbstractKey<*, *>) baseKey.topKey else baseKey

    fun isSubKey(key: CoroutineContext.Key<*>): Boolean = key === this || topKey === key

    fun tryCast(element: CoroutineContext.Element): E? = safeCast(element)
}
