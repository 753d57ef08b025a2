package concurrency

import com.oplus.sos.utils.LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers and the exception handler that the app's own coroutine scopes use.
 */
object DispatcherProvider {
    private const val TAG = "DispatcherProvider"

    /** The dispatcher for blocking background work (disk, reflection, inflation). */
    @JvmStatic
    fun workDispatcher(dispatchers: Dispatchers): CoroutineDispatcher = dispatchers.IO

    /** Logs an uncaught failure of a coroutine instead of letting it end the process. */
    @JvmStatic
    fun exceptionHandler(): CoroutineExceptionHandler = CoroutineExceptionHandler { context, throwable ->
        LogUtil.logErrorTagged(TAG, "coroutine $context failed: $throwable")
    }
}
