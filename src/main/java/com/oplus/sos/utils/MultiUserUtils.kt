package com.oplus.sos.utils

import android.content.Context
import android.os.UserManager
import satellite.AppContextHolder

/**
 * Utility class for multi-user related operations
 */
object MultiUserUtils {
    private const val TAG = "MultiUserUtils"

    /**
     * Checks if the current user is the primary user (system user);
     * treats the user as primary when the check fails
     */
    @JvmStatic
    fun isPrimaryUser(context: Context = AppContextHolder.getApplication()): Boolean =
        try {
            // "user" is the UserManager service name. A null result fails the cast, and that
            // failure is caught below.
            val userManager = context.getSystemService("user") as UserManager
            val isPrimaryUser = userManager.isSystemUser
            LogUtil.logDebugTagged(TAG, "isPrimaryUser = $isPrimaryUser")
            isPrimaryUser
        } catch (e: Exception) {
            // Logs using the throwing frame's class as the tag.
            val ste = e.stackTrace[0]
            LogUtil.logErrorTagged(
                ste.className,
                "line:" + ste.lineNumber + " " + ste.methodName + " " + e.message
            )
            true
        }

}
