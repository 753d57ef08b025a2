/*
 * Helpers that walk a Context's wrapper chain down to the Activity beneath it, and that fetch a
 * string resource in a chosen locale, falling back to the context's own locale when the localized
 * lookup throws.
 */
@file:JvmName("ContextUtils")

package com.oplus.sos.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

fun findActivity(context: Context?): Activity? {
    if (context == null) {
        return null
    }
    // Each recursive call peels off one ContextWrapper layer; a Context that is neither a wrapper
    // nor an Activity ends the walk with null.
    if (context !is Activity && context is ContextWrapper) {
        return findActivity(context.baseContext)
    }
    return if (context is Activity) {
        context
    } else {
        null
    }
}

fun Context.createLocalizedContext(local: Locale): Context {
    val configuration = Configuration()
    configuration.setLocale(local)
    return createConfigurationContext(configuration)
}

fun Context.getLocalizedString(id: Int, local: Locale): String {
    val localizedResult = try {
        createLocalizedContext(local).getString(id)
    } catch (e: Exception) {
        val stackTraceElement = e.stackTrace[0]
        val lineNumber: Int = stackTraceElement.lineNumber
        val methodName: String = stackTraceElement.methodName
        LogUtil.logErrorTagged(
            stackTraceElement.className,
            "line:$lineNumber $methodName ${e.message}"
        )
        null
    }

    // A failed localized lookup leaves null here, so the string is read from the receiver's own
    // configuration instead.
    return localizedResult ?: getString(id)
}
