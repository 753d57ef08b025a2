/*
 * Shows one auto-sync switch preference and turns taps on it into cloud sync actions through
 * SyncCompat, and never lets the switch flip directly. A tap either asks to confirm closing sync
 * or starts a login check on the IO dispatcher. The login check either goes straight to the
 * account check or refreshes the account through a weakly held callback. The account check may
 * show a progress dialog and a source-choice dialog, and in each path the switch state is written
 * back on the main dispatcher from a sync call's result. The two dialog fields are shared so each
 * dialog can be dismissed elsewhere and not stacked twice.
 */
package com.oplus.sos.cloudsync.ui

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import cloudsync.R
import app.sync.SyncCallback
import app.sync.SyncCompat
import app.ui.color.ThemedResources
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.preference.COUISwitchPreference
import com.oplus.sos.ui.SettingsHighlightableFragment
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.attachTitleAnimation
import com.oplus.sos.utils.ClickFilter
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSCommonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import common.PrefStringRes
import res.ColorRes
import style.DialogThemes

class CloudSyncSettingFragment : SettingsHighlightableFragment() {

    /**
     * Lazy so the lookup runs only after onCreatePreferences has loaded the XML; a missing key or
     * a preference of another type makes this cast throw on first access.
     */
    private val autoSyncSwitch by lazy { findPreference<Preference>("pref_auto_sync") as COUISwitchPreference }

    private var progressDialog: Dialog? = null
    private var sourceDialog: Dialog? = null

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come before setupAutoSyncSwitch, which is the first access of the lazy
        // autoSyncSwitch.
        addPreferencesFromResource(R.xml.cloud_dalvetec_preferences)
        setupAutoSyncSwitch()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until the license is agreed, the switch keeps whatever state the XML gives it.
        if (
            SOSCommonUtil.isAgreeSOSLicense(requireContext())
        ) {
            updateAutoSyncSwitch()
        }
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }


    private fun setupAutoSyncSwitch() {
        autoSyncSwitch.apply {
            // Both branches below read isChecked before any change, so checked means the user is
            // trying to turn sync off.
            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
                if (ClickFilter.isFastClick) return@OnPreferenceChangeListener false
                if (isChecked) showCloseSwitchDialog()
                else checkLoginToSync()
                // Rejecting the change leaves the switch as it was; it is set later from the
                // result of the sync call.
                false
            }
            // With sync unavailable the switch stays disabled, so the listener cannot fire.
            isEnabled = SyncCompat.isSyncAvailable
        }
    }

    private fun showCloseSwitchDialog() {
        val themeAlertDialogBuilder =
            CustomAlertDialogBuilder(requireContext(), DialogThemes.CLOSE_SWITCH)
        
        themeAlertDialogBuilder.apply {
            setTitle(R.string.close_sync_title)
            setMessage(R.string.close_sync_message)
            // Only the confirm button stops sync; cancel leaves the switch checked.
            setNeutralButton(R.string.close_sync_confirm) { _, _ -> closeSwitch() }
            setNegativeButton(PrefStringRes.cancel, null)
            setHasMessageMerge(true)
            show()
        }
    }

    private fun checkLoginToSync() {
        lifecycleScope.launch(Dispatchers.IO) {
            val accountId = SyncCompat.accountId
            if (accountId != null) checkAccountToSync(accountId)
            else {
                LogUtil.logDebugTagged(TAG, "checkLoginToSync accountId is null")
                // If the refresh reports an account, the callback re-enters checkAccountToSync on
                // the IO dispatcher; otherwise the switch stays off.
                SyncCompat.refreshAccountIdImmediately(RefreshLoginCallbackImpl(this@CloudSyncSettingFragment))
                LogUtil.logDebugTagged(TAG, "checkLoginToSync but accountId is null")
            }
        }
    }



    /**
     * Runs on the IO dispatcher in both callers. For an account other than the last one,
     * scheduleContainerSync returns a code: 0 enables sync at once, 1 asks for a source with
     * isServer false, and any other value, such as 2, asks with isServer true.
     */
    private fun checkAccountToSync(accountId: String) {
        val isDiffLastAccount = SyncCompat.isDiffLastAccount(accountId)
        LogUtil.logDebugTagged(TAG, "checkAccountToSync isDiffLastAccount = $isDiffLastAccount")
        if (isDiffLastAccount) {
            // The progress dialog is posted to the main thread while this thread goes on into the
            // blocking schedule call.
            lifecycleScope.launch(Dispatchers.Main) { showProgressDialog() }
            val hasServerData = SyncCompat.scheduleContainerSync()
            LogUtil.logDebugTagged(TAG, "hasServerData: $hasServerData")
            val isChecked =
                if (hasServerData == 0)
                    // Sync is enabled here only for code 0; for other codes the source dialog's
                    // buttons decide, through openSwitch.
                    SyncCompat.setAccountSyncEnabled(true, accountId)
                else false
            lifecycleScope.launch(Dispatchers.Main) {
                dismissProgressDialog()
                when (hasServerData) {
                    0 -> autoSyncSwitch.isChecked = isChecked
                    1 -> showSelectSourceDialog(
                        accountId,
                        false
                    )
                    else -> showSelectSourceDialog(accountId, true)
                }
            }
        } else {
            // For the same account as last time, sync is enabled with no prompt.
            val isChecked = SyncCompat.setAccountSyncEnabled(true, accountId)
            lifecycleScope.launch(Dispatchers.Main) { autoSyncSwitch.isChecked = isChecked }
        }
    }

    private fun updateAutoSyncSwitch() {
        lifecycleScope.launch(Dispatchers.IO) {
            // Checked only when an account exists and sync is running; with no account it is
            // false.
            val isChecked =
                if (SyncCompat.accountId != null) {
                    SyncCompat.isSyncRunning
                } else {
                    false
                }
            lifecycleScope.launch(Dispatchers.Main) {
                autoSyncSwitch.isChecked = isChecked
                LogUtil.logDebugTagged(TAG, "updateAutoSyncSwitch:isChecked:$isChecked")
                // Once sync runs, a pending source choice no longer matters, so that dialog is
                // closed.
                if (isChecked) sourceDialog?.dismiss()
            }
        }
    }

    private fun closeSwitch() {
        lifecycleScope.launch(Dispatchers.IO) {
            val result = SyncCompat.stopContainerSync()
            // A true stop result shows the switch off; false leaves it on.
            lifecycleScope.launch(Dispatchers.Main) { autoSyncSwitch.isChecked = !result }
        }
    }

    private fun openSwitch(accountId: String) {
        // Availability is checked again because the source choice is made some time after the
        // first check.
        if (SyncCompat.isSyncAvailable) {
            lifecycleScope.launch(Dispatchers.IO) {
                val isChecked = SyncCompat.setAccountSyncEnabled(true, accountId)
                lifecycleScope.launch(Dispatchers.Main) { autoSyncSwitch.isChecked = isChecked }
            }
        } else LogUtil.logDebugTagged(TAG, "openSwitch isCloudSyncSupport false")
    }


    private fun showProgressDialog() {
        // Avoids stacking a second dialog; a null context means the fragment is detached.
        if (progressDialog?.isShowing == true) return
        val context = context ?: return

        val message = getString(R.string.progress_message)

        val builder = CustomAlertDialogBuilder(context, DialogThemes.PROGRESS)
        // Neither back nor an outside touch closes it; only dismissProgressDialog does.
        builder.setCancelable(false)

        val dialog = builder.show()
        attachTitleAnimation(dialog, message)

        dialog.setCanceledOnTouchOutside(false)
        progressDialog = dialog
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Local sets container 0; server sets 2 when isServer is true and 1 otherwise; both then call
     * openSwitch, while cancel leaves the switch off.
     */
    private fun showSelectSourceDialog(accountId: String, isServer: Boolean) {
        if (sourceDialog?.isShowing == true) return
        if (context == null) return

        val builder =
                CustomAlertDialogBuilder(requireContext())
        
        builder.run {
            setTitle(R.string.select_source_title)
            setMessage(R.string.select_source_message)
            setNeutralButton(R.string.select_source_local) { _, _ ->
                LogUtil.logDebugTagged(TAG, "SelectSourceDialog select local")
                SyncCompat.setDebugContainer(0)
                openSwitch(accountId)
            }
            setPositiveButton(R.string.select_source_server) { _, _ ->
                LogUtil.logDebugTagged(TAG, "SelectSourceDialog select server")
                if (isServer) {
                    SyncCompat.setDebugContainer(2)
                } else {
                    SyncCompat.setDebugContainer(1)
                }
                openSwitch(accountId)
            }
            setNegativeButton(PrefStringRes.cancel) { _, _ ->
                LogUtil.logDebugTagged(TAG, "SelectSourceDialog select cancel")
                sourceDialog?.dismiss()
            }
            setHasMessageMerge(true)
            // Kept so the isShowing guard and updateAutoSyncSwitch can find this dialog.
            sourceDialog = show()
            sourceDialog?.let { dialog ->
                val neutralButton = dialog.findViewById<COUIButton?>(
                    android.R.id.button3
                )
                neutralButton?.setTextColor(
                    ThemedResources.getColorStateList(
                        context!!,
                        ColorRes.neutral_button_text
                    )
                )
            }
        }
    }


    /**
     * Holds the fragment weakly so a pending account refresh does not keep a destroyed fragment
     * alive.
     */
    private class RefreshLoginCallbackImpl(fragment: CloudSyncSettingFragment) : SyncCallback {
        private val fragmentRef = WeakReference(fragment)

        override fun onLogin(accountId: String?) {
            val fragment = fragmentRef.get() ?: return
            if (accountId != null) {
                LogUtil.logDebugTagged(TAG, "checkLoginToSync onLogin")
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    // Read again because the fragment may have been collected between launch and
                    // run.
                    val fragment = fragmentRef.get() ?: return@launch
                    fragment.checkAccountToSync(accountId)
                }
            } else LogUtil.logDebugTagged(TAG, "refreshLoginAccountId accountId is null")
        }

        override fun onRefreshRejected() {
            // A rejected refresh is only logged; the switch stays as it was.
            LogUtil.logDebugTagged(TAG, "refreshLoginAccountId rejectRefresh")
        }
    }

    companion object {
        private const val TAG = "SOSCloudSync_CloudSyncSettingFragment"
    }
}
