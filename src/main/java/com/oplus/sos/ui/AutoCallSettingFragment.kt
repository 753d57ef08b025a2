/*
 * Drives the auto-call settings screen: it inflates the preference XML, binds six preferences to
 * LiveData from AutoCallSettingFragmentViewModel and sends every switch change through
 * onPreferenceChange. Turning on the redundant switch first goes through a permission request,
 * then either opens a confirmation dialog or writes straight to the view model. Dialogs belong to
 * a lazily built AutoCallSettingDialogManager, which gets view model callbacks plus resetAutoCall
 * to put the switch back. The view model is obtained in onAttach, so it exists before
 * onCreatePreferences runs and before the dialog manager is first used.
 */
package com.oplus.sos.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.ClickFilter
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.observePreferenceData
import com.oplus.sos.utils.setPreferenceVisible
import res.PrefStringRes
import satellite.ResXml
import viewmodel.AutoCallSettingFragmentViewModel

class AutoCallSettingFragment : SettingsHighlightableFragment(),
    Preference.OnPreferenceChangeListener {

    private lateinit var autoCallViewModel: AutoCallSettingFragmentViewModel

    private val clickGuard = CallPermissionHelper(this)

    /**
     * Built on first access, which needs an attached context and the view model; it adds itself as
     * an observer of the fragment lifecycle and is removed again in onDestroy.
     */
    private val dialogManager by lazy {
        AutoCallSettingDialogManager(
            requireContext(),
            autoCallViewModel::refreshAutoCallData,
            autoCallViewModel::setDialNumber,
            ::resetAutoCall,
            autoCallViewModel::updateCountDown
        ).also { dialog -> lifecycle.addObserver(dialog) }
    }

    private val redundantSwitch by lazy { findPreference<COUISwitchPreference>("pref_key_sos_auto_call_redundant") }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        autoCallViewModel = ViewModelProvider(this)[AutoCallSettingFragmentViewModel::class.java]
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(dialogManager)
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)
        dialogManager.onConfigurationChanged(requireActivity())
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(ResXml.autoCallSettings)

        // Sets the custom number row's visibility from the current value, treating a null value as
        // disabled; the observer added in observeViewModels keeps it updated after that.
        updateCustomPhoneState(autoCallViewModel.autoCallEnabled.value == true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.logDebugTagged(TAG, "init prefs begin...")

        // Each bound key observes its own LiveData and reports changes to onPreferenceChange; keys
        // missing from the XML are skipped without error.
        bindPreference("pref_key_sos_auto_call_redundant")
        bindPreference("pref_key_sos_dial_number")
        bindPreference("pref_key_custom_phone_number")
        bindPreference("pref_key_count_down_before_dial")
        bindPreference("pref_key_sos_play_warning_tone")
        bindPreference("pref_key_sos_use_power_btn")

        bindClickListeners()
        observeViewModels()
        // Picks the summary by press count: exactly 3 uses the three-press text, and any other
        // count uses the generic one.
        redundantSwitch?.summary = if (SpecialFunction.pressTimesToLaunchSOS == 3)
            resources.getString(PrefStringRes.redundantSummaryPressThreeTimes)
        else
            resources.getString(PrefStringRes.redundantSummaryOtherPressTimes)
    }

    private fun observeViewModels() {
        autoCallViewModel.autoCallEnabled.observe(viewLifecycleOwner) {
            updateCustomPhoneState(it)
        }

        autoCallViewModel.getDialNumberState().observe(viewLifecycleOwner) {
            // Keeps the dialog manager's checker equal to the latest dial number state.
            dialogManager.checker = it
        }

    }

    private fun updateCustomPhoneState(enabled: Boolean) {
        val customPhone = findPreference<Preference>("pref_key_custom_phone_number")
        customPhone?.let { it.setPreferenceVisible(enabled) }
    }

    private fun bindClickListeners() {
        findPreference<COUIPreference>("pref_key_sos_dial_number")?.setOnPreferenceClickListener { preference ->
            handlePreferenceClick {
                dialogManager.showConfirm()
            }
        }

        findPreference<COUIPreference>("pref_key_custom_phone_number")?.setOnPreferenceClickListener { pref ->
            handlePreferenceClick {
                dialogManager.showCheckDialog()
            }
        }

        findPreference<COUIPreference>("pref_key_count_down_before_dial")?.setOnPreferenceClickListener { pref ->
            handlePreferenceClick {
                dialogManager.showSimple()
            }
        }
    }

    /**
     * Runs the action unless ClickFilter reports a fast repeat click; it returns true either way,
     * so a filtered click still counts as handled.
     */
    private fun handlePreferenceClick(action: () -> Unit): Boolean {
        LogUtil.logDebugTagged(TAG, "handlePreferenceClick")
        if (ClickFilter.isFastClick) {
            LogUtil.logDebugTagged(TAG, "NeedFilter click to fast")
        } else {
            action()
        }
        return true
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val prefKey = preference?.key
        LogUtil.logDebugTagged(TAG, "onPreferenceChange: $prefKey, $newValue")

        val checked = newValue as Boolean
        // Only turning the redundant switch on needs extra steps; turning it off, and every other
        // key, goes straight to the view model below.
        if (checked && "pref_key_sos_auto_call_redundant" == prefKey) {
            // confirmRedundantSwitch is passed as the callback for the permission request; a false
            // result returns false, which rejects the change so the switch stays off.
            val handled = clickGuard.requestPermission { confirmRedundantSwitch() }
            if (!handled) return false
            // When confirmation is required, the dialog is shown and the view model is not told
            // yet; returning true lets the switch show as on in the meantime.
            if (dialogManager.needShowWhenAutoCall()) {
                dialogManager.showConfirm()
                return true
            }
        }

        prefKey?.let {
            autoCallViewModel.onPrefChecked(it, checked)
        }

        return true
    }

    private fun confirmRedundantSwitch() {
        // Uses the same confirmation check as onPreferenceChange: if a dialog is needed, the
        // switch is forced on to match it; if not, auto call is enabled in the view model
        // directly.
        val needShow = dialogManager.needShowWhenAutoCall()
        if (needShow) {
            dialogManager.showConfirm()
            redundantSwitch?.isChecked = true
        } else {
            autoCallViewModel.setAutoCallEnabled(true)
        }
    }

    // Restores the switch to the state currently held by the view model
    private fun resetAutoCall() {
        // A missing LiveData value counts as unchecked.
        val checked = autoCallViewModel.getPrefLiveData("pref_key_sos_auto_call_redundant").value?.checked ?: false
        redundantSwitch?.isChecked = checked
    }

    private fun bindPreference(key: String) {
        findPreference<Preference>(key)?.apply {
            observePreferenceData(
                viewLifecycleOwner,
                autoCallViewModel.getPrefLiveData(key)
            )

            onPreferenceChangeListener = this@AutoCallSettingFragment
        }
    }

    companion object {
        private const val TAG: String = "SOSAutoCallSettingFragment"
    }
}
