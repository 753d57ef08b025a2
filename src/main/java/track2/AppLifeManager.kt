/*
 * Counts started activities across the app to tell when it leaves the foreground, and forwards
 * resume and pause events to AppLifecycleTracker. register must be called with the Application
 * before any counting happens. When a stop brings the count to zero, it sends an exit event,
 * writes a log line and notifies each listener in the order added.
 */
package track2

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.device.util.LogManager
import app.track.lifecycle.AppLifecycleTracker

class AppLifeManager : Application.ActivityLifecycleCallbacks {
    private var activityCount = 0
    private val listeners = ArrayList<BackgroundListener?>()

    /**
     * True means no activity is started, e.g. after two starts and two stops the count is back at
     * 0.
     */
    private val isInForeground: Boolean
        get() = activityCount == 0

    private fun notifyBackground() {
        AppLifecycleTracker.sendAppExitEvent()
        LogManager.getLogger().log("GotoBackground", "In background, upload all data")
        for (listener in listeners) {
            listener?.onBackground()
        }
    }

    fun addListener(listener: BackgroundListener) {
        listeners.add(listener)
    }

    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onActivityStarted(activity: Activity) {
        // When switching activities, the next one is started before the previous one stops, so the
        // count stays above zero and no background event fires.
        activityCount++
    }

    override fun onActivityResumed(activity: Activity) {
        AppLifecycleTracker.onActivityResumed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        AppLifecycleTracker.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
        // No started activity left: the app has gone to the background
        if (isInForeground) {
            notifyBackground()
        }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object {
        val instance: AppLifeManager by lazy { AppLifeManager() }
    }
}
