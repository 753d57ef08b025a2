/*
 * Requests CALL_PHONE for a fragment and runs a caller's action once it is granted.
 * requestPermission returns at once if the permission is held. Otherwise it stores the action and
 * launches the request through a launcher registered at construction. handlePermissionResult then
 * runs the action on a grant, or builds a PermissionUtils2 dialog on a denial, and clears the
 * action on both paths.
 */
package com.oplus.sos.ui

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2

import java.util.HashSet

class CallPermissionHelper(private val fragment: Fragment) {

    companion object {

        fun hasCallPermission(context: Context): Boolean {
            return PermissionUtils2.hasPermission(context, Manifest.permission.CALL_PHONE)
        }

        /**
         * A null result is handled like a grant, so the stored action still runs; only false leads
         * to the dialog.
         */
        private fun handlePermissionResult(helper: CallPermissionHelper, granted: Boolean?) {
            when (granted) {
                null, true -> {
                    helper.onPermissionAgreed?.invoke()
                }
                false -> {
                    PermissionUtils2.createDefaultPermissionDialog(
                        helper.requireHostActivity(),
                        HashSet<Int>().apply {
                            add(3)
                        }
                    ) { _, _ ->
                        helper.openAppSettings()
                    }.setCancelable(false)
                }
            }
            // Cleared on every path, so a later result without a new requestPermission call finds
            // no action to run.
            helper.onPermissionAgreed = null
        }
    }

    private var onPermissionAgreed: (() -> Unit)? = null

    /**
     * registerForActivityResult must be called before the fragment is started, so this helper has
     * to be constructed during fragment setup.
     */
    private val permissionLauncher =
        fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            handlePermissionResult(this@CallPermissionHelper, granted)
        }

    private fun requireHostActivity(): Activity {
        return fragment.requireActivity()
    }

    private fun openAppSettings() {
        PermissionUtils2.showPermissionDeniedToast(requireHostActivity())
    }

    /**
     * Returns true only when the permission is already held, and then the callback is not invoked;
     * on false the callback may run later from the result.
     */
    fun requestPermission(onPermissionAgreed: () -> Unit): Boolean {
        if (hasCallPermission(requireHostActivity())) {
            return true
        }
        try {
            this.onPermissionAgreed = onPermissionAgreed
            permissionLauncher.launch(Manifest.permission.CALL_PHONE)
        } catch (e: ActivityNotFoundException) {
            LogUtil.logErrorTagged("AutoCallPermissionHelper", "requestPermission failed, $e")
        }
        return false
    }
}
