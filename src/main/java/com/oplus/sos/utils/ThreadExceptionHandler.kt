/*
 * Installs one process-wide uncaught exception handler that logs the exception, runs every
 * registered callback, and then passes the exception to whichever default handler it displaced.
 * Callbacks live in a concurrent map keyed by name, so registering under an existing key replaces
 * the earlier callback and unregister removes it.
 */
package com.oplus.sos.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

object ThreadExceptionHandler {
    @JvmStatic
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val callbacks = ConcurrentHashMap<String, (thread: Thread, throwable: Throwable) -> Unit>()

    /**
     * This always returns the same lazily created instance, so the identity check in register
     * recognises a handler that is already installed.
     */
    private val exceptionHandler: Thread.UncaughtExceptionHandler
        get() = defaultHandler

    private val defaultHandler by lazy {
        createHandler()
    }

    @Volatile
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    @JvmStatic
    fun register(key: String, callback: (thread: Thread, throwable: Throwable) -> Unit) {
        val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Puts this handler back if another default replaced it. The replaced handler is
        // chained and runs after the callbacks.
        if (currentHandler != exceptionHandler) {
            previousHandler = currentHandler
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler)
        }
        callbacks[key] = callback
    }

    @JvmStatic
    fun unregister(key: String) {
        callbacks.remove(key)
    }

    private fun createHandler(): Thread.UncaughtExceptionHandler {
        return Thread.UncaughtExceptionHandler { thread, e -> dispatchException(thread, e) }
    }

    private fun dispatchException(thread: Thread, e: Throwable) {
        LogUtil.logErrorTagged("ThreadUtil","uncaughtException, ${thread}, ${e.message}")
        callbacks.values.forEach { it(thread, e) }
        // previousHandler is null when no default handler existed before the first register; in
        // that case nothing runs after the callbacks.
        previousHandler?.uncaughtException(thread, e)
    }

}
