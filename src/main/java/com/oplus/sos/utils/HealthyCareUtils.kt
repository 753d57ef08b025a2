/*
 * Checks the kids-mode and zen-mode flags in system settings and helps the user leave those modes.
 * runAfterExitingZenMode runs the action at once when zen mode is off. Otherwise it shows a
 * dialog, and only the neutral button writes the exit request to secure settings and then runs the
 * action; Cancel drops the action. launchExitKidsMode starts an explicit kids-mode switch intent
 * for a result, using the caller's request code.
 */
package com.oplus.sos.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import res.PrefStringRes
import com.oplus.sos.utils.IntentUtil.startActivityForResultSafely
import satellite.AppContextHolder
import vg.DialogThemes

object HealthyCareUtils {

    @JvmStatic
    fun runAfterExitingZenMode(context: Context, afterExitAction: Runnable) {
        // The flag counts as on only when it equals 1; an absent value reads as 0.
        if (!isInZenMode()) {
            afterExitAction.run()
            return
        }
        CustomAlertDialogBuilder(context, DialogThemes.dialogTheme)
            .setTitle(PrefStringRes.exitZenModeTitle)
            .setNeutralButton(PrefStringRes.exitZenMode) { _: DialogInterface, _: Int ->
                onExitZenModeConfirmed(
                    afterExitAction
                )
            }
            .setNegativeButton(PrefStringRes.cancel, null)
            .show()
    }

    private fun onExitZenModeConfirmed(runnable: Runnable){
        // The exit request is written before the action runs, and the action runs whatever putInt
        // returns.
        setExitZenModeSetting()
        runnable.run()
    }

    private fun setExitZenModeSetting(): Boolean {
        return Settings.Secure.putInt(getContentResolver2(), "exit_zen_mode", 2)
    }

    private fun getContentResolver2(): ContentResolver {
        return AppContextHolder.get().contentResolver
    }

    private fun createChildrenModeIntent(): Intent {
        // The intent is limited to one package and carries the "satellite" extra set to true.
        return Intent("oppo.intent.action.SWITCH_CHILDREN_MODE").apply {
            setPackage("com.coloros.childrenspace")
            putExtra("satellite", true)
        }
    }

    @JvmStatic
    fun isInKidsMode(): Boolean {
        // Only 1 means on; a missing value defaults to 0, which means off.
        val z = Settings.Global.getInt(getContentResolver2(), "children_mode_on", 0) == 1
        LogUtil.logDebugTagged("SysHealthyCareUtils", "isInKidsMode: $z")
        return z
    }

    @JvmStatic
    fun isInZenMode(): Boolean {
        val z = Settings.Secure.getInt(getContentResolver2(), "op_breath_mode_status", 0) == 1
        LogUtil.logDebugTagged("SysHealthyCareUtils", "isInZenMode: $z")
        return z
    }

    @JvmStatic
    fun launchExitKidsMode(activity: Activity, requestCode: Int) {
        LogUtil.logDebugTagged("SysHealthyCareUtils", "launchRequestExitKidsMode: $requestCode")
        // Launched through the IntentUtil extension with the request code the caller passed, so
        // the result returns to that activity.
        activity.startActivityForResultSafely(
            createChildrenModeIntent(),
            requestCode
        )
    }
}
