package coroutine

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The application's coroutine scope: it lives as long as the process, so work launched in it
 * outlives any screen. Its supervisor job keeps one failed task from cancelling the others; tasks
 * run on the default dispatcher unless they name another.
 */
object AppScope : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        SupervisorJob() + Dispatchers.Default + CoroutineName("AppScope")
}
