/*
 * Runs the low-battery panel that the low-battery notifications open, and handles the permission
 * requests and picker results that come back to it. onCreate reads the "intentType" extra once.
 * Depending on it, the activity shows the location share panel, sends an alert without UI, turns
 * reminders off, or cancels the notification and stops the service. BaseActivity gets
 * permissionCallback through createPermissionHandler, and its getPendingRequestCodes comes from
 * collectNeededPermissions. Results go through onRequestPermissionsResult, which sets the
 * inherited pendingFlag and then either shows a dialog or calls handlePermissionResult.
 * handlePermissionResult sends each request code to the panel fragments and always clears
 * pendingFlag at the end.
 */
package com.oplus.sos.lowbattery

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import anim.RAnim
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.DialogClickListener
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.PrefsHelper
import sos.lowbattery.LowBatteryContactsTask
import sos.notification.LowBatteryNotifier
import satellite.StringResources
import app.sharelocation.ShareLocationController

class LowbatteryPanelActivity : BaseActivity() {
    private var bottomSheetFragment: COUIBottomSheetDialogFragment? = null
    /**
     * Set only for the "sendIntent" type. While true, getPendingRequestCodes returns an empty set,
     * and the fallback branch of handlePanelAction finishes the activity.
     */
    private var sendIntentMode = false
    /**
     * When true, handlePermissionResult treats a background location permission that is still
     * denied as not applied. It is reset at the start of handlePermissionResult, and in
     * handleBackgroundLocation just before request code 26 is issued.
     */
    var needBackgroundLocation = false
    /**
     * Passed to isPermissionDialogShown on every permission result that is not returned early,
     * then cleared.
     */
    private val pendingPermissions2 = HashSet<Int>()
    /**
     * When true, onDestroy clears the panel preferences through LowBatteryUtils.
     */
    var shouldCleanup = true
    var contacts: MutableList<String> = ArrayList()
    val sendPanelFragment: SendPanelFragment? = SendPanelFragment()
    val editPanelFragment: EditPanelFragment? = EditPanelFragment()

    companion object

    /**
     * Builds the request codes to ask for, and checks each group only when its feature is enabled.
     * Example: low-battery switch on with SMS denied, location switch off, and no saved contacts
     * gives {11}. With the location switch also on and only background location denied, it gives
     * {11, 15}.
     */
    private fun collectNeededPermissions(): HashSet<Int> {
        val required = HashSet<Int>()
        if (LowBatteryUtils.isLowBatterySettingsSwitchOn(this)) {
            val sms = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.smsPermissions)
            if (!sms.isNullOrEmpty()) {
                required.add(11)
            }
        }
        if (LowBatteryUtils.isLocationSwitchOn(this)) {
            val location = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.locationPermissions)
            if (!location.isNullOrEmpty()) {
                required.add(10)
            }
            val background = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.backgroundLocationPermissions)
            if (!background.isNullOrEmpty()) {
                required.add(15)
            }
        }
        // Contacts are checked whenever any low-battery contact is saved, whatever either switch
        // says.
        if (LowBatteryUtils.getContacts(this).isNotEmpty()) {
            val contacts = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.contactsPermissions)
            if (!contacts.isNullOrEmpty()) {
                required.add(1)
            }
        }
        LogUtil.logDebugTagged(
            "LowbatteryPanelActivity",
            "checkNeedPermissions , LowBatterySwitch = ${LowBatteryUtils.isLowBatterySettingsSwitchOn(this)}, LocationSwitch = ${LowBatteryUtils.isLocationSwitchOn(this)}"
        )
        return required
    }

    private fun refreshPermissionState() {
        // Covers the full location set, so a missing background grant alone also disables the
        // message preference and refreshes the location summary.
        val locationDenied = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.fullLocationPermissions).isNotEmpty()
        if (locationDenied) {
            sendPanelFragment?.getPreferenceFragment()?.setMessageEnabled(false)
            editPanelFragment?.getPreferenceFragment()?.updateLocationSummary(this)
        }
        val contactsDenied = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.contactsPermissions).isNotEmpty()
        // One toast covers either denial, so denying both still shows only one toast.
        if (contactsDenied || locationDenied) {
            PermissionUtils2.showSettingsFailedToast(this)
        }
    }

    private val permissionCallback = object : BaseActivity.PermissionHandler {
        override fun onPermissionDenied() {
            refreshPermissionState()
        }

        // Always returns the single location request message. handlePermissionResult also uses it
        // as the text of the background location dialog.
        override fun getPendingPermissions(): List<String> {
            val messages = ArrayList<String>()
            messages.add(getString(StringResources.location_request_message))
            return messages
        }

        override fun getPendingRequestCodes(): HashSet<Int> {
            LogUtil.logDebugTagged("LowbatteryPanelActivity", "checkInvolvedPermissions")
            // In send mode the base class is given no codes, so the alert path shows no permission
            // prompt from this handler.
            return if (sendIntentMode) {
                HashSet()
            } else {
                collectNeededPermissions()
            }
        }

        override fun getPermissionDialogListener(): DialogInterface.OnClickListener {
            return negativeListener
        }

        override fun onPermissionRequestFinished() {
            LogUtil.logDebugTagged("LowbatteryPanelActivity", "onRequestPermissionsFinished")
            refreshPermissionState()
        }
    }

    fun getPendingPermissions(): HashSet<Int> = pendingPermissions2

    fun addPendingPermission(value: Int) {
        pendingPermissions2.add(value)
    }

    fun clearPendingPermissions() {
        pendingPermissions2.clear()
    }

    fun setForegroundLocationGranted(granted: Boolean) {
        // Writes the inherited pendingFlag, which onRequestPermissionsResult and
        // handlePermissionResult also read and reset.
        pendingFlag = granted
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so that the close animation replaces the default exit
        // transition.
        overridePendingTransition(RAnim.close_enter, RAnim.close_exit)
    }

    fun getContactCount(): Int = contacts.size

    fun clearContacts() {
        contacts.clear()
    }

    override fun createPermissionHandler(): BaseActivity.PermissionHandler {
        Log.d("LowbatteryPanelActivity", "initialPermissionRequestCallback")
        return permissionCallback
    }

    /**
     * Public entry point that lets other code feed a result into this activity's onActivityResult
     * routing.
     */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }

    override fun setupToolbar() {
        LogUtil.logDebugTagged("LowbatteryPanelActivity", "enter initView")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes 0 and 1 act only on RESULT_OK. Code 2 switches on its own result codes: 1 runs the
        // contacts task, 0 adds the picked contacts, and 2 only refreshes the contacts list.
        when (requestCode) {
            0 -> {
                // Cancelled pickers are ignored.
                if (resultCode == Activity.RESULT_OK) {
                    LowBatteryUtils.onAddNewContactsResult(data, this, true, editPanelFragment?.getPreferenceFragment())
                }
            }
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    LowBatteryContactsTask(this, true).execute(data)
                }
            }
            2 -> {
                when (resultCode) {
                    1 -> LowBatteryContactsTask(this, true).execute(data)
                    0 -> LowBatteryUtils.onAddNewContactsResult(data, this, true, editPanelFragment?.getPreferenceFragment())
                    2 -> editPanelFragment?.getPreferenceFragment()?.updateContactsList()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window setup runs before any panel is shown. The background is transparent, so only the
        // panel content is visible.
        supportRequestWindowFeature(1)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.setFlags(2, 2)
        // Syncs the contact lists before any panel or alert reads them.
        syncLowBatteryContacts()
        LogUtil.logDebugTagged("LowbatteryPanelActivity", "onCreate")
        val controller = ShareLocationController(supportFragmentManager)
        // Finishes the activity when the location dialog is removed, so the panel does not outlive
        // its sheet.
        controller.removeLocationDialog { finish() }
        // Runs only on first creation. After recreation the click is not reported again and the
        // action is not repeated.
        if (savedInstanceState == null) {
            val intent = getIntent()
            val intentType = IntentUtil.getStringExtraSafely(intent, "intentType")
            LowBatteryUtils.reportNotificationClick(this, intentType)
            Log.d("LowbatteryPanelActivity", "panelType: $intentType")
            // Any other value, including a missing extra, does nothing beyond the setup above, and
            // the activity stays open.
            when (intentType) {
                "editIntent", "contentIntent" -> {
                    controller.type = "type_SHARE_MMS_low_battery"
                    controller.startShare(this)
                    controller.showLocationPanel()
                }
                "sendIntent" -> {
                    sendIntentMode = true
                    controller.type = "type_SHARE_MMS_low_battery_not_ui"
                    controller.startShare(this)
                    // Safe calls mean that when no controller or option handler is available, no
                    // alert is sent and nothing reports it.
                    controller.getController()?.getOptionHandler()?.sendAlert()
                }
                "notRemindIntent" -> {
                    PrefsHelper.putBoolean("not_remind", true)
                    LowBatteryNotifier.cancelLowBatteryGuideNotification(this)
                    finish()
                }
                "cancelIntent" -> {
                    LowBatteryNotifier.cancelLowBatteryNotification(this)
                    // finish() only schedules the close, so the service stop that follows still
                    // runs in this call.
                    finish()
                    LowBatteryUtils.stopLowBatteryService(this)
                }
            }
        }
    }

    override fun onDestroy() {
        bottomSheetFragment?.dismiss()
        // Turning this off before the activity is destroyed keeps the panel preferences.
        if (shouldCleanup) {
            LowBatteryUtils.clearLowBatteryPanelPreferences()
        }
        super.onDestroy()
    }

    override fun onIntEvent(event: Int) {
        // Treats the integer event as a request code and runs the same handling as a permission
        // result.
        handlePermissionResult(event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Starts true, and any non-zero grant result turns it false.
        var granted = true
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // These codes return right after super, with no logging, no dialog check, and
        // pendingPermissions2 left as it is.
        if (requestCode == 0 || requestCode == 19 || requestCode == 13) {
            return
        }
        // A lone background location request is not evaluated here
        if (!(permissions.size == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION" == permissions[0])) {
            val count = permissions.size
            for (index in 0 until count) {
                val permission = permissions[index]
                val result = grantResults[index]
                Log.d("LowbatteryPanelActivity", "onRequestPermissionsResult: $permission  : $result")
                // A result of 0 is PackageManager.PERMISSION_GRANTED. Granting either location
                // permission marks foreground location as granted.
                if (("android.permission.ACCESS_COARSE_LOCATION" == permission || "android.permission.ACCESS_FINE_LOCATION" == permission) && result == 0) {
                    pendingFlag = true
                }
                if (result != 0) {
                    granted = false
                }
                // Stops scanning once foreground location is granted and some denial has been
                // seen. Example: [COARSE granted, SMS denied, FINE denied] sets the flag at index
                // 0 and breaks at index 1.
                if (pendingFlag && !granted) {
                    break
                }
            }
        }
        LogUtil.logDebugTagged(
            "LowbatteryPanelActivity",
            "onRequestPermissionsResult , isGranted = $granted, ; mForegroundLocationPermissionGranted = $pendingFlag"
        )
        LogUtil.logDebugTagged(
            "LowbatteryPanelActivity",
            "isHaveSMSPermission = ${LowBatteryUtils.hasTargetPermissions(this, PermissionUtils2.smsPermissions)} , isHaveLocationPermission = ${LowBatteryUtils.hasTargetPermissions(this, PermissionUtils2.fullLocationPermissions)}"
        )
        LogUtil.logDebugTagged(
            "LowbatteryPanelActivity",
            "mHasBackLocationPermission = $needBackgroundLocation, requestCode = $requestCode"
        )
        // Passes the codes gathered through addPendingPermission. When it reports that no dialog
        // was shown, the result is handled immediately below.
        val dialogShown = PermissionUtils2.isPermissionDialogShown(
            this,
            pendingPermissions2,
            DialogClickListener(this, requestCode)
        )
        // Cleared whether or not a dialog was shown, so the next result starts from an empty set.
        pendingPermissions2.clear()
        if (!dialogShown) {
            handlePermissionResult(requestCode)
        }
    }

    override fun setContentLayout() {
        LogUtil.logDebugTagged("LowbatteryPanelActivity", "enter setContentView")
    }

    override fun bindScrollView() {
        LogUtil.logDebugTagged("LowbatteryPanelActivity", "enter updateView")
    }

    /**
     * isApply false only turns the stored location switch off. A pending background request is
     * issued next. Otherwise, with hasPermission, the switch is stored on and the UI switch is
     * checked.
     */
    private fun handleBackgroundLocation(isApply: Boolean, hasPermission: Boolean) {
        val locationSwitch = editPanelFragment?.getPreferenceFragment()?.getLocationSwitch()
        if (!isApply) {
            LowBatteryUtils.setPanelLocationSwitch(false)
        } else if (needBackgroundLocation) {
            needBackgroundLocation = false
            // Uses request code 26, so the answer comes back through onRequestPermissionsResult
            // into the 26 branch of handlePermissionResult.
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.ACCESS_BACKGROUND_LOCATION"), 26)
        } else if (hasPermission) {
            LowBatteryUtils.setPanelLocationSwitch(true)
            locationSwitch?.setChecked(true)
        }
    }

    private val negativeListener = DialogInterface.OnClickListener { _, _ ->
        refreshPermissionState()
        LogUtil.logDebugTagged("LowbatteryPanelActivity", "mBackguroundLocationDialogNegativeListener")
    }

    /**
     * Both send branches act only when checkRequirementsMet and location service are both true; if
     * not, nothing happens and the activity stays open. With the location switch on and both
     * permissions held, the location service starts with 4. With SMS alone, the SMS is sent with 2
     * when the location switch is on and 3 otherwise.
     */
    private fun handlePanelAction(hasSms: Boolean, hasLocation: Boolean) {
        when {
            LowBatteryUtils.isLocationSwitchOn(this) && hasSms && hasLocation -> {
                if (LowBatteryUtils.checkRequirementsMet(this, this, false, false) && LowBatteryUtils.isLocationServiceOn(this)) {
                    LowBatteryUtils.startLocationService(this, 4)
                    LowBatteryNotifier.cancelLowBatteryNotification(this)
                    finish()
                }
            }
            hasSms -> {
                if (LowBatteryUtils.checkRequirementsMet(this, this, false, false) && LowBatteryUtils.isLocationServiceOn(this)) {
                    LowBatteryUtils.prepareAndSendSms(this, if (LowBatteryUtils.isLocationSwitchOn(this)) 2 else 3, true)
                    LowBatteryNotifier.cancelLowBatteryNotification(this)
                    finish()
                }
            }
            else -> {
                if (sendIntentMode) {
                    finish()
                }
                // Shows the toast in every fallback case. In send mode it follows finish(), so it
                // appears as the activity closes.
                PermissionUtils2.showPermissionDeniedToast(getApplicationContext())
            }
        }
    }

    /**
     * Overwrites the list stored with the true flag using the list read with false, when the first
     * is empty or the sizes differ. Example: 2 against 3 entries saves the 3. Two empty lists
     * still trigger a save of an empty list.
     */
    private fun syncLowBatteryContacts() {
        val phoneContacts = LowBatteryUtils.getContactsFromPreferences(this, true)
        val backupContacts = LowBatteryUtils.getContactsFromPreferences(this, false)
        if (phoneContacts.size == 0 || phoneContacts.size != backupContacts.size) {
            LowBatteryUtils.saveLowBatteryContacts(this, backupContacts, true)
        }
    }

    fun handlePermissionResult(requestCode: Int) {
        // false when background location was requested and is still not granted
        var isApply = !(needBackgroundLocation && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0)
        needBackgroundLocation = false
        // Foreground location granted but background still missing leads to the background
        // location dialog instead of the per-code handling.
        if (pendingFlag && !isApply) {
            val messages = permissionCallback.getPendingPermissions()
            PermissionUtils2.showBackgroundLocationDialog(this, messages, requestCode, DialogClickListener(this, requestCode))
        } else {
            // allGranted uses only the permissions mapped to this request code. hasSms and
            // hasLocation check the full sets whatever the code is.
            val allGranted = PermissionUtils2.getDeniedPermissions(this, PermissionUtils2.getPermissionsForId(requestCode)).isEmpty()
            val hasSms = LowBatteryUtils.hasTargetPermissions(this, PermissionUtils2.smsPermissions)
            val hasLocation = LowBatteryUtils.hasTargetPermissions(this, PermissionUtils2.fullLocationPermissions)
            // Codes other than 25–29 skip this block and only reach the sendIntent check below.
            when (requestCode) {
                25 -> {
                    if (allGranted && hasLocation) {
                        val fragment = sendPanelFragment?.getPreferenceFragment()
                        fragment?.refreshMessagePreference()
                    } else {
                        PermissionUtils2.showPermissionDeniedToast(this)
                    }
                }
                26 -> {
                    if (allGranted) {
                        // needBackgroundLocation was already cleared above, so
                        // handleBackgroundLocation(true, hasLocation) takes its hasPermission
                        // branch. When location is held, the switch that was just stored off is
                        // stored on and checked.
                        LowBatteryUtils.setPanelLocationSwitch(false)
                        handleBackgroundLocation(allGranted, hasLocation)
                    } else if (hasLocation) {
                        val locationSwitch = editPanelFragment?.getPreferenceFragment()?.getLocationSwitch()
                        LowBatteryUtils.setPanelLocationSwitch(true)
                        locationSwitch?.setChecked(true)
                    } else {
                        PermissionUtils2.showPermissionDeniedToast(this)
                    }
                }
                27 -> {
                    if (allGranted) {
                        editPanelFragment?.getPreferenceFragment()?.setContactsEnabled(true)
                        editPanelFragment?.getPreferenceFragment()?.refreshContacts()
                    } else {
                        PermissionUtils2.showPermissionDeniedToast(this)
                    }
                }
                28, 29 -> handlePanelAction(hasSms, hasLocation)
            }
            // A sendIntent launch always closes once the result is handled, whatever the outcome.
            if (IntentUtil.getStringExtraSafely(getIntent(), "intentType") == "sendIntent") {
                finish()
            }
        }
        // Reset on both paths, so the next result begins without a stale foreground location
        // grant.
        pendingFlag = false
    }
}
