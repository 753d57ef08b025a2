package coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine scope of one service or repository: a supervisor job on the given dispatcher
 * (Dispatchers.Default unless told otherwise), so one failed task does not cancel the others. Its
 * owner cancels it when it ends.
 */
class ServiceCoroutineScope(dispatcher: CoroutineDispatcher = Dispatchers.Default) : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + dispatcher
}
