package com.oplus.sos.ui.about

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import preload.NetUtil
import app.tracking.EmergencyTrackReporter
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.sos.ui.SettingsHighlightableFragment
import com.oplus.sos.utils.ClickFilter
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.StatementDialogFactory
import resources.PrefStringRes
import satellite.BuildFlags
import satellite.ResXml
import viewmodel.AboutViewModel

/**
 * Settings page for one SOS feature, picked by the "click_type" extra. It opens the statement
 * pages and lets the user withdraw consent for that feature.
 */
class FunctionAboutFragment : SettingsHighlightableFragment(), Preference.OnPreferenceClickListener {

    private lateinit var aboutViewModel: AboutViewModel
    private var withdrawalConsentPreference: COUIJumpPreference? = null
    /**
     * Stays -1 when the intent has no "click_type". In that case the withdrawal click matches no
     * dialog branch and does nothing.
     */
    private var clickType: Int = -1

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoped to this fragment and created in onAttach, so it exists before bindPreferences
        // observes it.
        aboutViewModel = ViewModelProvider(this)[AboutViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retrieve the click type from the intent when the fragment is created
        clickType = IntentUtil.getIntExtraSafely(requireActivity().intent, "click_type", -1)
        LogUtil.logDebugTagged("FunctionAboutFragment", "clickType = $clickType")
        NetUtil.register(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(ResXml.function_about)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound here rather than in onCreate because the agreement observer needs
        // viewLifecycleOwner, which exists only once the view is created.
        bindPreferences()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        LogUtil.logDebugTagged("FunctionAboutFragment", "onPreferenceClick key = ${preference.key}")

        // A rejected fast click opens no page or dialog and only logs.
        if ((ClickFilter.isFastClick)) {
            LogUtil.logDebugTagged("FunctionAboutFragment", "onPreferenceClick, click to fast")
            return false
        }

        when (preference.key) {
            KEY_FUNCTION_DESCRIPTION -> {
                // "Function Description" preference: open the description page.
                openStatement(FUNCTION_DESCRIPTION)
            }

            KEY_PERSON_INFO_PROTECTION_POLICY -> {
                // "Privacy Policy" preference: open the privacy policy page.
                openStatement(FUNCTION_PERSON_INFO_PROTECTION)
            }

            KEY_WITHDRAWAL_CONSENT_PERSONAL_INFO -> {
                // "Withdraw Personal Information Consent" preference.
                // Show different dialogs based on the feature type.
                when (clickType) {
                    // Only types 4 and 3 have a withdrawal dialog. Any other clickType, such as 5
                    // or -1, shows nothing.
                    SOS_INTENT_TYPE_SMS_OR_SHARE_LOCATION -> showPersonalInfoConsentDialog()
                    SOS_INTENT_TYPE_EQUIPMENT_TAMPERING_ALERT -> showWithdrawalConsentDialog()
                }
            }
        }
        // Every path returns false, including after a page or dialog was opened, so the click is
        // never reported as consumed.
        return false
    }

    /**
     * Initializes and binds all UI preferences.
     */
    private fun bindPreferences() {
        // ----------------------------------------------------------------
        // Find and Bind Preferences
        // ----------------------------------------------------------------

        val preferenceFunctionDescription: COUIJumpPreference? =
            findPreference(KEY_FUNCTION_DESCRIPTION)
        val preferencePersonInfoProtectionPolicy: COUIJumpPreference? =
            findPreference(KEY_PERSON_INFO_PROTECTION_POLICY)
        // Looked up as a plain Preference. The as? cast below leaves the cache null if the XML
        // declares another type, and every later use is null-safe.
        val preferenceWithdrawalConsent = findPreference<Preference>(KEY_WITHDRAWAL_CONSENT_PERSONAL_INFO)

        // Cache the withdrawal preference for later use.
        withdrawalConsentPreference = preferenceWithdrawalConsent as? COUIJumpPreference

        // ----------------------------------------------------------------
        // Set Up Listeners
        // ----------------------------------------------------------------

        preferenceFunctionDescription?.onPreferenceClickListener = this
        preferencePersonInfoProtectionPolicy?.onPreferenceClickListener = this
        withdrawalConsentPreference?.onPreferenceClickListener = this

        // ----------------------------------------------------------------
        // Set Initial State
        // ----------------------------------------------------------------

        // Check if the current build is a restricted build.
        if (BuildFlags.isRestrictedBuild) {
            // For restricted builds, hide the option to withdraw consent.
            withdrawalConsentPreference?.isVisible = false
        } else {
            // For standard builds, observe the agreement state to enable/disable the withdrawal button.
            // The `clickType` determines which agreement state to observe.
            aboutViewModel.getAgreementState(clickType)
                .observe(viewLifecycleOwner) { isEnable ->
                    LogUtil.logDebugTagged("FunctionAboutFragment", "clicktype = $clickType, isEnable = $isEnable")
                    // Tied to viewLifecycleOwner, so updates stop when the view is destroyed even
                    // if the fragment lives on.
                    withdrawalConsentPreference?.isEnabled = isEnable
                }
        }
    }

    /**
     * Opens the statement/agreement page.
     * @param type The type of statement to display (e.g., function description, privacy policy).
     */
    private fun openStatement(type: String) {
        // When the fragment is detached, nothing is started. click_type is forwarded so the
        // statement page knows which feature it belongs to.
        context?.let { ctx ->
            IntentUtil.startActivityWithIntentConfig(ctx, AboutStatementActivity::class.java) { intent ->
                intent.putExtra("click_type", clickType)
                intent.putExtra("function_statement_type", type)
            }
        }
    }


    /**
     * Shows a confirmation dialog for withdrawing personal information consent.
     * This is used for the {@link SOS_INTENT_TYPE_EQUIPMENT_TAMPERING_ALERT} feature.
     */
    private fun showWithdrawalConsentDialog() {
        val linkName = getString(PrefStringRes.withdrawal_link_name)
        // linkName is put into the message and is also the key in linkMap, so both must come from
        // the same string.
        val message = getString(PrefStringRes.withdrawal_consent_message, linkName)

        val linkMap = HashSet<Pair<String, () -> Unit>>().apply {
            // The only link leads to the privacy policy page, not to a withdrawal-specific page.
            add(linkName to { openStatementActivity(FUNCTION_PERSON_INFO_PROTECTION) })
        }

        // Records the withdrawal for the current clickType before reporting it. requireContext
        // throws if the fragment is detached when the button is tapped.
        val positiveListener = DialogInterface.OnClickListener { dialog, _ ->
            aboutViewModel.agreeWithdrawalStatement(clickType)
            EmergencyTrackReporter.reportServiceWithdraw(requireContext())
            dialog.dismiss()
        }
        val negativeListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

        StatementDialogFactory().showStatementDialog(requireContext(), message, linkMap, negativeListener, positiveListener)
    }

    /**
     * Shows a confirmation dialog for withdrawing personal information consent.
     * This is used for the {@link SOS_INTENT_TYPE_SMS_OR_SHARE_LOCATION} feature.
     */
    private fun showPersonalInfoConsentDialog() {
        val linkName = getString(PrefStringRes.person_info_protection)
        val message = getString(PrefStringRes.personal_info_consent_message, linkName)

        val linkMap = HashSet<Pair<String, () -> Unit>>().apply {
            add(linkName to { openStatementActivity(FUNCTION_PERSON_INFO_PROTECTION) })
        }

        val positiveListener = DialogInterface.OnClickListener { dialog, _ ->
            aboutViewModel.agreeWithdrawalStatement(clickType)
            // Reports a different event than the tampering-alert dialog, even though both record
            // the withdrawal the same way.
            EmergencyTrackReporter.reportEmergencySharingWithdraw(requireContext())
            dialog.dismiss()
        }
        val negativeListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }

        StatementDialogFactory().showStatementDialog(requireContext(), message, linkMap, negativeListener, positiveListener)
    }

    /**
     * Opens the statement page from a link in a withdrawal dialog.
     */
    private fun openStatementActivity(type: String) {
        context?.let { ctx ->
            IntentUtil.startActivityWithIntentConfig(ctx, AboutStatementActivity::class.java) { intent ->
                intent.putExtra("click_type", clickType)
                intent.putExtra("function_statement_type", type)
            }
        }
    }
    companion object {

        // ----------------------------------------------------------------
        // Preference Keys
        // ----------------------------------------------------------------
        private const val KEY_FUNCTION_DESCRIPTION =
            "pref_key_function_description"
        private const val KEY_PERSON_INFO_PROTECTION_POLICY =
            "pref_key_personal_info_protection_policy"
        private const val KEY_WITHDRAWAL_CONSENT_PERSONAL_INFO =
            "pref_key_withdrawal_consent_personal_info"

        // ----------------------------------------------------------------
        // Intent Extra Values and Types
        // ----------------------------------------------------------------
        private const val SOS_INTENT_TYPE_SMS_OR_SHARE_LOCATION = 4
        /**
         * Must match the values SOSAboutFragment sends as "click_type".
         */
        private const val SOS_INTENT_TYPE_EQUIPMENT_TAMPERING_ALERT = 3
        /**
         * Sent as the "function_statement_type" extra to AboutStatementActivity.
         */
        private const val FUNCTION_DESCRIPTION = "function_description"
        private const val FUNCTION_PERSON_INFO_PROTECTION = "function_person_info_protection"
    }
}
