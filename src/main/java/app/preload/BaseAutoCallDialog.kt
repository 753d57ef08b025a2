/*
 * Holds the state shared by the auto-call setting dialogs: their manager, context, current dialog
 * and builder, and the view and coordinates last passed to show. Subclasses call super.show and
 * then build their own dialog.
 */
package app.preload

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.oplus.sos.ui.AutoCallSettingDialogManager

abstract class BaseAutoCallDialog(
    val dialogManager: AutoCallSettingDialogManager,
    val context: Context
) {
    var dialog: AlertDialog? = null
    var dialogBuilder: COUIAlertDialogBuilder? = null
    var view: View? = null
        private set
    var anchorX = 0
        private set
    var anchorY = 0
        private set
    private var skipNextShow = false

    open fun setData(
        timeStrArray: Array<String>,
        checkStates: BooleanArray,
        backConfirm: Callback
    ) {
    }

    open fun onConfigChange() {
        skipNextShow = true
    }

    /**
     * After onConfigChange, the next call consumes the flag and keeps the previous view and
     * anchors. The shown subclass overrides still go on to build their dialog after this returns.
     */
    open fun show(view: View? = null, anchorX: Int = 0, anchorY: Int = 0) {
        if (skipNextShow) {
            skipNextShow = false
            return
        }
        this.view = view
        this.anchorX = anchorX
        this.anchorY = anchorY
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
