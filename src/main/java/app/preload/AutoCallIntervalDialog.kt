/*
 * Shows a number-picker dialog for the auto-call interval and hands the confirmed value to the
 * dialog manager through updateCountDown. The value survives a configuration change:
 * onConfigChange copies the picker value into selectedInterval, and the next show builds a fresh
 * dialog and seeds the picker from that field. The dialog must be built and shown before
 * setupPicker runs, because the picker is looked up inside the shown dialog.
 */
package app.preload

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.garberex.appcompat.picker.COUINumberPicker
import com.oplus.sos.ui.AutoCallSettingDialogManager
import com.oplus.sos.utils.CustomAlertDialogBuilder
import oc.PrefStringRes
import satellite.IdRes
import satellite.StringRes
import satellite.StyleRes

class AutoCallIntervalDialog(
    dialogManager: AutoCallSettingDialogManager,
    context: Context
) : BaseAutoCallDialog(dialogManager, context) {

    /**
     * Starts at the checker's default index, or at 5 when there is no checker; 5 is also the
     * picker's lowest value.
     */
    private var selectedInterval: Int = dialogManager.checker?.getDefaultIndex() ?: 5


    override fun onConfigChange() {
        super.onConfigChange()
        val picker = getPicker()
        // With no dialog showing, the lookup yields null and the value falls back to 5; a picker
        // left at 12 gives 12 here.
        selectedInterval = picker?.value ?: 5
    }

    override fun show(view: View?, anchorX: Int, anchorY: Int) {
        super.show(view, anchorX, anchorY)
        showIntervalPicker()
    }

    private fun showIntervalPicker() {
        val builder = CustomAlertDialogBuilder(context, StyleRes.numberPickerDialogTheme)
        builder.setTitle(PrefStringRes.autoCallIntervalTitle)
        builder.setPositiveButton(StringRes.dialogPositiveButton, ::onPickerConfirmed)
        builder.setNegativeButton(StringRes.dialogNegativeButton, null)
        builder.setWindowGravity(dialogManager.getGravity(builder.context))
        builder.setWindowAnimStyle(dialogManager.getThemeRes(builder.context))
        this.dialogBuilder = builder
        dialog = dialogBuilder?.show()
        setupPicker(selectedInterval)
    }

    private fun onPickerConfirmed(dialog: DialogInterface, which: Int) {
        val picker = getPicker()
        picker?.let { dialogManager.updateCountDown(it.value) }
    }

    private fun getPicker(): COUINumberPicker? {
        return dialog?.findViewById<COUINumberPicker>(IdRes.numberPicker)
    }

    private fun setupPicker(defaultValue: Int) {
        getPicker()?.apply {
            setHasBackground(true)
            setUnitText(context.getString(PrefStringRes.autoCallIntervalUnit))
            minValue = 5
            maxValue = 30
            // minValue and maxValue are set first, so the value is applied against the 5 to 30
            // range.
            value = defaultValue
            addTalkbackSuffix(context.getString(PrefStringRes.autoCallIntervalUnit))
        }
    }
}
