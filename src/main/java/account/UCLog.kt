/*
 * Writes Android log lines with the tag "UCAccount." plus the given tag; debug goes to Log.d and
 * error to Log.e.
 */
package account

import android.util.Log

object UCLog {

    /**
     * Only controls the thread-name prefix on messages; messages are logged either way.
     */
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun debug(tag: String, msg: String) {
        log(2, tag, msg)
    }

    fun error(tag: String, msg: String) {
        log(5, tag, msg)
    }

    private fun log(priority: Int, tag: String, msg: String) {
        braceLog(priority, tag, msg, null)
    }

    private fun braceLog(priority: Int, tag: String, msg: String, tr: Throwable?) {
        val result = "UCAccount.$tag"
        val message = if (enabled) {
            "[${Thread.currentThread().name}]$msg"
        } else {
            msg
        }
        // 级别 1..5 依次对应 v/d/i/w/e
        when (priority) {
            1 -> Log.v(result, message, tr)
            2 -> Log.d(result, message, tr)
            3 -> Log.i(result, message, tr)
            4 -> Log.w(result, message, tr)
            5 -> Log.e(result, message, tr)
        }
    }
}
