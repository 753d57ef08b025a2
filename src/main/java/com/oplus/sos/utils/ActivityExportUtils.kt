/*
 * Reports whether a given activity component is declared exported, asking the package manager
 * through the app-wide context when no context is passed.
 */
package com.oplus.sos.utils

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import satellite.AppContextHolder

object ActivityExportUtils {
    @JvmStatic
    fun isActivityExported(activityName: ComponentName): Boolean {
        return queryActivityExported(activityName = activityName)
    }

    @JvmStatic
    fun queryActivityExported(
        context: Context = AppContextHolder.get(),
        activityName: ComponentName
    ): Boolean {
        return try {
            context.packageManager.getActivityInfo(activityName, PackageManager.MATCH_ALL).exported
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.logErrorTagged("PackageInfoUtils", "get ActivityExported error.")
            false
        }
    }
}
