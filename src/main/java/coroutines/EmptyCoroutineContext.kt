/*
 * Context with no elements: lookups return null, fold returns the initial value, plus returns the
 * other context and minusKey returns itself.
 */
package coroutines

import java.io.Serializable

object EmptyCoroutineContext : CoroutineContext, Serializable {
    private const val serialVersionUID: Long = 0

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? = null

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"

    /**
     * Deserialization resolves to the singleton, so identity checks against EmptyCoroutineContext
     * still hold.
     */
    private fun readResolve(): Any = EmptyCoroutineContext
}
