/*
 * Turns activity lifecycle callbacks into app start and app exit events. onActivityPaused records
 * the time and the current screen. onActivityResumed compares the resume time with the last pause
 * time against the session timeout. When the gap is long enough, it refreshes the session ID,
 * sends any pending exit event, and then sends a start event that names the previous screen. The
 * state lives in this object and is shared by all activities, and SessionState is reset after
 * every resume.
 */
package app.track.lifecycle

import android.app.Activity
import org.json.JSONObject
import app.track.AppRuntime
import app.track.SessionIdHelper
import screen.getScreenName
import screen.getScreenOrientation
import track.IdentityStore
import app.device.util.EventJsonBuilder
import app.device.util.getLogger
import kotlin.math.abs

internal object AppLifecycleTracker {
    /**
     * Starts at 0, so on the first resume the gap is the whole current epoch time and normally
     * counts as a new start.
     */
    private var pauseTime: Long = 0L
    private var resumeTime: Long = 0L

    /**
     * Null until the first pause, so the first start event carries a null previous screen.
     */
    private var previousScreen: String? = null

    /** App 退出，创建退出 event */
    fun sendAppExitEvent() {
        // Without a default instance, no event is sent.
        val track = IdentityStore.defaultInstance()
        if (track != null) {
            getLogger().debug("ClientVisitHelper", "client exit, create a track event")
            val clientExitJson = JSONObject().apply {
                put("\$backgroundSessionId", SessionState.getBackgroundSessionId())
                put("\$backgroundSessionTime", SessionState.getBackgroundSessionTime())
                put("\$ExitReaSon", SessionState.getExitReason())
            }
            track.trackEvent(
                "\$preset_event",
                "\$app_exit",
                clientExitJson
            )
        }
    }

    private fun sendAppStartEvent(activity: Activity) {
        val track = IdentityStore.defaultInstance()
        if (track != null) {
            val currentScreen = activity.getScreenName()
            val screenOrientation = activity.getScreenOrientation()
            getLogger().debug("ClientVisitHelper",
                "client start, start a track event, currentScreen=[$currentScreen]")
            val jsonObject = JSONObject()
            jsonObject.put(
                "\$previousScreen",
                previousScreen
            )
            jsonObject.put(
                "\$currentScreen",
                currentScreen
            )
            jsonObject.put(
                "\$ExitReaSon",
                SessionState.getExitReason()
            )
            // Fields from the orientation object are merged into the same JSON before tracking.
            EventJsonBuilder.injectAnnotatedFields(screenOrientation, jsonObject)
            track.trackEvent(
                "\$preset_event",
                "\$app_start",
                jsonObject
            )
        }
    }

    fun onActivityStopped() {
        SessionState.recordBackground()
    }

    fun onActivityPaused(activity: Activity) {
        pauseTime = System.currentTimeMillis()
        previousScreen = activity.getScreenName()
    }

    fun onActivityResumed(activity: Activity) {
        resumeTime = System.currentTimeMillis()
        //距离上次 pause 超过会话超时时间，视为一次新的启动
        if (abs(resumeTime - pauseTime) >= AppRuntime.getSessionTimeout()) {
            SessionIdHelper.refreshSessionId()
            // The exit event is sent after the session ID is refreshed and before the start event.
            if (SessionState.hasPendingExit()) {
                sendAppExitEvent()
            }
            //创建启动的 event
            sendAppStartEvent(activity)
        }
        // Runs on every resume, including short gaps that don't start a new session.
        SessionState.reset()
    }
}
