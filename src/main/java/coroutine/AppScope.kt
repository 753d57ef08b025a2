package coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app's process-wide coroutine scope. It lives as long as the process, and a failing job does
 * not cancel the others.
 */
object AppScope : CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The dispatcher for background work that may block on files or the network. */
val Dispatchers.background: CoroutineDispatcher
    get() = IO
