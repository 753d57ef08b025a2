/*
 * Shows a single-choice list of emergency numbers taken from dialogManager.checker and applies the
 * user's pick. Tapping the last row while it is unchecked opens the manager's check dialog; any
 * other tap updates the default emergency number and reports its type. A dismiss listener calls
 * resetAutoCall, and onNumberSelected removes it, so a dismissal that follows a tap no longer
 * resets auto-call. Without checker data, show logs and returns before anything is stored or
 * shown.
 */
package app.preload

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import app.autocall.EmergencyNumberRepository
import app.tracking.EmergencyTrackReporter
import com.garberex.appcompat.dialog.adapter.ChoiceListAdapter
import com.oplus.sos.ui.AutoCallSettingDialogManager
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SosSettingsUtils
import oc.PrefStringRes
import satellite.StringRes
import viewmodel.EmergencyNumSelectDialogData
import vg.ChoiceListItemLayouts
import vg.SosDialogThemes

class EmergencyNumberSelectDialog(
    dialogManager: AutoCallSettingDialogManager,
    context: Context
) : BaseAutoCallDialog(dialogManager, context) {

    /**
     * Resolved once at construction, so every show of this instance uses the strings of the
     * configuration current at that time.
     */
    private val title = context.getString(PrefStringRes.emergencyNumberSelectTitle)
    private val message = context.getString(PrefStringRes.emergencyNumberSelectMessage)

    override fun onConfigChange() {
        super.onConfigChange()
        LogUtil.logDebugTagged("EmergencyNumberSelectDialog", "saveData dialogConfigChange()")
    }

    override fun show(view: View?, anchorX: Int, anchorY: Int) {
        // Returning here skips super.show, so a skip flag set by onConfigChange stays pending for
        // the next call.
        val data = dialogManager.checker ?: run {
            LogUtil.logWarnTagged("EmergencyNumberSelectDialog", "AutoCallSelectDialogHolder show: data is null")
            return
        }
        super.show(view, anchorX, anchorY)
        showNumberList(data)
    }

    private fun showNumberList(data: EmergencyNumSelectDialogData) {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            onNumberSelected(data, dialog, which)
        }

        val names = data.getDisplayNames()
        val values = data.getDisplayValues()
        // 隐藏号码模式：对列表展示项中的号码做掩码处理
        if (SosSettingsUtils.isPhoneNumberHidden(context)) {
            for (i in names.indices) {
                // Names are formatted with the raw name passed as both arguments; hints below pass
                // an empty name together with the value.
                names[i] = SosSettingsUtils.formatContactName(
                    context, names[i].toString(), names[i].toString())
            }
            for (i in values.indices) {
                values[i] = SosSettingsUtils.getContactDisplayName(
                    context, "", values[i].toString())
            }
        }
        val adapter = createAdapter(context, names, values, data.getCheckedState())

        val builder = CustomAlertDialogBuilder(context, SosDialogThemes.themeSosDialogList)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setAdapter(adapter, listener)
        builder.setWindowAnimStyle(dialogManager.getThemeRes(builder.context))
        builder.setNegativeButton(StringRes.dialogNegativeButton, null)
        this.dialogBuilder = builder

        dialog = dialogBuilder?.show()
        this.dialog?.setOnDismissListener(::onDialogDismissed)
    }

    @SuppressLint("PrivateResource")
    private fun createAdapter(
        context: Context,
        names: Array<CharSequence>,
        hints: Array<CharSequence>,
        checked: BooleanArray
    ): ChoiceListAdapter {
        return ChoiceListAdapter(
            context,
            ChoiceListItemLayouts.sosChoiceListItemSingle,
            names,
            hints,
            checked,
            false
        )
    }

    private fun onNumberSelected(
        data: EmergencyNumSelectDialogData,
        dialog: DialogInterface,
        which: Int
    ) {
        LogUtil.logDebugTagged("EmergencyNumberSelectDialog", "onDialogSelect: which=$which")
        // The last row is special-cased: with 4 rows it is index 3. Tapping it while unchecked
        // opens the check dialog instead of changing the number. Tapping it while it is the
        // checked row goes through getSelectedData like any other row.
        val addContactIndex = data.getDisplayNames().size - 1
        if (which == addContactIndex && !data.getCheckedState()[which]) {
            dialogManager.showCheckDialog()
        } else {
            // A null selection leaves the default number unchanged and reports nothing.
            data.getSelectedData(which)?.let {
                dialogManager.updateDefaultEmergencyNum(it.contact.number2, it.type)
                // 跟踪紧急号码类型
                EmergencyTrackReporter.reportNumberType(getEmergencyNumType(which))
            }
        }
        (dialog as? Dialog)?.setOnDismissListener(null)
    }

    /**
     * Maps a row position to an entry of the repository's type list. A position past the list's
     * end gives -1, and an entry that does not parse gives 0. With two entries, position 2 yields
     * -1, and an entry of "abc" yields 0.
     */
    private fun getEmergencyNumType(which: Int): Int {
        val emergencyTypeList = EmergencyNumberRepository.getInstance().getEmergencyTypeList()
        return if (which < emergencyTypeList.size) {
            try {
                Integer.parseInt(emergencyTypeList[which])
            } catch (e: NumberFormatException) {
                LogUtil.logWarnTagged("EmergencyNumberSelectDialog", "getEmergencyNumType, NumberFormatException-string transform int failed.")
                0
            }
        } else {
            -1
        }
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        dialogManager.resetAutoCall()
    }
}
