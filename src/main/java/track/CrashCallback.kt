package track

import crash.ReportUtils

/**
 * Receives the crashes the app ids' catchers take. [register] installs the process's uncaught
 * exception handler: each catcher (TaskScheduler) whose config claims the exception gets it
 * reported, then the exception goes on to the handler that was there before.
 */
abstract class CrashCallback {

    abstract fun onException(entity: ReportUtils): Boolean

    companion object {
        @Volatile
        private var callback: CrashCallback? = null

        @Synchronized
        fun register(crashCallback: CrashCallback) {
            if (callback == null) {
                val previous = Thread.getDefaultUncaughtExceptionHandler()
                Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                    report(thread, e)
                    previous?.uncaughtException(thread, e)
                }
            }
            callback = crashCallback
        }

        private fun report(thread: Thread, e: Throwable) {
            val cb = callback ?: return
            TaskScheduler.all().forEach { scheduler ->
                val config = scheduler.config ?: return@forEach
                runCatching {
                    if (config.shouldCatch(thread, e)) {
                        cb.onException(ReportUtils.of(scheduler.appId, thread, e, config.version, config.extraInfo))
                    }
                }
            }
        }
    }
}
