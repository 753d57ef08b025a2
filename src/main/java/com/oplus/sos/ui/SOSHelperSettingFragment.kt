package com.oplus.sos.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.earthquake.EarthquakeInit
import com.oplus.sos.feature.SpecialFunction
import satellite.PluralRes
import satellite.ResXml
import satellite.StringRes
import viewmodel.HelperSettingViewModel

/**
 * The list of the main SOS settings screen (SOSHelperSettingActivity): the head guide and the
 * entries that open each feature's screen. The power-button entry's state, the contact count and
 * whether a first-aid card exists come from HelperSettingViewModel.
 */
class SOSHelperSettingFragment : SettingsHighlightableFragment() {
    private lateinit var viewModel: HelperSettingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model must exist before super.onCreate builds the preferences.
        viewModel = ViewModelProvider(this)[HelperSettingViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(ResXml.sosHelperSettings)
        findPreference<Preference>(KEY_LOW_BATTERY)?.isVisible = SpecialFunction.isSupportLowBattery
        findPreference<Preference>(KEY_EARTHQUAKE)?.isVisible = !EarthquakeInit.isEarthQuakeWarningDisable()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.getPrefLiveData(KEY_POWER_BUTTON).observe(viewLifecycleOwner) { item ->
            findPreference<COUIPreference>(KEY_POWER_BUTTON)?.apply {
                isEnabled = item.enabled
                setAssignment(getString(if (item.checked) StringRes.mainEntryOn else StringRes.mainEntryOff))
            }
        }
        viewModel.getIntLiveData().observe(viewLifecycleOwner) { count ->
            findPreference<Preference>(KEY_CONTACTS)?.summary = if (count > 0) {
                resources.getQuantityString(PluralRes.mainEntryContactsCount, count, count)
            } else {
                getString(StringRes.mainEntryNoContacts)
            }
        }
        viewModel.getBoolLiveData().observe(viewLifecycleOwner) { hasName ->
            findPreference<Preference>(KEY_FIRST_AID)?.summary =
                getString(if (hasName) StringRes.mainEntryFirstAidAdded else StringRes.mainEntryFirstAidNotAdded)
        }
    }

    /** Reloads the first-aid card and the emergency contacts that the entries sum up. */
    fun refreshSettings() {
        viewModel.preloadData()
    }

    companion object {
        private const val KEY_POWER_BUTTON = "pref_key_sos_use_power_btn"
        private const val KEY_CONTACTS = "pref_key_emergency_contacts"
        private const val KEY_LOW_BATTERY = "pref_key_lowbattery_help"
        private const val KEY_FIRST_AID = "pref_key_first_aid_information"
        private const val KEY_EARTHQUAKE = "pref_key_natural_disasters_warning"
    }
}
