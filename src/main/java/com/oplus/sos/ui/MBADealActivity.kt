/*
 * Base activity that checks, on each onStart, whether the app platform is available. When it is
 * not, it shows a confirm dialog and keeps it for reuse. When it becomes available, it dismisses
 * the dialog and calls onMbaDealPassed, but only if a dialog had been created earlier. Subclasses
 * can pause the check with setNeedCheckAppPlatformStatus; turning it back on runs the check at
 * once.
 */
package com.oplus.sos.ui

import android.app.Dialog
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.MbaUtils

abstract class MBADealActivity : NavigationBaseActivity() {
    companion object {
        private const val TAG = "MBADealActivity"
    }

    /**
     * Non-null means the unavailable state was seen earlier; checkAppPlatformStatus relies on this
     * to decide whether to call the hook.
     */
    private var dialog: Dialog? = null
    private var needCheckAppPlatformStatus = true

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    // 平台可用时关闭弹窗，否则显示弹窗
    private fun checkAppPlatformStatus() {
        if (!needCheckAppPlatformStatus) {
            return
        }
        if (MbaUtils.isAppPlatformAvailable(this)) {
            if (dialog != null) {
                // A check that finds the platform available without any earlier dialog does not
                // call onMbaDealPassed.
                onMbaDealPassed()
            }
            dismissDialog()
        } else {
            showMbaDialog()
        }
    }

    protected open fun showMbaDialog() {
        // The cached dialog is reused. Otherwise one is created with
        // MbaUtils.showConfirmDialog(this, false) and stored, so repeated onStart calls don't
        // stack dialogs.
        val dialog = this.dialog ?: MbaUtils.showConfirmDialog(this, false).also {
            this.dialog = it
        }
        LogUtil.logDebugTagged(TAG, "show mba dialog")
        if (dialog?.isShowing == false) {
            dialog?.show()
        }
    }

    protected open fun onMbaDealPassed() {}

    protected open fun setNeedCheckAppPlatformStatus(checkAppPlatformStatus: Boolean) {
        LogUtil.logDebugTagged(TAG, "setNeedCheckAppPlatformStatus $checkAppPlatformStatus")
        // Only a real change has any effect. Switching from false to true checks immediately;
        // switching to false leaves an open dialog in place.
        if (needCheckAppPlatformStatus != checkAppPlatformStatus) {
            needCheckAppPlatformStatus = checkAppPlatformStatus
            if (checkAppPlatformStatus) {
                this.checkAppPlatformStatus()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
        // The flag is reset to true.
        needCheckAppPlatformStatus = true
    }

    override fun onStart() {
        super.onStart()
        checkAppPlatformStatus()
    }
}
