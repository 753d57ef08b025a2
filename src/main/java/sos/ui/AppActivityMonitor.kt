/*
 * Shows and dismisses a floating window as specific in-call activities come to the foreground and
 * leave it, using the vendor app-switch service. The shared `instance` holds one observer, and
 * `registerActivity` adds a name to the watched list before registering that observer with the
 * whole list. `unregister` passes the same observer object back. The floating window manager and
 * the Application are resolved lazily on first use. Failures in either call are logged, not
 * thrown.
 */
package sos.ui

import android.app.Application
import app.floatwindow.FloatingWindowManager
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import com.oplus.sos.utils.LogUtil
import satellite.AppContextHolder

class AppActivityMonitor {

    private val monitorHelper: FloatingWindowManager by lazy {
        FloatingWindowManager.instance
    }

    private val application: Application by lazy {
        AppContextHolder.getApplication()
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it; `registerActivity` only appends to
         * it, so it never shrinks.
         */
        val inCallActivities: MutableList<String> = mutableListOf(
            "com.android.incallui.mvvm.view.CustomOplusInCallActivity",
            "com.android.incallui.OplusInCallActivity",
            "com.android.incallui.foldscreen.presentation.activity.FoldScreenInCallGestureActivity",
            "com.android.incallui.OplusInCallTabletActivity"
        )

        val instance: AppActivityMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AppActivityMonitor()
        }

    }

    /**
     * Kept as one field so that `unregister` removes the same observer reference that registration
     * added.
     */
    private val switchObserver: OplusAppSwitchManager.OnAppSwitchObserver =
        object : OplusAppSwitchManager.OnAppSwitchObserver {
            // Only activity-level events drive the window: entering a watched activity shows it
            // with a countdown, and leaving one dismisses it. App-level enter and exit do nothing.
            override fun onActivityEnter(info: OplusAppEnterInfo) {
                LogUtil.logDebugTagged(
                    "AppActivityMonitor",
                    "OnAppSwitchObserver: onActivityEnter , info.targetName = " + info.targetName
                )
                monitorHelper.showWithCountDown()
            }

            override fun onActivityExit(info: OplusAppExitInfo) {
                LogUtil.logDebugTagged(
                    "AppActivityMonitor",
                    "OnAppSwitchObserver: onActivityExit , info.targetName = " + info.targetName
                )
                monitorHelper.dismissFloatWindow()
            }

            override fun onAppEnter(info: OplusAppEnterInfo) {

            }

            override fun onAppExit(info: OplusAppExitInfo) {
            }
        }

    fun registerActivity(activityName: String) {
        // Any exception, including one from the vendor service, is caught and only logged, so the
        // caller gets no failure signal.
        try {
            LogUtil.logDebugTagged("AppActivityMonitor", "registerOplusImpl currentActivityName = $activityName")
            val config = OplusAppSwitchConfig()
            // Empty names and names already in the list are skipped, so repeated calls with the
            // same activity do not add duplicates.
            if (activityName.isNotEmpty() && !inCallActivities.contains(activityName)) {
                inCallActivities.add(activityName)
            }
            // config type 1 with the watched activity names
            config.addAppConfig(
                1,
                inCallActivities
            )
            // Runs on every call, even when no name was added, so each call registers the observer
            // again with the current list.
            OplusAppSwitchManager.getInstance()
                .registerAppSwitchObserver(application, switchObserver, config)
        } catch (e: Exception) {
            LogUtil.logErrorTagged("AppActivityMonitor", "registerOplusImpl error $e")
        }
    }

    fun unregister() {
        try {
            LogUtil.logDebugTagged("AppActivityMonitor", "unregisterOplusImpl")
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(application, switchObserver)
        } catch (e: Exception) {
            LogUtil.logErrorTagged("AppActivityMonitor", "unregisterOplusImpl error $e")
        }
    }
}
