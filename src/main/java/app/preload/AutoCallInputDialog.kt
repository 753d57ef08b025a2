/*
 * Shows a dialog where the user types a phone number for the automatic emergency call, built with
 * CustomAlertDialogBuilder and anchored to a view when one is given. showDialog fills the field
 * with the checker's default number, or with text kept from a configuration change, and keeps the
 * save button enabled only while the field has text. Saving a non-empty entry hands it to the
 * dialog manager and detaches the dismiss listener. Any other dismissal resets the auto call
 * through the manager and drops the kept text.
 */
package app.preload

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import com.garberex.appcompat.edittext.COUIEditText
import com.garberex.appcompat.edittext.COUIInputView
import com.oplus.sos.ui.AutoCallSettingDialogManager
import com.oplus.sos.utils.CustomAlertDialogBuilder
import com.oplus.sos.utils.SosSettingsUtils
import app.tracking.EmergencyTrackReporter
import preference.PrefStringRes
import satellite.DialogThemes
import satellite.IdRes
import satellite.StringRes
import widget.ExtensionInstaller

class AutoCallInputDialog(
    dialogManager: AutoCallSettingDialogManager,
    context: Context,
    private val autoFocus: Boolean
) : BaseAutoCallDialog(dialogManager,context) {
    /**
     * Text kept across a configuration change; showDialog puts it back over the default number
     * when it is non-empty, and the dismiss listener clears it.
     */
    private var editContent: Editable? = null
    override fun onConfigChange() {
        super.onConfigChange()
        // The field is looked up through the current dialog, so when no dialog exists this yields
        // null and the kept text is cleared.
        val editText = getEditText()
        editContent = editText?.text
    }

    override fun show(view: View?, anchorX: Int, anchorY: Int) {
        super.show(view, anchorX, anchorY)
        // A new dialog is built on every call, after the base class has handled the anchor
        // arguments.
        showDialog()
    }

    private fun requestInputFocus(dialog: AlertDialog) {
        val inputView = dialog.findViewById<COUIInputView?>(IdRes.autoCallInputView)
        inputView?.editText?.let {
            it.isFocusable = true
            it.requestFocus()
        }
        // ALWAYS_VISIBLE asks the window to open the soft keyboard together with the focused
        // field.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun getOkButton(): Button? {
        val dialog = this.dialog ?: return null
        val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val editText = getEditText()
        // Disabled only when the input exists and is empty
        button?.isEnabled = !(editText?.text?.length == 0)
        return button
    }

    private fun getEditText(): COUIEditText? {
        return dialog?.findViewById<COUIInputView?>(IdRes.autoCallInputView)?.editText
    }

    private fun getTextString(editText: COUIEditText): String {
        // Null text becomes "", which the save handler treats as nothing to save.
        return editText.text?.toString() ?: ""
    }

    fun showDialog() {
        val alertDialogBuilder = CustomAlertDialogBuilder(context, DialogThemes.themeSosDialogInput)
        alertDialogBuilder.setTitle(PrefStringRes.autoCallInputTitle)
        alertDialogBuilder.setPositiveButton(
            StringRes.autoCallInputSave
        ) { dialogInterface: DialogInterface?, i: Int ->
            val editText = getEditText()
            if (editText != null) {
                val text = getTextString(editText)
                // An empty field saves nothing and leaves the dismiss listener in place, so
                // closing the dialog still resets the auto call.
                if (text.isNotEmpty()) {
                    // When numbers are hidden and the text contains an asterisk, the number is not
                    // updated, yet the listener is still removed and the report is still sent.
                    if (!SosSettingsUtils.isPhoneNumberHidden(alertDialogBuilder.getContext())
                        || !text.contains("*")
                    ) {
                        dialogManager.updateDefaultEmergencyNum(text, 2)
                    }
                    (dialogInterface as? Dialog)?.setOnDismissListener(null)
                    EmergencyTrackReporter.reportNumberType(-2)
                }
            }
        }
            .setNegativeButton(StringRes.autoCallInputCancel, null)
        dialogBuilder = alertDialogBuilder
        // view, anchorX and anchorY come from the base class; without a view the dialog is created
        // with no anchor.
        if (view != null) {
            dialogBuilder?.create(view, anchorX, anchorY)
        } else {
            dialogBuilder?.create()
        }
        dialog = dialogBuilder?.show()
        dialogBuilder?.updateViewAfterShown()
        val editText = getEditText()
        if (editText != null) {
            val emergencyNumSelectDialogData = dialogManager.checker
            val defaultNumber = emergencyNumSelectDialogData?.getDefaultNumber()
            if (defaultNumber != null) {
                // When numbers are hidden, the default number is shown as formatContactName
                // formats it with an empty name.
                editText.setText(if(SosSettingsUtils.isPhoneNumberHidden(editText.context)) SosSettingsUtils.formatContactName(editText.context, "", defaultNumber) else defaultNumber)
            }
            // TYPE_NULL is 0, so the or leaves TYPE_CLASS_PHONE as the input type.
            editText.inputType = InputType.TYPE_NULL or InputType.TYPE_CLASS_PHONE
            // Kept text wins over the default number, so an unsaved entry survives a configuration
            // change; empty kept text leaves the default in place.
            if (editContent != null && editContent?.length != 0) {
                editText.setText(editContent)
            }
            // Called for its side effect of setting the save button's enabled state from the text
            // just placed; the returned button is not used.
            getOkButton()
            // Added after the initial text is set, so from then on the enable check runs again
            // after every edit.
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    getOkButton()
                }
            })
        }
        val clearBtn =
            dialog?.findViewById<COUIInputView?>(IdRes.autoCallInputView)
                ?.findViewById<ImageButton?>(ExtensionInstaller.inputClearButton)
        // Gives the clear button inside the input view a spoken description for accessibility.
        clearBtn?.contentDescription = clearBtn?.resources?.getString(StringRes.inputClearDescription)
        if (autoFocus) {
            dialog?.let { requestInputFocus(it) }
        }
        // Runs on any dismissal that is not a non-empty save: it resets the auto call through the
        // manager and forgets the kept text.
        dialog?.setOnDismissListener { dialog: DialogInterface? ->
            dialogManager.resetAutoCall()
            editContent = null
        }
    }
}
