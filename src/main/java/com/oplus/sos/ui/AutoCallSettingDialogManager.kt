/*
 * Tracks a single current auto-call dialog and chooses its theme and gravity by the smallest
 * screen width. Each show method replaces the dialog field with a new dialog built from this
 * manager and the context, then shows it at an optional anchor view and offsets. As a lifecycle
 * observer, it runs reloadData on every ON_START. After a configuration change, a visible dialog
 * is redrawn by a posted dismissAndReset.
 */
package com.oplus.sos.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.oplus.sos.utils.LogUtil
import app.preload.AutoCallInputDialog
import app.preload.AutoCallIntervalDialog
import app.preload.AutoSendTimeDialog
import app.preload.BaseAutoCallDialog
import app.preload.Callback
import app.preload.EmergencyContactsDialog
import app.preload.EmergencyNumberSelectDialog
import styles.DialogThemes
import viewmodel.EmergencyNumSelectDialogData

class AutoCallSettingDialogManager @JvmOverloads constructor(
    private val context: Context,
    private val reloadData: () -> Unit,
    val updateDefaultEmergencyNum: (String, Int) -> Unit,
    val resetAutoCall: () -> Unit,
    val updateCountDown: (Int) -> Unit = {},
) : LifecycleObserver {
    companion object {
        /**
         * Works on the same dialog instance: it lets the dialog apply the new configuration,
         * dismisses it, then shows it again.
         */
        private fun dismissAndReset(manager: AutoCallSettingDialogManager) {
            manager.dialog?.onConfigChange()
            manager.dialog?.dismiss()
            manager.dialog?.show()
        }
    }

    var checker: EmergencyNumSelectDialogData? = null

    @SuppressLint("PrivateResource")
    fun getThemeRes(context: Context, checkDialog: Boolean = false): Int {
        if (checkDialog) {
            return DialogThemes.CHECK
        }
        // For example, a smallestScreenWidthDp of 600 gives LARGE and 360 gives NORMAL. The 480
        // boundary itself counts as large.
        return if (isLargeScreen(context)) {
            DialogThemes.LARGE
        } else {
            DialogThemes.NORMAL
        }
    }

    fun getGravity(context: Context): Int {
        return if (isLargeScreen(context)) {
            Gravity.CENTER
        } else {
            Gravity.BOTTOM
        }
    }

    // With no checker set, this returns true.
    fun needShowWhenAutoCall(): Boolean {
        val b = checker?.isDefaultEmpty()
        LogUtil.logDebugTagged("EmergencyNumberSelectDialog", "needShowWhenAutoCall: $b")
        return b ?: true
    }

    fun isLargeScreen(context: Context): Boolean {
        //小于480dp，使用底部弹窗；大于等于480dp，则使用中间弹窗
        return context.resources.configuration.smallestScreenWidthDp >= 480
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        reloadData()
    }

    private var dialog: BaseAutoCallDialog? = null

    fun onConfigurationChanged(activity: Activity) {
        // This is false when there is no dialog or it is not showing, and then nothing is done.
        val dialogConfigChange = dialog?.dialog?.isShowing ?: false
        LogUtil.logDebugTagged("EmergencyNumberSelectDialog", "dialogConfigChange = $dialogConfigChange")
        if (dialogConfigChange) {
            // Window animations are turned off so the dismiss-and-show that follows does not
            // visibly animate.
            dialog?.dialog?.window?.setWindowAnimations(0)
            // Posting defers the redraw to a later message on the decor view's thread instead of
            // running it during the configuration callback.
            activity.window.decorView.post {
                dismissAndReset(this)
            }
        }
    }

    // Same as showPopup with no anchor view and zero offsets.
    fun show() {
        showPopup()
    }

    fun showPopup(view: View? = null, x: Int = 0, y: Int = 0) {
        // The field is simply overwritten, and any earlier dialog is not dismissed here.
        dialog = EmergencyContactsDialog(this, context)
        dialog!!.show(view, x, y)
    }

    // needDelay is passed straight to the input dialog.
    fun showCheckDialog(view: View? = null, x: Int = 0, y: Int = 0, needDelay: Boolean = true) {
        dialog = AutoCallInputDialog(this, context, needDelay)
        dialog!!.show(view, x, y)
    }

    fun showSimple(view: View? = null, x: Int = 0, y: Int = 0) {
        dialog = AutoCallIntervalDialog(this, context)
        dialog!!.show(view, x, y)
    }

    fun showTimePicker(
        view: View?, x: Int, y: Int,
        timeStrArray: Array<String>, checkStates: BooleanArray, confirm: Callback,
    ) {
        dialog = AutoSendTimeDialog(this, context)
        // The data is set before show, so the dialog has it when it first appears.
        dialog!!.setData(timeStrArray, checkStates, confirm)
        dialog!!.show(view, x, y)
    }

    fun showConfirm(view: View? = null, x: Int = 0, y: Int = 0) {
        dialog = EmergencyNumberSelectDialog(
            this, context
        )
        dialog!!.show(view, x, y)
    }
}
