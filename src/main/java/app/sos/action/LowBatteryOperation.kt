/*
 * Low-battery variant of the panel action, which works against a LowbatteryPanelActivity. execute
 * makes sure the location service is on, offering a settings dialog if it is not, and that the
 * permissions for id 10 are granted before it starts the base countdown. sendAlert reaches the
 * saved emergency contacts in one of two ways: it starts the location service when the panel's
 * location switch is on, and it prepares an SMS directly when the switch is off. When permissions
 * are missing they are requested under codes 25, 28 or 29 and the helper returns false, so nothing
 * is sent on that call; the result then arrives at the activity under that code. Permanently
 * denied ids are queued on the activity as pending permissions.
 */
package app.sos.action

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.location.SosContact
import app.sharelocation.LocationShareMessages
import com.oplus.sos.lowbattery.LowbatteryPanelActivity
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.DialogClickListener
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.MyContactPrefs
import com.oplus.sos.utils.PermissionUtils2
import java.util.ArrayList
import sos.notification.LowBatteryNotifier
import satellite.StringRes

open class LowBatteryOperation(requestCode: Int) : BaseOperation(requestCode) {

    override fun execute() {
        val activity = host?.activity ?: return
        if (!LowBatteryUtils.isLocationServiceOn(activity)) {
            showLocationSettingsDialog()
            return
        }
        // checkBackgroundPermissions both checks the permissions and fires the request when any
        // are missing, so the countdown starts only on a call where nothing was denied.
        if (checkBackgroundPermissions()) {
            val countdownActivity = host?.activity ?: return
            val countdownContext = host?.activity ?: return
            startCountdown(countdownActivity, countdownContext)
        }
    }

    /**
     * Along with the base teardown, this cancels the low-battery notification and stops the
     * low-battery service; with no activity only the base part runs.
     */
    override fun release() {
        super.release()
        host?.activity?.let { activity ->
            LowBatteryNotifier.cancelLowBatteryNotification(activity)
            LowBatteryUtils.stopLowBatteryService(activity)
        }
    }

    /**
     * super.stop() runs first, so the timer is cancelled and the panel dismissed before the
     * activity itself finishes.
     */
    override fun stop() {
        super.stop()
        host?.activity?.finish()
    }

    /**
     * Works only on a LowbatteryPanelActivity; for any other activity it returns false and
     * requests nothing. After clearContacts, the denied permission names are stored in
     * activity.contacts.
     */
    private fun checkBackgroundPermissions(): Boolean {
        val activity = host?.activity ?: return false
        if (activity !is LowbatteryPanelActivity) return false
        activity.clearContacts()

        val denied = PermissionUtils2.getDeniedPermissions(
            activity,
            PermissionUtils2.getPermissionsForId(10)
        )
        activity.contacts = denied
        if (activity.getContactCount() != 0) {
            // Background location is removed from the request and flagged through
            // needBackgroundLocation only while getContactCount() is above 1; otherwise it stays
            // in the request.
            if (activity.contacts.contains("android.permission.ACCESS_BACKGROUND_LOCATION")
                && activity.getContactCount() > 1
            ) {
                activity.contacts.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
                activity.needBackgroundLocation = true
            }
            if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 10)) {
                activity.addPendingPermission(10)
            }
            ActivityCompat.requestPermissions(
                activity,
                PermissionUtils2.toStringArray(activity.contacts),
                25
            )
            // False here means a system request was just made, so execute does not start the
            // countdown.
            return false
        }
        return true
    }

    /**
     * Unlike checkBackgroundPermissions, this always takes background location out of the request,
     * even when it is the only denied permission; in that case the list ends up empty and the else
     * branch runs.
     */
    private fun requestAllPermissions(): Boolean {
        val activity = host?.activity ?: return false
        val denied = PermissionUtils2.getDeniedPermissions(
            activity,
            PermissionUtils2.locationBackgroundSmsPermissions
        )
        if (denied.size == 0) return true

        if (denied.contains("android.permission.ACCESS_BACKGROUND_LOCATION")) {
            denied.remove("android.permission.ACCESS_BACKGROUND_LOCATION")
            (activity as? LowbatteryPanelActivity)?.needBackgroundLocation = true
        }
        if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 11)) {
            (activity as? LowbatteryPanelActivity)?.addPendingPermission(11)
        }
        if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 10)) {
            (activity as? LowbatteryPanelActivity)?.addPendingPermission(10)
        }
        if (denied.size > 0) {
            ActivityCompat.requestPermissions(
                activity,
                PermissionUtils2.toStringArray(denied),
                28
            )
        } else {
            // When no system request is needed, isPermissionDialogShown is given the pending ids
            // and a listener bound to code 28. The pending list is cleared either way, and only
            // when that call returns false is the activity marked foreground-granted and made to
            // handle result 28 directly.
            val activityInstance = activity as? LowbatteryPanelActivity
            val dialogShowed = PermissionUtils2.isPermissionDialogShown(
                activity,
                activityInstance?.getPendingPermissions(),
                DialogClickListener(activity, 28)
            )
            activityInstance?.clearPendingPermissions()
            if (!dialogShowed) {
                activityInstance?.setForegroundLocationGranted(true)
                activityInstance?.handlePermissionResult(28)
            }
        }
        // Returns true only when nothing was denied; every other path returns false, including the
        // one that calls handlePermissionResult, so sendAlert does not send on that call.
        return false
    }

    override fun sendAlert() {
        val activity = host?.activity ?: return
        // With no saved emergency contacts nothing is sent and no message is shown, only a debug
        // log is written.
        val contactsSaved = MyContactPrefs().getEmergencyContacts()
        if (contactsSaved ==null || contactsSaved.size <= 0) {
            LogUtil.logDebugTagged("BaseLowBatteryOpt", "contactsList size = 0")
            return
        }
        // With the location switch on, sending is handed to the location service, started with
        // code 5, once the requirements, the location service check and all permissions pass;
        // shouldCleanup is set to false before stop() finishes the activity.
        if (LowBatteryUtils.isPanelLocationSwitchOn(activity)) {
            if (LowBatteryUtils.checkRequirementsMet(activity, activity, true, enabled)
                && LowBatteryUtils.checkLocationServiceAndShowDialog(activity, activity, enabled, true)
                && requestAllPermissions()
            ) {
                LowBatteryUtils.startLocationService(activity, 5)
                LowBatteryNotifier.cancelLowBatteryNotification(activity)
                (activity as LowbatteryPanelActivity).shouldCleanup = false
                stop()
            }
        } else if (LowBatteryUtils.checkRequirementsMet(activity, activity, true, true)
            && requestContactPermissions(activity)
        ) {
            LowBatteryUtils.prepareAndSendSms(activity, 3, true)
            LowBatteryNotifier.cancelLowBatteryNotification(activity)
            stop()
        }
    }

    /**
     * Checks PermissionUtils2.smsPermissions and returns true when none is denied. Otherwise it
     * queues id 11 if that id is permanently denied, requests the rest under code 29 and returns
     * false.
     */
    private fun requestContactPermissions(activity: Activity?): Boolean {
        if (activity == null) return false
        val denied = PermissionUtils2.getDeniedPermissions(activity, PermissionUtils2.smsPermissions)
        if (denied.size == 0) return true
        if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 11)) {
            (activity as? LowbatteryPanelActivity)?.addPendingPermission(11)
        }
        ActivityCompat.requestPermissions(
            activity,
            PermissionUtils2.toStringArray(denied),
            29
        )
        return false
    }

    private fun showLocationSettingsDialog() {
        val activity = host?.activity ?: return
        val context = host?.activity ?: return
        // Choosing cancel leaves the activity open and only shows a toast; choosing settings opens
        // the location source settings and finishes the activity.
        CustomAlertDialogBuilder(context)
            .setTitle(context.getString(StringRes.location_service_dialog_title))
            .setPositiveButton(context.getString(StringRes.go_to_settings)) { _, _ -> openLocationSettings(context, activity) }
            .setNegativeButton(context.getString(StringRes.cancel)) { _, _ -> showLocationMissingToast(context) }
            .show()
    }

    private fun openLocationSettings(context: Context, activity: Activity) {
        LowBatteryUtils.jumpToTargetPage(
            "com.android.settings",
            "android.settings.LOCATION_SOURCE_SETTINGS",
            "", context
        )
        activity.finish()
    }

    private fun showLocationMissingToast(context: Context) {
        Toast.makeText(context, StringRes.location_unavailable, Toast.LENGTH_LONG).show()
    }

    override fun getLocationUrl(): String {
        return host?.activity?.let { activity ->
            LowBatteryUtils.getMessageContent(activity)!!
        } ?: ""
    }

    /**
     * Saved contacts are loaded only when host has none, and the loaded list is stored on host for
     * later calls.
     */
    override fun getContacts(): List<SosContact> {
        if ((host?.contacts?.size ?: 0) <= 0) {
            host?.contacts = LocationShareMessages.loadSavedContacts()
        }
        return host?.contacts!!
    }

    /**
     * Only contacts with the active flag set are saved, in their current order; when host has no
     * contact list nothing is saved.
     */
    override fun saveSelectedContacts() {
        host?.contacts?.let { contacts ->
            val selected = ArrayList<SosContact>()
            for (i in 0 until contacts.size) {
                if (contacts[i].active) {
                    selected.add(contacts[i])
                }
            }
            LocationShareMessages.saveContacts(selected)
        }
    }

    /**
     * Empty content is ignored, so the panel message stored earlier is kept.
     */
    override fun sendMessage(content: String) {
        if (TextUtils.isEmpty(content)) return
        host?.activity?.let { activity ->
            LowBatteryUtils.setPanelMessageContent(content, activity)
        }
    }
}
