/*
 * Shows the editable part of the low-battery panel: a message field, a location-sharing switch and
 * a contacts list, all loaded from a preference XML in onCreatePreferences. Text edits and
 * contact-list changes both call updateMenuIcon, which swaps the send item's icon on the parent
 * EditPanelFragment, and text edits also enable or disable that item. Turning the switch on first
 * checks that location services are on, then runs checkAndRequestPermissions. That method stores
 * denied permissions on the hosting LowbatteryPanelActivity and then either requests them or hands
 * off to the activity's result handling. The parent reads state back through getMessageContent,
 * isEditFocused and getLocationSwitch.
 */
package com.oplus.sos.lowbattery

import android.Manifest
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.preference.Preference
import androidx.recyclerview.widget.COUIPanelPreferenceLinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.ui.BaseActivity
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.DialogClickListener
import com.oplus.sos.utils.PermissionUtils2
import satellite.DrawableRes
import satellite.ResXml
import satellite.StringRes
import oc.PrefStringRes

class EditPreferenceFragment : COUIPreferenceFragment(), Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Null until onCreatePreferences finds it; every use is null-safe, so calls made before then
     * do nothing.
     */
    private var locationSwitch: COUISwitchPreference? = null
    private var messageInput: LowbatteryInputPreference? = null
    /**
     * lateinit: refreshContacts, setContactsEnabled and updateContactsList throw if called before
     * onCreatePreferences assigns it.
     */
    private lateinit var mContactsListPreference: ContactsListPreference

    /**
     * The focus listener sets it, and every text change overwrites it with whether the field holds
     * text; the send item is enabled from it.
     */
    private var editFocused: Boolean = false

    /**
     * Checks the location permissions and requests the missing ones.
     * Returns true only when nothing is missing.
     */
    private fun checkAndRequestPermissions(): Boolean {
        // Works only when hosted by LowbatteryPanelActivity; any other host returns false, so the
        // switch is not turned on.
        val activity = getActivity() as? LowbatteryPanelActivity ?: return false

        // The activity's contacts list is reused here to hold denied permission names, so it is
        // cleared first to drop an earlier check's results.
        activity.clearContacts()
        val foregroundPermissions = PermissionUtils2.getPermissionsForId(18)
        activity.contacts = PermissionUtils2.getDeniedPermissions(getActivity(), foregroundPermissions)

        // Nothing denied: permission already granted
        if (activity.getContactCount() == 0) {
            return true
        } else {
            // Background location is not part of this request; remember that it was needed
            if (activity.contacts.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                activity.contacts.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                activity.needBackgroundLocation = true
            }
            // Permanently denied permissions can't be raised again through the system dialog, so
            // group 10 goes on the activity's pending list instead.
            if (PermissionUtils2.hasPermanentlyDeniedPermission(getActivity(), 10)) {
                activity.addPendingPermission(10)
            }
            if (getActivity() != null) {
                // If location permission is missing, request it
                if (activity.getContactCount() > 0) {
                    // Uses request code 26, the same code given to DialogClickListener and
                    // handlePermissionResult below, so every path reports under one code.
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        PermissionUtils2.toStringArray(activity.contacts),
                        26
                    )
                } else {
                    // Reached when background location was the only denied entry. The pending list
                    // decides whether a dialog is shown, and it is cleared either way so it
                    // doesn't carry into the next check.
                    val dialogAlreadyShown = PermissionUtils2.isPermissionDialogShown(
                        getActivity(), activity.getPendingPermissions(),
                        DialogClickListener(getActivity(), 26)
                    )
                    activity.clearPendingPermissions()
                    if (!dialogAlreadyShown) {
                        // Immediately handle the permission result
                        activity.setForegroundLocationGranted(true)
                        activity.handlePermissionResult(26)
                    }
                }
            }
        }
        // Also returned after a request was sent, so onPreferenceClick leaves the switch off for
        // now.
        return false
    }

    /**
     * The positive button opens the system location settings and finishes the activity. The
     * negative button shows a toast and makes sure the switch reads off.
     */
    private fun showLocationDialog() {
        val context = requireContext()
        CustomAlertDialogBuilder(context)
            .setTitle(StringRes.inclination_dialog_open_location_title)
            .setPositiveButton(StringRes.inclination_dialog_open_location_btn) { _: DialogInterface?, _: Int ->
                LowBatteryUtils.jumpToTargetPage(
                    "com.android.settings",
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                    "",
                    this@EditPreferenceFragment.context
                )
                activity?.finish()
            }
            .setNegativeButton(StringRes.say_no) { _: DialogInterface?, _: Int ->
                Toast.makeText(
                    this@EditPreferenceFragment.context,
                    StringRes.bottom_use_location_dialog_negative_toast,
                    Toast.LENGTH_LONG
                ).show()
                locationSwitch?.isChecked = false
            }
            .show()
    }

    /**
     * Rejecting every change stops the switch from toggling itself on click, so onPreferenceClick
     * sets isChecked by hand.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return false
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (preference?.key == "prefer_key_low_battery_panel_location_switch") {
            // Since the toggle was rejected, this is still the state before the click, so false
            // means the user is turning it on.
            val isLocationSwitchOn = locationSwitch?.isChecked ?: return false

            LogUtil.logDebugTagged("EditPreferenceFragment", "before onPreferenceClick, isLocationSwitchOn = $isLocationSwitchOn")

            if (!isLocationSwitchOn) {
                // Switch is being turned ON
                if (!LowBatteryUtils.isLocationServiceOn(context)) {
                    showLocationDialog()
                    return false
                } else {
                    // Turned on and saved only when every permission is already granted; otherwise
                    // the request or dialog runs and the switch stays off.
                    if (checkAndRequestPermissions()) {
                        locationSwitch?.isChecked = true
                        LowBatteryUtils.setPanelLocationSwitch(true)
                    }
                }
            } else {
                // Switch is being turned OFF
                locationSwitch?.isChecked = false
                // Clears any red warning set by updateLocationSummary.
                locationSwitch?.summary = null
                LowBatteryUtils.setPanelLocationSwitch(false)
            }
        }
        return false
    }

    fun refreshContacts() {
        mContactsListPreference.addNewContacts()
    }

    /**
     * Shows a red warning only when the saved switch is on and a permission from
     * checkAndRequestPermissions' group is still denied. For example, switch on with one denied
     * permission gives the warning, while switch off gives none.
     */
    fun updateLocationSummary(activity: BaseActivity) {
        val isLocationOn = LowBatteryUtils.isPanelLocationSwitchOn(activity)
        val deniedPermissions = PermissionUtils2.getDeniedPermissions(
            activity, PermissionUtils2.getPermissionsForId(18)
        )

        if (isLocationOn && deniedPermissions.isNotEmpty()) {
            PermissionUtils2.setRedSummary(activity.getString(PrefStringRes.op_sos_emergency_location_summary), locationSwitch)
        } else {
            locationSwitch?.summary = null
        }
    }

    fun getLocationSwitch(): COUISwitchPreference? {
        return locationSwitch
    }

    fun isEditFocused() = editFocused

    fun getMessageContent(): CharSequence? {
        return messageInput?.getContent()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Preferences must be inflated before the findPreference lookups below, which would
        // otherwise return null.
        setPreferencesFromResource(ResXml.low_battery_panel_preference, rootKey)

        messageInput = findPreference("prefer_key_low_battery_panel_message_content")
        // The saved message is filled in before the text watcher is attached, so loading it
        // doesn't run the watcher.
        messageInput?.setContent(LowBatteryUtils.getMessageContent(context))
        messageInput?.editText?.setOnFocusChangeListener { _, hasFocus ->
            editFocused = hasFocus
        }
        messageInput?.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override
            fun afterTextChanged(s: Editable?) {
                // Null text counts as empty, so the send item is disabled and the icon set to its
                // empty state.
                val getcontent = messageInput?.getEditText()?.text ?: ""
                editFocused = getcontent.isNotEmpty() && getcontent.length > 0

                (parentFragment as? EditPanelFragment)?.sendMenuItem?.setEnabled(isEditFocused())
                updateMenuIcon(!TextUtils.isEmpty(getcontent))
            }
        })

        locationSwitch = findPreference("prefer_key_low_battery_panel_location_switch")
        // The switch starts from the saved setting, not the XML default.
        locationSwitch?.isChecked = LowBatteryUtils.isPanelLocationSwitchOn(context)
        locationSwitch?.onPreferenceClickListener = this
        locationSwitch?.onPreferenceChangeListener = this

        // !! throws if the XML lacks this key, and the lateinit field depends on it being set
        // here.
        mContactsListPreference = findPreference("prefer_key_low_battery_panel_contacts")!!
        mContactsListPreference.setFromPanel(true)
        mContactsListPreference.setActivity(activity)

        // Update the menu icon whenever the contact list changes
        mContactsListPreference.setListener { contacts ->
            updateMenuIcon(contacts.isNotEmpty())
        }

    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        val listView = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        // Replaces the default layout manager from super with the panel-specific one.
        listView.setLayoutManager(COUIPanelPreferenceLinearLayoutManager(context))
        return listView
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // super creates listView, so it can only be read after this call.
        val view = super.onCreateView(inflater, container, savedInstanceState)
            ?: return null
        val listView = listView
        listView.clipToPadding = true
        listView.setBackgroundColor(Color.TRANSPARENT)
        listView.isForceDarkAllowed = false
        return view
    }

    fun setContactsEnabled(enable: Boolean) {
        mContactsListPreference.setFromPanel(enable)
    }

    fun setEditFocused(editFocused: Boolean) {
        this.editFocused = editFocused
    }

    fun updateContactsList() {
        LogUtil.logDebugTagged("EditPreferenceFragment", "updateContactsList")
        mContactsListPreference.reloadContacts()
    }

    /**
     * Picks the send icon from whether there is something to send. Both text and contact changes
     * call it, so the latest call decides the icon.
     */
    fun updateMenuIcon(enable: Boolean) {
        if (enable) {

            (parentFragment as EditPanelFragment).sendMenuItem?.setIcon(DrawableRes.flowpad_can_speak)
        } else {
            (parentFragment as EditPanelFragment).sendMenuItem?.setIcon(DrawableRes.flowpad_cannot_speak)
        }
    }

    companion object {
    }
}
