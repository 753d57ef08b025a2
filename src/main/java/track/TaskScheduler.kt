package track

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * An app id's crash catcher: its [ThreadConfig] tells which uncaught exceptions are this app id's
 * crashes (CrashCallback reports them).
 */
class TaskScheduler private constructor(val appId: Long) {

    @Volatile
    internal var config: ThreadConfig? = null
        private set

    fun setThreadConfig(threadConfig: ThreadConfig): TaskScheduler = apply { config = threadConfig }

    companion object {
        private val schedulers = ConcurrentHashMap<Long, TaskScheduler>()

        fun create(context: Context, appId: Long): TaskScheduler = schedulers.getOrPut(appId) { TaskScheduler(appId) }

        internal fun all(): Collection<TaskScheduler> = schedulers.values
    }
}
