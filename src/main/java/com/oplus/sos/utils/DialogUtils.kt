/*
 * Shows a dialog only if both it and its activity exist and the activity is still alive.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.app.Dialog

object DialogUtils {
    @JvmStatic
    fun showDialog(activity: Activity?, dialog: Dialog?) {
        if (dialog == null || activity == null || activity.isDestroyed || activity.isFinishing) {
            LogUtil.logWarnTagged("DialogUtils", "showDialog face the error return")
            return
        }
        // Skipping a dialog that is already visible makes a repeated call do nothing.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }
}
