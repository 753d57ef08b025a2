/*
 * Runs statistics tasks one at a time on one named background thread, launching each as a
 * coroutine and logging failures instead of throwing.
 */
package sos.statistics

import com.oplus.sos.utils.LogUtil
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * simple common statistics executor
 */
object StatisticsExecutor {

    private const val TAG = "StatisticsExecutor"

    /**
     * Built on first use, so no pool exists until the first executeSerial call.
     */
    private val dispatcher: CoroutineDispatcher by lazy {
        createDispatcher()
    }

    // single worker thread, released after 90 seconds idle
    private fun createDispatcher(): ExecutorCoroutineDispatcher {
        // Core size 0 and maximum 1 with an unbounded queue: extra tasks wait in the queue and run
        // in submission order on the single thread that newThread creates.
        return ThreadPoolExecutor(
            0, 1, 90L, TimeUnit.SECONDS, LinkedBlockingQueue()
        ) { r: Runnable ->
            newThread(r)
        }.asCoroutineDispatcher()
    }

    private fun newThread(r: Runnable): Thread {
        return Thread(r, "statistics-thread")
    }

    fun executeSerial(task: () -> Unit) {
        GlobalScope.launch(dispatcher) {
            // Catching here keeps a throwing task from escaping the coroutine; the error is only
            // logged.
            runCatching {
                task()
            }.onFailure {
                LogUtil.logErrorTagged(TAG, "executeSerial: $it")
            }
        }
    }

}
