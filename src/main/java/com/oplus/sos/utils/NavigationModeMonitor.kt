/*
 * Tracks whether the secure setting for navigation bar hiding indicates gesture navigation, and
 * caches the answer in a private nullable flag. registerObserver installs a single ContentObserver
 * on that setting. Each change notification calls refreshGestureNavMode, which re-queries the
 * setting through the application context and overwrites the cached flag. The flag stays null
 * until the first refresh.
 */
package com.oplus.sos.utils

import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import android.util.Log
import satellite.AppContextHolder

object NavigationModeMonitor {

    private var observer: NavigationModeObserver? = null


    private var isGestureNavMode: Boolean? = null
    class NavigationModeObserver: ContentObserver(null) {

        override fun onChange(selfChange: Boolean) {
            Log.i("NavigationModeObserver", "selfChange = $selfChange")
            refreshGestureNavMode()
        }
    }

    @JvmStatic
    fun registerObserver(context: Context){
        // The early return means repeated calls register only one observer. The field is assigned
        // before registering, so a registration that throws is not attempted again.
        if (observer != null) return
        observer = NavigationModeObserver()
        try {
            context.contentResolver.registerContentObserver(
                Settings.Secure.getUriFor("hide_navigationbar_enable"),
                true,
                observer!!
            )
        } catch (e: Throwable) {
            Log.e("NavigationModeObserver", "init th =  $e")
        }

    }

    private fun queryGestureNavMode(context: Context): Boolean {
        var isGestureNavMode = false
        try {
            // Values 2 and 3 count as gesture modes. 0, which is also the default when the setting
            // is unset, and any other value mean not gesture.
            val gestures = 2
            val threeGestures = 3
            val navState = Settings.Secure.getInt(
                context.contentResolver,
                "hide_navigationbar_enable",
                0
            )
            isGestureNavMode = navState == gestures || navState == threeGestures
        } catch (e: Exception) {
            // On failure the method logs the top stack frame and returns false.
            val stackTraceElement = e.stackTrace[0]
            val lineNumber: Int = stackTraceElement.lineNumber
            val methodName: String = stackTraceElement.methodName
            LogUtil.logErrorTagged(
                stackTraceElement.className,
                "line:$lineNumber $methodName ${e.message}"
            )
        }
        LogUtil.logDebugTagged("NavigationModeObserver", "isGestureNavMode = $isGestureNavMode")
        return isGestureNavMode
    }

    @JvmStatic
    fun refreshGestureNavMode(){
        val application: Application = AppContextHolder.getApplication()
        isGestureNavMode = queryGestureNavMode(application)
    }
}
