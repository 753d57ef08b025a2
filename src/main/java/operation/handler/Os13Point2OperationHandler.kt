/*
 * Variant of PrimaryOperationHandler that sends several steps to the app settings screen instead
 * of in-app prompts, and styles dialogs for the alternate look. Assigning dialog recolors its
 * positive button, and usesAlternateDialog makes every inherited dialog builder take the alternate
 * style path.
 */
package operation.handler

import android.app.Dialog
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.oplus.sos.ui.calldetail.Operation
import com.oplus.sos.utils.LogUtil
import theme.AttrRes
import theme.ColorRes
import satellite.BuildFlags

class Os13Point2OperationHandler(activity: AppCompatActivity, callback: OperationCallback) :
    PrimaryOperationHandler(activity, callback) {

    override var dialog: Dialog? = null
        set(value) {
            // The field is stored first, so the early return for other button classes still keeps
            // the dialog for dismissDialog.
            field = value
            (field as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                if (this !is COUIButton)
                    return
                setDrawableColor(COUIContextUtil.getAttrColor(activity, AttrRes.positiveButtonColor))
                setTextColor(activity.getColor(ColorRes.positiveButtonTextColor))
            }
        }

    override fun usesAlternateDialog(): Boolean = true

    override fun handleOperation(operation: Operation) {
        LogUtil.logDebugTagged(
            "SubOperationHandlerOs13Point2",
            "handleOperation: ${operation.type}"
        )
        // Type 1 goes to settings only when the build flag is set. Types 6 and 7 use the default
        // request code 100 and type 5 uses 101; all other types run the inherited handlers.
        when (operation.type) {
            1 -> {
                if (BuildFlags.openSettingsForPermissions)
                    SubOperationHandler.openSettingsForResult(activity)
                else
                    super.handleOperation(operation)
            }

            6, 7 -> SubOperationHandler.openSettingsForResult(activity)
            5 -> SubOperationHandler.openSettingsForResult(activity, 101)
            else -> super.handleOperation(operation)
        }
    }

    companion object {
    }
}
