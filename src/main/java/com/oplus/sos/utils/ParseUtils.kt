/*
 * Top-level helpers, exposed to Java as ParseUtils, that turn strings into Boolean, Int or Long
 * and return null when the text does not parse, after logging where the exception was thrown.
 * formatFloat formats with a US locale, so the decimal separator is always a dot.
 */
@file:JvmName("ParseUtils")

package com.oplus.sos.utils

import java.util.Locale

// 辅助函数：处理布尔类型解析
fun String.parseBoolean(): Boolean? = try {
    when {
        // Only "true" or "false", in any letter case, parse; " true" or "yes" give null.
        this.equals("true", ignoreCase = true) -> true
        this.equals("false", ignoreCase = true) -> false
        else -> null
    }
} catch (e: Exception) {
    e.stackTrace[0].apply {
        LogUtil.logErrorTagged(className, "line:$lineNumber $methodName ${e.message}")
    }
    null
}

fun formatFloat(value: Float, decimals: Int): String {
    return if (decimals < 0) {
        // A negative count is treated as zero decimals, and Formatter rounds half up, so 2.5f
        // gives "3"; formatFloat(3.14159f, 2) gives "3.14".
        String.format(Locale.US, "%.0f", value)
    } else {
        String.format(Locale.US, "%." + decimals + "f", value)
    }
}

// 辅助函数：处理整数类型解析
fun String.parseInteger(): Int? = try {
    // toInt rejects surrounding spaces and overflow, so "3000000000" gives null.
    this.toInt()
} catch (e: Exception) {
    e.stackTrace[0].apply {
        LogUtil.logErrorTagged(className, "line:$lineNumber $methodName ${e.message}")
    }
    null
}

fun String.parseLong(): Long? = try {
    this.toLong()
} catch (e: Exception) {
    e.stackTrace[0].apply {
        LogUtil.logErrorTagged(className, "line:$lineNumber $methodName ${e.message}")
    }
    null
}
