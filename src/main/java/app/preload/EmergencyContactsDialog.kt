/*
 * Shows a confirmation alert about emergency contacts. Cancel just closes it, while the positive
 * button closes it and opens EmergencyContactsSettingActivity. The activity receives the settings
 * title as the navigate_title_text extra and is started through startActivityWithToast.
 */
package app.preload

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import com.oplus.sos.ui.AutoCallSettingDialogManager
import com.oplus.sos.ui.EmergencyContactsSettingActivity
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.IntentUtil.startActivityWithToast
import satellite.StringRes
import vg.SosDialogThemes

class EmergencyContactsDialog(
    dialogManager: AutoCallSettingDialogManager,
    context: Context
) : BaseAutoCallDialog(dialogManager, context) {

    override fun show(view: View?, anchorX: Int, anchorY: Int) {
        super.show(view, anchorX, anchorY)
        showConfirmDialog()
    }

    private fun showConfirmDialog() {
        val builder = CustomAlertDialogBuilder(context, SosDialogThemes.themeSosDialogAlert)
        builder.setTitle(StringRes.emergencyContactsDialogTitle)
        builder.setMessage(StringRes.emergencyContactsDialogMessage)
        builder.setNegativeButton(StringRes.dialogNegativeButton, null)
        builder.setPositiveButton(StringRes.emergencyContactsDialogPositiveButton, ::onConfirmClicked)
        builder.setHasMessageMerge(true)
        this.dialogBuilder = builder
        this.dialog = dialogBuilder?.show()
    }

    private fun onConfirmClicked(dialog: DialogInterface, which: Int) {
        // Dismisses before starting the activity, so the alert is already closed when the settings
        // screen comes up.
        dialog.dismiss()
        openEmergencyContactsSettings()
    }

    private fun openEmergencyContactsSettings() {
        val intent = Intent(context, EmergencyContactsSettingActivity::class.java)
        // The title is resolved from this dialog's context at click time and carried to the
        // activity as a plain string.
        intent.putExtra("navigate_title_text", context.resources.getString(StringRes.emergencyContactsSettingTitle))
        context.startActivityWithToast(intent)
    }
}
