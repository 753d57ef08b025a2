package com.oplus.sos.ui.about

import android.content.Intent
import android.os.Bundle
import androidx.preference.Preference
import preload.NetUtil
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.sos.ui.SettingsHighlightableFragment
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.SOSCommonUtil
import satellite.BuildFlags
import satellite.ResXml

class SOSAboutFragment : SettingsHighlightableFragment(), Preference.OnPreferenceClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate. If the preferences are not inflated yet, findPreference
        // returns null and the listeners and visibility are skipped.
        bindPreferences()
        NetUtil.register(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(ResXml.sos_about, rootKey)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            KEY_ALARM_ASSISTANCE -> {
                // Alarm assistant: open the function about page.
                openFunctionAbout(SOS_INTENT_TYPE_EQUIPMENT_TAMPERING_ALERT)
            }

            KEY_SHARE_LOCATION -> {
                // SMS or Share location: open the function about page.
                // On restricted builds, this opens the function description statement instead.
                if (BuildFlags.isRestrictedBuild) {
                    // On restricted builds this goes straight to the statement page with type 4,
                    // skipping FunctionAboutActivity and its withdrawal option.
                    openFunctionDescription()
                } else {
                    openFunctionAbout(SOS_INTENT_TYPE_SMS_OR_SHARE_LOCATION)
                }
            }

            KEY_EARTHQUAKE_WARNING -> {
                // Earthquake and tsunami warning: open the function about page.
                openFunctionAbout(SOS_INTENT_TYPE_SHOCKWAVE)
            }
        }
        // Always false, so the click is never reported as consumed.
        return false
    }

    /**
     * Opens the function description statement.
     * Used for the "SMS or Share location" feature on restricted builds.
     */
    private fun openFunctionDescription() {
        context?.let { ctx ->
            IntentUtil.startActivityWithIntentConfig(ctx, AboutStatementActivity::class.java) { intent ->
                intent.putExtra("click_type", SOS_INTENT_TYPE_SMS_OR_SHARE_LOCATION)
                intent.putExtra("function_statement_type", FUNCTION_DESCRIPTION)
            }
        }
    }

    /**
     * Opens the detailed function about page.
     * @param type The click type, used to determine which feature's information is shown.
     */
    private fun openFunctionAbout(type: Int) {
        val intent = Intent().apply {
            // Returns from openFunctionAbout when detached, so no intent is built or started.
            setClass(activity ?: return, FunctionAboutActivity::class.java)
            // Read by FunctionAboutFragment.onCreate, which falls back to -1 when the extra is
            // missing.
            putExtra("click_type", type)
        }
        activity?.let { SOSCommonUtil.startActivitySafely(it, intent) }
    }

    /**
     * Initializes and binds all UI preferences.
     */
    private fun bindPreferences() {
        // ----------------------------------------------------------------
        // Find and Bind Preferences
        // ----------------------------------------------------------------

        val preferenceAlarmAssistance: COUIJumpPreference? =
            findPreference(KEY_ALARM_ASSISTANCE)
        val preferenceShareLocation: COUIJumpPreference? =
            findPreference(KEY_SHARE_LOCATION)
        val preferenceEarthquakeWarning: COUIJumpPreference? =
            findPreference(KEY_EARTHQUAKE_WARNING)

        // ----------------------------------------------------------------
        // Set Up Listeners
        // ----------------------------------------------------------------

        preferenceAlarmAssistance?.onPreferenceClickListener = this
        preferenceShareLocation?.onPreferenceClickListener = this
        preferenceEarthquakeWarning?.onPreferenceClickListener = this

        // ----------------------------------------------------------------
        // Set Initial State
        // ----------------------------------------------------------------

        if (BuildFlags.isRestrictedBuild) {
            // On restricted builds only the share-location entry stays visible.
            preferenceAlarmAssistance?.isVisible = false
            preferenceEarthquakeWarning?.isVisible = false
        }
    }

    companion object {

        // Preference Keys
        private const val KEY_ALARM_ASSISTANCE = "pref_key_about_alarm_assistance"
        private const val KEY_SHARE_LOCATION = "pref_key_about_location_share"
        private const val KEY_EARTHQUAKE_WARNING = "pref_key_about_earthquake_warning"

        // Intent Extra Values and Types
        private const val SOS_INTENT_TYPE_SMS_OR_SHARE_LOCATION = 4
        private const val SOS_INTENT_TYPE_EQUIPMENT_TAMPERING_ALERT = 3
        private const val SOS_INTENT_TYPE_SHOCKWAVE = 5
        private const val FUNCTION_DESCRIPTION = "function_description"
    }
}
