/*
 * Context element base class exposing the key passed to its constructor.
 */
package coroutines

internal abstract class AbstractElement(override val key: CoroutineContext.Key<*>) : CoroutineContext.Element
