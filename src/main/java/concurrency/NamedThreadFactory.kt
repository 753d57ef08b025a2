package concurrency

import android.os.Process
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes threads named "<name>-<n>" that run at the given Android scheduling priority
 * ([Process.setThreadPriority], e.g. -1 for slightly above default) and Java thread priority.
 */
class NamedThreadFactory(
    private val name: String,
    private val processPriority: Int,
    private val threadPriority: Int
) : ThreadFactory {
    private val count = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread {
        val thread = Thread({
            Process.setThreadPriority(processPriority)
            runnable.run()
        }, "$name-${count.incrementAndGet()}")
        thread.priority = threadPriority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
        return thread
    }
}
