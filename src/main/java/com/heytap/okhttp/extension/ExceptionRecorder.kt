package com.heytap.okhttp.extension

import a8.CallMetricsStore
import okhttp3.Call
import okhttp3.OkHttpClient

/**
 * Adds exception details to the metrics attached to the call; does nothing when none are attached.
 */
object ExceptionRecorder {
    @JvmStatic
    fun recordException(client: OkHttpClient, call: Call, e: Exception) {
        val metrics = CallMetricsStore.metricsOf(call)
        // Each entry is the exception class name, a colon, then its message, ending with a newline.
        metrics?.costs()?.errors()?.append(e.javaClass.name)?.append(":")?.append(e.message)?.append("\n")
    }
}
