/*
 * Builds the about screen from an XML preference resource, points all four rows at one click
 * handler, and routes each row key either to a page-opening intent or to the consent-withdrawal
 * dialog. The three page rows pass a KEY_PAGE extra so the target activity knows which page to
 * show, and two of them share one target activity that differs only in that extra. Once the view
 * exists, the ViewModel's LiveData drives whether the withdrawal row is enabled. The row is also
 * set directly when withdrawal is confirmed. The dialog items run companion helpers that start
 * activities from the fragment's host activity.
 */
package com.oplus.earthquake.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import app.earthquake.viewmodel.WarningSwitchViewModel
import com.garberex.appcompat.preference.COUIJumpPreference
import com.oplus.earthquake.R
import com.oplus.sos.ui.SettingsHighlightableFragment
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LicensePolicy
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.StatementDialogFactory
import consent.ConsentRevoker

/**
 * 天灾相关的 `关于` 二级页承载 Fragment。
 *
 * 展示应用使用区域、地震免责声明、SOS 政策的查看入口，以及撤回个人信息同意的入口。
 */
class NaturalDisastersAboutFragment : SettingsHighlightableFragment(), Preference.OnPreferenceClickListener {

    /** “应用使用区域”条目。 */
    private var aboutApplicationAreaPref: COUIJumpPreference? = null

    /** 地震免责声明入口。 */
    private var earthquakeDisclaimerPref: COUIJumpPreference? = null

    /** 打开 SOS 政策页的条目。 */
    private var sosPolicyPref: COUIJumpPreference? = null

    /** 触发撤回个人信息同意弹窗的条目。 */
    private var withdrawalConsentPref: COUIJumpPreference? = null

    /** 控制撤回同意条目启用状态的 ViewModel。 */
    private val viewModel: WarningSwitchViewModel by viewModels()

    /**
     * Returns false for every key, so the click is reported as unhandled and the preference's
     * default click handling still runs afterwards. Keys not matched below do nothing here.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "pref_key_about_application_area" -> startPageActivity(
                KEY_INTENT_DEFAULT_PAGE_VALUE_APPLICATION_AREA,
                SOSHelperShowInfoActivity()
            )

            "pref_key_about_earthquake_disclaimer" -> startPageActivity(
                KEY_INTENT_DEFAULT_PAGE_VALUE_EARTHQUAKE_DISCLAIMER,
                SOSHelperShowInfoActivity()
            )

            "pref_key_about_sos_policy" -> startPageActivity(
                KEY_INTENT_DEFAULT_PAGE_SOS_POLICY,
                NatureDisasterStatementActivity()
            )

            "pref_key_withdrawal_consent_personal_info" -> showWithdrawalDialog()
        }
        return false
    }

    /**
     * initView must run after the XML is added, because it looks up the rows by key. A key missing
     * from the resource leaves its field null.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.earthquake_warning_about_preference)
        initView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, while the
        // ViewModel itself outlives the view. The row is null-checked because a missing key leaves
        // it unset.
        viewModel.enabledState.observe(viewLifecycleOwner) { enabled ->
            withdrawalConsentPref?.isEnabled = enabled
        }
    }

    private fun initView() {
        aboutApplicationAreaPref =
            findPreference<COUIJumpPreference>("pref_key_about_application_area")?.apply {
                onPreferenceClickListener = this@NaturalDisastersAboutFragment
            }
        earthquakeDisclaimerPref =
            findPreference<COUIJumpPreference>("pref_key_about_earthquake_disclaimer")?.apply {
                onPreferenceClickListener = this@NaturalDisastersAboutFragment
            }
        sosPolicyPref = findPreference<COUIJumpPreference>("pref_key_about_sos_policy")?.apply {
            onPreferenceClickListener = this@NaturalDisastersAboutFragment
        }
        withdrawalConsentPref =
            findPreference<COUIJumpPreference>("pref_key_withdrawal_consent_personal_info")?.apply {
                onPreferenceClickListener = this@NaturalDisastersAboutFragment
            }
    }

    /**
     * The tip message and the two item labels come from the same two strings, so the message names
     * exactly the entries the user can open. Of the two callbacks, the first only dismisses the
     * dialog and the second performs the withdrawal.
     */
    private fun showWithdrawalDialog() {
        val smartMessageTitle = getString(com.oplus.sos.R.string.sos_setting_title_smart_message)
        val appName = getString(com.oplus.sos.R.string.app_name)
        StatementDialogFactory().showStatementDialog(
            requireContext(),
            getString(
                com.oplus.sos.R.string.sos_on_withdrawal_consent_tips,
                smartMessageTitle,
                appName
            ),
            buildItems(
                smartMessageTitle,
                appName
            ),
            { dialog, which ->
                dialog.dismiss()
            },
            { dialog, which ->
                viewModel.setEnabled(false)
                // After disabling through the ViewModel, the row is set directly from whether
                // LicensePolicy still reports an earthquake warning statement.
                withdrawalConsentPref?.isEnabled =
                    LicensePolicy.hasEarthquakeWarningStatement()
                // requireContext throws if the fragment is no longer attached when the confirming
                // callback runs.
                ConsentRevoker.onConsentWithdrawn(requireContext())
                dialog.dismiss()
            }
        )
    }

    /**
     * Only the runtime class of activity is used, as the explicit intent target, and pageValue
     * travels under KEY_PAGE. With no context, the intent gets no component.
     */
    private fun startPageActivity(pageValue: String, activity: AppCompatActivity) {
        LogUtil.logDebugTagged(TAG, "startSafeActivity() $pageValue")
        val safeEarthquakeIntent = Intent()
        context?.let {
            safeEarthquakeIntent.setClass(it, activity.javaClass)
        }
        safeEarthquakeIntent.putExtra(KEY_PAGE, pageValue)
        startActivity(safeEarthquakeIntent)
    }

    /**
     * Pairs each label with the action it opens. A HashSet keeps no insertion order, so the dialog
     * cannot rely on the smart-message item coming first. Both lambdas capture this fragment, and
     * the helpers call requireActivity on it when they run.
     */
    private fun buildItems(smartMsg: String, sos: String): HashSet<Pair<String, () -> Unit>> =
        hashSetOf(
            smartMsg to { openSosHelperInfo(this) },
            sos to { openPersonalInfoStatement(this) }
        )

    companion object {
        /** Intent 参数键名，指示要展示的页面。 */
        const val KEY_PAGE = "key_page"

        /** 请求展示“应用使用区域”页面的取值。 */
        const val KEY_INTENT_DEFAULT_PAGE_VALUE_APPLICATION_AREA =
            "page_application_area"

        /** 请求展示地震免责声明页面的取值。 */
        const val KEY_INTENT_DEFAULT_PAGE_VALUE_EARTHQUAKE_DISCLAIMER = "page_earthquake_disclaimer"

        /** 请求展示 SOS 政策页面的取值。 */
        const val KEY_INTENT_DEFAULT_PAGE_SOS_POLICY = "page_sos_policy"

        // Log tag shared by startPageActivity and the companion helpers.
        const val TAG = "NaturalDisastersAboutFragment"

        // Opens the same activity and page extra as the disclaimer row, but through IntentUtil,
        // which receives the extra writer as its intent configuration.
        private fun openSosHelperInfo(fragment: NaturalDisastersAboutFragment) {
            val context: Context = fragment.requireActivity()
            IntentUtil.startActivityWithIntentConfig(
                context,
                SOSHelperShowInfoActivity::class.java
            ) { intent: Intent -> putDisclaimerPageExtra(intent) }
            LogUtil.logDebugTagged(
                TAG,
                "intent to smartMessage service."
            )
        }

        // Writes, as a literal, the same string as
        // KEY_INTENT_DEFAULT_PAGE_VALUE_EARTHQUAKE_DISCLAIMER.
        private fun putDisclaimerPageExtra(intent: Intent) {
            intent.putExtra(KEY_PAGE, "page_earthquake_disclaimer")
        }

        // Starts the statement activity without a KEY_PAGE extra, unlike the SOS policy row that
        // opens the same activity.
        private fun openPersonalInfoStatement(fragment: NaturalDisastersAboutFragment) {
            val context: Context = fragment.requireActivity()
            IntentUtil.startActivityWithIntentConfig(
                context,
                NatureDisasterStatementActivity::class.java
            )
            LogUtil.logDebugTagged(TAG, "intent to smartMessage person info protect.")
        }
    }
}
