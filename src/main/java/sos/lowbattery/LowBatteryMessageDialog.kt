/*
 * Wraps a bottom-sheet dialog in which the user types a low-battery message and then skips or
 * confirms it. A watcher on the edit text keeps content, the confirm item's enabled state and
 * hasEdited in step. Until something is edited, an outside tap or panel drag dismisses at once.
 * After an edit, the first such gesture only shows a warning toast, and a repeat within 2000 ms
 * dismisses the dialog. When the host activity is destroyed, the dialog is dismissed and both
 * callbacks are cleared.
 */
package sos.lowbattery

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.sos.alert.ActivityLifecycleAdapter
import com.garberex.appcompat.panel.COUIBottomSheetBehavior
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.toolbar.COUIToolbar
import satellite.IdRes
import satellite.LayoutRes
import satellite.MenuResources
import satellite.StringRes
import theme.StyleRes

class LowBatteryMessageDialog(private val activity: AppCompatActivity) {

    private val dialog: COUIBottomSheetDialog
        = COUIBottomSheetDialog(activity, StyleRes.customBottomSheetDialog)

    /**
     * Mirrors the edit text, is also set by setContentText, and is passed to onContentConfirmed
     * when the user confirms.
     */
    private var content: String = ""

    /**
     * Set by the first text change, including the one that setText fires in setContentText; until
     * then, outside taps and drags dismiss without a warning.
     */
    private var hasEdited = false

    /**
     * Times of the last warning for each gesture. At zero, the first gesture after an edit always
     * warns rather than dismisses.
     */
    private var lastPanelDragTime: Long = 0
    private var lastOutsideTouchTime: Long = 0

    private var confirmMenuItem: MenuItem? = null
    init {
        val dialogView =
            activity.layoutInflater.inflate(LayoutRes.low_battery_message_dialog, null)
        dialog.setContentView(dialogView)
        initToolbar(dialogView)
        initEditText(dialogView)
        initOutsideTouch()
        initBehavior()
        initLifecycle(activity)
    }

    private var onSkipAction: (() -> Unit)? = null
    fun setOnSkipAction(action: (() -> Unit)?) {
        this.onSkipAction = action
    }

    private var onContentConfirmed: ((String) -> Unit)? = null
    fun setOnContentConfirmed(callback: ((String) -> Unit)?) {
        this.onContentConfirmed = callback
    }

    private lateinit var lowBatteryMessageEditText: EditText

    /**
     * True when nothing has been edited or the last warning was under 2000 ms ago. Example: a
     * warning at t=3500 and a drag at t=5000 give 1500 < 2000, so the dialog dismisses.
     */
    private fun isWithinDebounce(lastTime: Long): Boolean {
        return System.currentTimeMillis() - lastTime < MESSAGE_DIALOG_DEBOUNCE_INTERVAL || !hasEdited
    }

    private fun showToast(activity: Activity, stringId: Int) {
        Toast.makeText(activity, activity.getString(stringId), Toast.LENGTH_SHORT).show()
    }

    private fun initEditText(dialogView: View) {
        lowBatteryMessageEditText = dialogView.findViewById(IdRes.low_battery_message_edit_text)
        lowBatteryMessageEditText.apply {
            isFocusable = true
            requestFocus()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable) {
                    content = editable.toString()
                    // Confirm is enabled only for non-blank text, so whitespace-only input cannot
                    // be confirmed.
                    confirmMenuItem?.isEnabled = !content.isBlank()
                    hasEdited = true
                }

            })
        }

        // Asks for the soft keyboard to be shown when the dialog window gains focus.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
    }

    private fun initOutsideTouch() {
        dialog.setOutSideViewTouchListener { v, event ->
            if (hasEdited) {
                // Once text has been edited, only the finger-up of an outside touch is acted on;
                // all events are still consumed by returning true.
                when (event.actionMasked) {
                    MotionEvent.ACTION_UP -> {
                        if (isWithinDebounce(lastOutsideTouchTime)) {
                            dismiss()
                        } else {
                            showToast(activity, StringRes.message_dialog_outside_touch)
                            dialog.doFeedbackAnimation()
                            lastOutsideTouchTime = System.currentTimeMillis()
                        }
                    }
                }
            } else {
                dismiss()
            }
            true
        }
    }

    private fun initBehavior() {
        (dialog.behavior as COUIBottomSheetBehavior<*>).setPanelDragListener {
            if (isWithinDebounce(lastPanelDragTime)) {
                dismiss()
                false
            } else {
                showToast(activity, StringRes.message_dialog_panel_drag)
                lastPanelDragTime = System.currentTimeMillis()
                true
            }
        }
    }

    private fun initToolbar(dialogView: View) {
        dialogView.findViewById<COUIToolbar>(IdRes.low_battery_message_toolbar).apply {
            setTitle(StringRes.low_battery_info_title)
            setIsTitleCenterStyle(true)
            inflateMenu(MenuResources.low_battery_message_menu)
            confirmMenuItem = menu.findItem(IdRes.menu_confirm)
            // Every menu click dismisses the dialog before running the matching callback;
            // returning false reports the click as unhandled.
            setOnMenuItemClickListener {
                dismiss()
                when (it.itemId) {
                    IdRes.menu_skip -> onSkipAction?.invoke()
                    IdRes.menu_confirm -> onContentConfirmed?.invoke(content)
                }
                false
            }
        }
    }

    private fun initLifecycle(activity: AppCompatActivity) {
        activity.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            // Dropping both callbacks here keeps a destroyed activity's handlers from running and
            // releases what they capture.
            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                dismiss()
                setOnSkipAction(null)
                setOnContentConfirmed(null)
            }
        })
    }

    fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun show(){
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * setText fires the watcher, which also sets hasEdited to true, so prefilled text already
     * counts as an edit.
     */
    fun setContentText(content: String) {
        lowBatteryMessageEditText.setText(content)
        this.content = content
        confirmMenuItem?.isEnabled = !content.isBlank()
    }

    companion object {
        /**
         * Milliseconds in which a second outside tap or drag after a warning dismisses the dialog.
         */
        private const val MESSAGE_DIALOG_DEBOUNCE_INTERVAL: Long = 2000
    }
}
