package com.oplus.sos.utils

/**
 * Logs a failure that the caller swallows, under the class name of the frame that threw, with its
 * line, method and message.
 */
fun logSilentFailure(throwable: Throwable) {
    val element = throwable.stackTrace.firstOrNull()
    if (element == null) {
        LogUtil.logErrorTagged("SilentFailure", "${throwable.message}")
        return
    }
    LogUtil.logErrorTagged(element.className, "line:${element.lineNumber} ${element.methodName} ${throwable.message}")
}
