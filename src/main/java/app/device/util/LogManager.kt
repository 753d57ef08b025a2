package app.device.util

import android.util.Log
import java.util.concurrent.Executors
import logging.Logger

/**
 * Holder of the track SDK's one [Logger] and of its small background executor (work that must
 * not run on the caller's thread: storing app ids, building device ids).
 */
object LogManager {

    @get:JvmName("loggerInstance")
    val logger: Logger = Logger()

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "track-background") }

    @JvmStatic
    fun getLogger(): Logger = logger

    fun logger(): Logger = logger

    fun execute(task: () -> Unit) {
        executor.execute { runCatching(task).onFailure { logger.warn("LogManager", "task failed", it) } }
    }

    fun schedule(task: () -> Unit) = execute(task)

    fun getStackTraceString(e: Throwable): String = Log.getStackTraceString(e)
}

/** Calls of the track SDK log through this, as LogManager.getLogger(). */
fun getLogger(): Logger = LogManager.logger

fun Throwable.getStackMsg(): String = Log.getStackTraceString(this)

/** Logging helpers that take the logger, as the SDK's record and upload steps call them. */
object TrackLogger {
    fun debug(logger: Logger, tag: String, msg: String) = logger.debug(tag, msg)

    fun info(logger: Logger, tag: String, msg: String) = logger.info(tag, msg)

    fun warn(logger: Logger, tag: String, msg: String) = logger.warn(tag, msg)
}
