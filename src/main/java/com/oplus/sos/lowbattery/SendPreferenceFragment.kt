/*
 * Builds the low-battery send panel that sits inside a bottom sheet. Four preference rows come
 * from an XML resource: send, edit and cancel rows wired to click handlers, and a message row that
 * shows the stored contacts and message text. Sending takes one of two paths. When the panel
 * location switch is on, it checks requirements, location service and SMS plus location
 * permissions, then starts a location service; otherwise it checks requirements and SMS permission
 * and sends directly. A completed send cancels the low-battery notification, dismisses the bottom
 * sheet two fragment levels up and finishes the activity. Permission results go to the host
 * LowbatteryPanelActivity, whose pending-permission list this fragment fills and clears.
 */
package com.oplus.sos.lowbattery

import android.Manifest
import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.DialogClickListener
import com.oplus.sos.utils.PermissionUtils2
import sos.notification.LowBatteryNotifier
import satellite.ResXml
import satellite.StringRes

class SendPreferenceFragment : COUIPreferenceFragment() {

    /** Preference for sending message */
    private var sendPreference: LowbatterySendPanelActionPreference? = null

    /** Preference for editing message */
    private var editPreference: LowbatterySendPanelActionPreference? = null

    /** Preference for canceling message */
    private var cancelPreference: LowbatterySendPanelActionPreference? = null

    /** Message preference to display message content */
    private var messagePreference: LowbatterySendPanelMessagePreference? = null

    /** RecyclerView list view */
    private var listView: RecyclerView? = null

    /** Reference to edit panel fragment */
    private var editFragment: EditPanelFragment? = null

    /**
     * Replace the current panel fragment with the given fragment.
     */
    private fun replacePanelFragment(fragment: COUIPanelFragment) {
        // Expects the hierarchy bottom sheet, then COUIPanelFragment, then this fragment; any
        // other parent or grandparent type makes the call a silent no-op.
        val parent = parentFragment
        if (parent is COUIPanelFragment && parent.parentFragment != null) {
            if (parent.parentFragment is COUIBottomSheetDialogFragment) {
                val bottomSheetFragment = parent.parentFragment as COUIBottomSheetDialogFragment
                bottomSheetFragment.replacePanelFragment(fragment)
            }
        }
    }

    /**
     * Initialize message preference data.
     */
    fun initPreferData() {
        LogUtil.logDebugTagged(TAG, "initPreferData")
        // TextUtils.isEmpty treats null as empty, so the !! below only runs on a non-null string,
        // and an empty value leaves the row's current text unchanged.
        val content = LowBatteryUtils.getMessageContent(context)
        if (!TextUtils.isEmpty(content)) {
            messagePreference?.setSecondaryText(content!!)
        }

        val contactsFromPreferences = LowBatteryUtils.getContactNamesSummary(context)
        if (!TextUtils.isEmpty(contactsFromPreferences)) {
            messagePreference?.setPrimaryText(contactsFromPreferences!!)
        }

        // The message row is shown only when isSmsReady holds, that is, the switch is on and every
        // full location permission is granted.
        setMessageEnabled(isSmsReady())
    }

    /**
     * Send SMS with permission and location checks.
     */
    fun sendSms(activity: Activity?) {
        LogUtil.logDebugTagged(TAG, "sendSmsWithCheckRequest")
        if (activity == null) {
            LogUtil.logDebugTagged(TAG, "sendSmsWithCheckRequest activity is null ")
            return
        }

        // A null or empty contact list ends the send here without any feedback to the user.
        val contactsFromPreferences =
            LowBatteryUtils.getContactsFromPreferences(activity, true) ?: return
        if (contactsFromPreferences.size <= 0) {
            return
        }

        if (LowBatteryUtils.isPanelLocationSwitchOn(activity)) {
            // use location to send sms
            if (!LowBatteryUtils.checkRequirementsMet(activity, activity, true, true) ||
                !LowBatteryUtils.checkLocationServiceAndShowDialog(activity, activity, true, true)) {
                // Either failing check stops the send; the location path never falls through to
                // the direct SMS path below.
                return
            }
            
            // Check SMS and location permissions
            if (!checkSmsAndLocationPermission(activity)) {
                // Permission request initiated or denied, wait for result in Activity
                return
            }
            
            // All checks passed, start location service
            LowBatteryUtils.startLocationService(activity, 5)
            // The notification is cancelled only after the location service has been started,
            // never when a check above returned early.
            LowBatteryNotifier.cancelLowBatteryNotification(activity)
            
            
            val parent = parentFragment?.parentFragment
            if (parent is COUIBottomSheetDialogFragment) {
                parent.dismiss()
            }
            (activity as LowbatteryPanelActivity).apply {
                // This cast is unchecked, so on this path the host must be a
                // LowbatteryPanelActivity or a ClassCastException is thrown; the flag is cleared
                // before finish, which the direct path below does not do.
                shouldCleanup = false
                // Finish activity after service starts
                finish()
            }
            return
        }

        // send sms directly
        if (!LowBatteryUtils.checkRequirementsMet(activity, activity, true, true) ||
            !checkSmsPermission(activity)) {
            return
        }
        
        // All checks passed, send sms
        LowBatteryUtils.prepareAndSendSms(activity, 3, true)
        // Same closing order as the location path: cancel the notification, dismiss the
        // grandparent bottom sheet if there is one, then finish.
        LowBatteryNotifier.cancelLowBatteryNotification(activity)
        val parent = parentFragment?.parentFragment
        if (parent is COUIBottomSheetDialogFragment) {
            parent.dismiss()
        }
        activity.finish()
    }

    /**
     * Check if SMS and location permissions are granted.
     */
    private fun checkSmsAndLocationPermission(activity: Activity?): Boolean {
        LogUtil.logDebugTagged(TAG, "checkSMSAndLocationPermission")
        if (activity == null) return false
        var denied: MutableList<String> = PermissionUtils2.getDeniedPermissions(
            activity,
            PermissionUtils2.locationBackgroundSmsPermissions
        )
        // An empty denied list means every SMS, location and background location permission is
        // granted and the caller may proceed.
        if (denied.size == 0) return true
        
        LogUtil.logDebugTagged("$TAG checkSMSAndLocationPermission", " check permission is false")
        
        // Background location is taken out of the batch and only flagged on the activity, so it is
        // never requested in the same call as the other permissions.
        val needsBg = denied.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        if (needsBg) {
            denied.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            (activity as? LowbatteryPanelActivity)?.needBackgroundLocation = true
        }
        
        // Check if permission is permanently denied
        if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 11)) {
            (activity as? LowbatteryPanelActivity)?.addPendingPermission(11)
        }
        
        // Each permanently denied group identifier is queued on the activity; the queue decides
        // below whether a dialog is shown.
        if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 10)) {
            (activity as? LowbatteryPanelActivity)?.addPendingPermission(10)
        }
        
        if (denied.size > 0) {
            // The result arrives at the activity under request code 28; returning false makes
            // sendSms stop and leave the rest to the activity.
            ActivityCompat.requestPermissions(activity, PermissionUtils2.toStringArray(denied), 28)
            return false
        }
        // Reached only when background location was the sole denied permission, for example denied
        // = [ACCESS_BACKGROUND_LOCATION], which becomes empty after the removal above.
        val lowBatteryActivity = (activity as? LowbatteryPanelActivity)
        val hasPendingPermission = PermissionUtils2.isPermissionDialogShown(
            activity,
            lowBatteryActivity?.getPendingPermissions(),
            DialogClickListener(activity, 28)
        )
        // The queue is cleared once the dialog decision is made, so entries from this call do not
        // carry over to the next check.
        lowBatteryActivity?.clearPendingPermissions()
        // With no dialog shown, the activity gets the same code 28 handling that a finished
        // permission request would trigger.
        if (!hasPendingPermission) {
            // No permission dialog shown: report the result directly
            lowBatteryActivity?.setForegroundLocationGranted(true)
            lowBatteryActivity?.handlePermissionResult(28)
        }
        
        // Every path past the first check returns false, so a send that needs any permission work
        // continues through the activity, not through sendSms.
        return false
    }

    /**
     * Check if SMS permission is granted.
     */
    private fun checkSmsPermission(activity: Activity?): Boolean {
        LogUtil.logDebugTagged(TAG, "checkSMSPermisson")
        if (activity == null) return false
        // Only SMS permissions are checked here; location permissions are not considered on the
        // direct path.
        val denied: MutableList<String> = PermissionUtils2.getDeniedPermissions(activity, PermissionUtils2.smsPermissions)
        if (denied.size == 0) return true

        LogUtil.logDebugTagged("$TAG checkSMSPermisson", " check permission is false")

        // Check if SMS permission is permanently denied
        if (PermissionUtils2.hasPermanentlyDeniedPermission(activity, 11)) {
            (activity as? LowbatteryPanelActivity)?.addPendingPermission(11)
        }

        // Request code 29 tells the activity that the direct SMS path asked; unlike the combined
        // check, the pending queue is neither shown nor cleared here.
        ActivityCompat.requestPermissions(activity, PermissionUtils2.toStringArray(denied), 29)
        return false
    }

    /**
     * Check if SMS is ready to send (location switch on and permissions granted).
     */
    fun isSmsReady(): Boolean {
        val isPanelLocationSwitchOn = LowBatteryUtils.isPanelLocationSwitchOn(context)
        // Readiness is judged by the full location permissions, not by SMS permissions, so a
        // device lacking only SMS permission still counts as ready.
        val denied: MutableList<String> = PermissionUtils2.getDeniedPermissions(activity, PermissionUtils2.fullLocationPermissions)
        return isPanelLocationSwitchOn && denied.isEmpty()
    }

    /**
     * Create preferences from XML resource and setup click listeners.
     */
    override fun onCreatePreferences(bundle: Bundle?, str: String?) {
        setPreferencesFromResource(ResXml.preference_low_battery_send_panel, str)
        Log.d(TAG, "onCreatePreferences")
        // Each row is looked up by key; a key missing from the XML leaves its field null and the
        // row unwired.
        sendPreference = findPreference("prefer_key_low_battery_panel_send")
        if (sendPreference != null) {
            sendPreference?.setContent(getString(StringRes.low_battery_panel_send))
            sendPreference?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onSendClick(this, it) }
        }

        editPreference = findPreference("prefer_key_low_battery_panel_edit")
        if (editPreference != null) {
            // Only the edit row gets the top margin.
            editPreference?.setTopMarginEnabled(true)
            editPreference?.setContent(getString(StringRes.low_battery_panel_edit))
            editPreference?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onEditClick(this, it) }
        }

        cancelPreference = findPreference("prefer_key_low_battery_panel_cancel")
        if (cancelPreference != null) {
            cancelPreference?.setContent(getString(StringRes.low_battery_panel_cancel))
            cancelPreference?.onPreferenceClickListener =
                Preference.OnPreferenceClickListener { onCancelClick(this, it) }
        }

        messagePreference = findPreference("prefer_key_low_battery_panel_message")
        messagePreference?.setActivity(activity as? LowbatteryPanelActivity)
        // Visibility is reapplied every time the message row's view is bound, in addition to the
        // call from initPreferData.
        messagePreference?.setBindListener(object : LowbatterySendPanelMessagePreference.OnBindListener {
            override fun onBind() {
                setMessageEnabled(isSmsReady())
            }
        })
        // Runs last so the message row found above is already assigned when its text is filled.
        initPreferData()
    }

    /**
     * Create recycler view with panel-styled layout manager.
     */
    override fun onCreateRecyclerView(layoutInflater: LayoutInflater, vg: ViewGroup, bundle: Bundle?): RecyclerView {
        val onCreateRecyclerView = super.onCreateRecyclerView(layoutInflater, vg, bundle)
        // Replaces the default layout manager with the panel-styled one while keeping the rest of
        // the recycler view setup from the superclass.
        onCreateRecyclerView.layoutManager = COUIPanelPreferenceLinearLayoutManager(context)
        return onCreateRecyclerView
    }

    /**
     * Create view and configure list view appearance.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val onCreateView = super.onCreateView(inflater, viewGroup, bundle) ?: return null
        val listView2 = getListView()
        // Padding clipping, a transparent background and no forced dark mode let the list blend
        // into the panel behind it.
        listView2.clipToPadding = true
        listView2.setBackgroundColor(Color.TRANSPARENT)
        listView2.isForceDarkAllowed = false
        // Stores the same list view configured above for later use.
        listView = getListView()
        return onCreateView
    }


    /**
     * Set message preference visibility.
     */
    fun setMessageEnabled(enabled: Boolean) {
        // False hides the message row's container rather than disabling clicks on it.
        messagePreference?.setContainerVisible(enabled)
    }

    /**
     * Refresh message preference to wait for location update.
     */
    fun refreshMessagePreference() {
        // Delegates to the message row, which is expected to show its waiting state until a
        // location arrives.
        messagePreference?.waitForLocation()
    }

    companion object {
        /** Tag for logging */
        private const val TAG = "SendPreferenceFragment"

        /**
         * Outside a bottom sheet the click is consumed with no effect; inside, it also stops the
         * low-battery service before finishing.
         */
        private fun onCancelClick(fragment: SendPreferenceFragment, preference: Preference): Boolean {
            if (fragment.parentFragment?.parentFragment != null &&
                fragment.parentFragment?.parentFragment is COUIBottomSheetDialogFragment) {
                (fragment.parentFragment?.parentFragment as COUIBottomSheetDialogFragment).dismiss()
                LowBatteryNotifier.cancelLowBatteryNotification(fragment.context)
                LowBatteryUtils.stopLowBatteryService(fragment.activity)
                // finish Activity
                fragment.activity?.finish()
            }
            return true
        }

        private fun onEditClick(fragment: SendPreferenceFragment, preference: Preference): Boolean {
            // Unchecked cast: the edit click requires a LowbatteryPanelActivity host.
            val activity = fragment.activity as LowbatteryPanelActivity
            // The edit panel is fetched from the activity on each click, and a null panel leaves
            // the current panel in place.
            fragment.editFragment = activity.editPanelFragment
            if (fragment.editFragment != null) {
                fragment.replacePanelFragment(fragment.editFragment!!)
            }
            return true
        }

        private fun onSendClick(fragment: SendPreferenceFragment, preference: Preference): Boolean {
            if (fragment.parentFragment?.parentFragment != null &&
                fragment.parentFragment?.parentFragment is COUIBottomSheetDialogFragment) {
                // Sending is only started when the fragment sits inside a bottom sheet; every
                // handler returns true to mark the click as consumed.
                fragment.sendSms(fragment.activity as Activity)
            }
            return true
        }

    }
}
