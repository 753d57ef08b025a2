package logging

import android.util.Log

/**
 * The track SDK's logger: writes to logcat under "Track." plus the caller's tag while logging is
 * on ([enabled], switched by IdentityStore.setLogEnabled) and the level is at or above [level]
 * (android.util.Log levels; errors always go out).
 */
class Logger {

    @Volatile
    var enabled: Boolean = true

    @Volatile
    var level: Int = Log.DEBUG

    private fun write(priority: Int, tag: String, msg: String, throwable: Throwable? = null) {
        if (priority < Log.ERROR && (!enabled || priority < level)) return
        val text = if (throwable == null) msg else msg + '\n' + Log.getStackTraceString(throwable)
        Log.println(priority, "Track.$tag", text)
    }

    fun log(tag: String, msg: String) = write(Log.VERBOSE, tag, msg)

    fun d(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    fun debug(tag: String, msg: String) = write(Log.DEBUG, tag, msg)

    fun info(tag: String, msg: String) = write(Log.INFO, tag, msg)

    fun warn(tag: String, msg: String, throwable: Throwable? = null) = write(Log.WARN, tag, msg, throwable)

    fun error(tag: String, msg: String) = write(Log.ERROR, tag, msg)
}

fun Logger.debugLog(tag: String, msg: String) = debug(tag, msg)
