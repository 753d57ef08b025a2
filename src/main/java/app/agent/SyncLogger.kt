/*
 * Writes sync logs to Android's Log under tags prefixed "Sync.". debug, info and error map to
 * levels 2, 3 and 5. While debug is enabled, each message is prefixed with the calling thread's
 * name in brackets.
 */
package app.agent

import android.util.Log

object SyncLogger {
    private var debugEnabled = true

    @JvmStatic
    fun debug(tag: String, msg: String) {
        log(2, tag,  msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        log(5, tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        log(3, tag, msg)
    }

    @JvmStatic
    fun setDebugEnabled(enabled: Boolean) {
        debugEnabled = enabled
    }

    private fun log(level: Int, tag: String, message: String) {
        logWithThrowable(level, tag, message, null)
    }

    // Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error.
    private fun logWithThrowable(level: Int, tag: String, message: String, throwable: Throwable?) {
        val logTag = "Sync.$tag"
        val formatted = if (debugEnabled) {
            "[" + Thread.currentThread().name + "]" + message
        } else {
            message
        }

        // Levels outside 1 to 5 produce no output.
        when (level) {
            1 -> Log.v(logTag, formatted, throwable)
            2 -> Log.d(logTag, formatted, throwable)
            3 -> Log.i(logTag, formatted, throwable)
            4 -> Log.w(logTag, formatted, throwable)
            5 -> Log.e(logTag, formatted, throwable)
        }
    }
}
