/*
 * Writes push logs to android.util.Log under tags prefixed with "Push.", adding the thread name
 * while enabled.
 */
package push

import android.annotation.SuppressLint
import android.util.Log

object PushLogger {

    private var enabled = true

    @JvmStatic
    fun debug(tag: String, msg: String) {
        log(2, tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String) {
        log(5, tag, msg)
    }

    @JvmStatic
    private fun log(logLevel: Int, tag: String, msg: String) {
        printLog(logLevel, tag, msg, null)
    }

    // level: 1 verbose, 2 debug, 3 info, 4 warn, 5 error
    @SuppressLint("LogUse")
    @JvmStatic
    private fun printLog(level: Int, tag: String, msg: String, tr: Throwable?) {
        val logTag = "Push.$tag"
        // enabled only controls the thread-name prefix; messages are logged either way.
        val logMsg = if(enabled) "[${Thread.currentThread().name}]$msg" else msg
        // Levels outside 1 to 5 are dropped without output; only debug (2) and error (5) are
        // reachable from the public methods.
        when (level) {
            1 -> Log.v(logTag, logMsg, tr)
            2 -> Log.d(logTag, logMsg, tr)
            3 -> Log.i(logTag, logMsg, tr)
            4 -> Log.w(logTag, logMsg, tr)
            5 -> Log.e(logTag, logMsg, tr)
        }
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        PushLogger.enabled = enabled
    }
}
