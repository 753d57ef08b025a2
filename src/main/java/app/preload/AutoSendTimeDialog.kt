/*
 * Shows a multi-choice list of time labels and reports the confirmed check states through the
 * callback stored by setData. setData must therefore run before show, so the adapter has items and
 * the confirm button has a receiver. Item taps are handled by the adapter's own listener, and the
 * builder's item click handler does nothing. That listener keeps the positive button enabled only
 * while at least one item is checked.
 */
package app.preload

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter
import com.oplus.sos.ui.AutoCallSettingDialogManager
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.LogUtil
import satellite.StringRes
import vg.ChoiceListItemLayouts
import vg.SosDialogThemes

class AutoSendTimeDialog(
    dialogManager: AutoCallSettingDialogManager,
    context: Context
) : BaseAutoCallDialog(dialogManager, context) {

    private var timeStrings: Array<String>? = null
    private var checkStates: BooleanArray? = null
    private var backConfirm: Callback? = null

    override fun setData(
        timeStrArray: Array<String>,
        checkStates: BooleanArray,
        backConfirm: Callback
    ) {
        this.timeStrings = timeStrArray
        this.checkStates = checkStates
        this.backConfirm = backConfirm
    }

    override fun show(view: View?, anchorX: Int, anchorY: Int) {
        super.show(view, anchorX, anchorY)
        showMultiChoiceDialog()
    }

    private fun showMultiChoiceDialog() {
        val adapter = ChoiceListAdapter(
            context,
            ChoiceListItemLayouts.sosChoiceListItemMultiple,
            timeStrings,
            null,
            checkStates,
            true
        )

        val builder = CustomAlertDialogBuilder(context, SosDialogThemes.themeSosDialogList)
        builder.setTitle(StringRes.autoSendTimeDialogTitle)
        this.dialogBuilder = builder

        adapter.setMultiChoiceItemClickListener { which, checked ->
            updateConfirmButton(adapter, which, checked)
        }

        dialogBuilder?.setAdapter(adapter, ::ignoreClick)
        dialogBuilder?.setPositiveButton(StringRes.dialogPositiveButton) { d, w ->
            onConfirmSelection(adapter, d, w)
        }
        dialogBuilder?.setNegativeButton(StringRes.dialogNegativeButton, null)
        dialog = dialogBuilder?.show()
    }

    /**
     * Scans the adapter's states on every toggle and stops at the first checked one. States
     * [false, true, false] enable the button, and unchecking that last checked item disables it.
     * getButton(-1) is the positive button (DialogInterface.BUTTON_POSITIVE).
     */
    private fun updateConfirmButton(adapter: ChoiceListAdapter, which: Int, checked: Boolean) {
        val states = adapter.checkBoxStates
        var anyChecked = false
        for (i in states.indices) {
            if (states[i]) {
                anyChecked = true
                break
            }
        }
        LogUtil.logDebugTagged("AutoSendTimeDialogHolder", "MultiChoiceBottomDialog: item chick which = $which, checked = $checked")
        dialog?.let { it.getButton(-1).isEnabled = anyChecked }
    }

    private fun ignoreClick(d: DialogInterface, w: Int) {
    }

    private fun onConfirmSelection(adapter: ChoiceListAdapter, dialog: DialogInterface, which: Int) {
        // Sends the adapter's checkBoxStates, so the callback sees the toggles made in this
        // dialog; with no callback stored, nothing is reported.
        val result = adapter.checkBoxStates
        backConfirm?.onChanged2(result)
    }

    companion object

}
