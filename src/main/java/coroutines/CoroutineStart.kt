/*
 * Creates the coroutine for receiver and completion, intercepts it, then resumes it with Unit to
 * start it.
 */
package coroutines

import coroutines.intrinsics.createCoroutineUnintercepted
import coroutines.intrinsics.intercepted

fun <R, T> ((R, Continuation<T>) -> Any?).startCoroutine(receiver: R, completion: Continuation<T>) {
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeWith(Result.success(Unit))
}
