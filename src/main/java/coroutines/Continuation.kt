/*
 * Callback that receives a coroutine's success or failure result within its context.
 */
package coroutines

interface Continuation<in T> {
    val context: CoroutineContext

    fun resumeWith(result: Result<T>)
}
