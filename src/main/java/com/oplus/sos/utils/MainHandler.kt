package com.oplus.sos.utils

import android.os.Handler
import android.os.Looper

/**
 * The app's one Handler on the main looper, for posting work and delayed work to the UI thread.
 */
object MainHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getMainHandler(): Handler = handler
}
