package app.device.util

import android.os.SystemProperties

/** Reads a system property; empty when it is not set or cannot be read. */
object SystemPropertyUtil {
    fun get(key: String): String = runCatching { SystemProperties.get(key) }.getOrNull() ?: ""
}
