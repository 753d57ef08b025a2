/*
 * Base class for a panel action that is attached to a ShareLocationSession through host;
 * subclasses supply sending, contact loading and message storage, while this class holds the
 * shared readiness check, teardown and a delayed map hand-off. startCountdown reads a stored
 * location message, starts the location service and schedules a one-second task on a Timer created
 * on demand, which opens a map link and finishes the given activity. stop cancels that Timer and
 * dismisses the host's panel, and release simply runs stop. Before host is set, canProceed returns
 * false and stop only cancels the timer.
 */
package app.sos.action

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.location.SosContact
import app.sharelocation.LocationShareMessages
import app.sharelocation.ShareLocationSession
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSUtils
import java.util.Timer
import java.util.TimerTask
import satellite.StringRes

/**
 * requestCode is used only as the code handed to the location service start in startCountdown.
 */
abstract class BaseOperation(private val requestCode: Int) {
    var host: ShareLocationSession? = null
    open var enabled: Boolean = true
    private var timer: Timer? = null

    open fun release() {
        stop()
    }

    /**
     * Ready only when the panel's location switch is on and none of the full location permissions
     * is denied; a missing host or activity counts as not ready.
     */
    open fun canProceed(): Boolean {
        val activity = host?.activity ?: return false
        val permissionActivity = host?.activity ?: return false
        val locationOn = LowBatteryUtils.isPanelLocationSwitchOn(activity)
        val noDenied = PermissionUtils2.getDeniedPermissions(permissionActivity, PermissionUtils2.fullLocationPermissions).isEmpty()
        return locationOn && noDenied
    }

    open fun stop() {
        timer?.cancel()
        timer = null
        host?.controller?.dismissPanel()
    }

    abstract fun getLocationUrl(): String
    abstract fun getContacts(): List<SosContact>
    abstract fun execute()
    abstract fun sendAlert()
    abstract fun saveSelectedContacts()
    abstract fun sendMessage(content: String)

    // Starts the location service and, one second later, opens the known location in a map.
    fun startCountdown(activity: Activity?, context: Context?) {
        // The task below captures url and may reassign it when the stored message is empty.
        var url = LowBatteryUtils.getLocationMessage(context)
        LowBatteryUtils.startLocationService(context, requestCode)
        val task = object : TimerTask() {
            override fun run() {
                // An empty stored message falls back to the last known fix, which is used only if
                // its timestamp passes isLocationTimeValid; otherwise a toast is shown and the
                // activity stays open.
                if (TextUtils.isEmpty(url)) {
                    val location = LowBatteryUtils.getLastKnownLocation(context)
                    val locTimeValid = location?.let { LowBatteryUtils.isLocationTimeValid(it.time) }
                    if (locTimeValid != null && locTimeValid) {
                        url = LocationShareMessages.buildAmapLink(location.latitude, location.longitude)
                        if (context != null) {
                            openLocationUrl(url, context)
                        }
                        activity?.finish()
                    } else {
                        if (context != null) {
                            SOSUtils.showToast(context.getString(StringRes.location_unavailable))
                        }
                    }
                } else {
                    if (context != null) {
                        openLocationUrl(url, context)
                    }
                    activity?.finish()
                }
            }
        }
        // One Timer is reused until stop() cancels and clears it. The task runs on the Timer's
        // thread, not the main thread.
        if (timer == null) {
            timer = Timer()
        }
        // The delay is 1000 ms; a stop() before then cancels the Timer, which also drops this
        // pending task.
        timer?.schedule(task, 1000)
    }

    private fun openLocationUrl(url: String, context: Context) {
        if (TextUtils.isEmpty(url)) return

        val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // When an app with this maps package is installed, the intent is pinned to its activity;
        // otherwise any app that handles the URL may open it.
        if (SOSUtils.isApkInstalled(context, "com.google.android.apps.maps")) {
            mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        }
        // If no activity can take the intent, the failure is only logged and the caller goes on to
        // finish its activity.
        try {
            context.startActivity(mapIntent)
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "open location url failed: $e")
        }
    }

    companion object {
        private val TAG = "BaseOperation"
    }
}
