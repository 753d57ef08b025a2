package app.device.util

import android.app.Application
import android.os.Process
import app.track.AppRuntime

/** The current process: its name, and whether it is the app's main process (named as the package). */
object ProcessUtil {

    fun getProcessName(): String? = runCatching { Application.getProcessName() }.getOrNull()
        ?: runCatching { java.io.File("/proc/${Process.myPid()}/cmdline").readText().trim('\u0000', ' ') }.getOrNull()

    fun isMainProcess(): Boolean {
        val name = getProcessName()
        return name.isNullOrEmpty() || name == AppRuntime.getContext().packageName
    }
}
