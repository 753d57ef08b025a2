/*
 * Bottom-sheet panel for editing the low-battery message, hosting an EditPreferenceFragment as its
 * content. initView wires the toolbar's next and send items plus the outside-touch, drag and
 * back-key listeners. Next and back save the edited text through LowBatteryUtils and swap in a
 * SendPanelFragment. Send saves the text and then sends through the activity's send panel. While
 * the editor has focus, the first outside touch or drag only shows a tip.
 */
package com.oplus.sos.lowbattery

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Toast
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.sos.utils.LowBatteryUtils
import satellite.IdRes
import satellite.MenuResources
import satellite.StringRes

class EditPanelFragment : COUIPanelFragment() {

    private val preferenceFragment = EditPreferenceFragment()
    private var nextMenuItem: MenuItem? = null
    var sendMenuItem: MenuItem? = null
        private set

    companion object {
        /**
         * A second outside touch within this window closes the panel instead of repeating the tip.
         * It is also the minimum gap between drag tips.
         */
        private const val DEBOUNCE_MS = 2000L
    }

    fun getPreferenceFragment(): EditPreferenceFragment = preferenceFragment

    private var lastOutsideTouchTime = 0L
    private var lastDragTime = 0L
    private var resumeTime = 0L

    private fun replacePanelFragment(fragment: COUIPanelFragment){
        // This hard cast throws if the panel is not hosted by a COUIBottomSheetDialogFragment. The
        // call site checks the parent type first.
        val parent = parentFragment as COUIBottomSheetDialogFragment
        parent.replacePanelFragment(fragment)
    }

    private fun setupOutsideTouchListener() {
        setOutSideViewOnTouchListener { view, motionEvent ->
            if (preferenceFragment.isEditFocused()) {
                if (motionEvent?.actionMasked == MotionEvent.ACTION_UP) {
                    val now = System.currentTimeMillis()
                    // lastOutsideTouchTime starts at 0, so the first touch always shows the tip
                    // and shakes the sheet. Example: touches at t=0 and t=1500 ms, where the
                    // second falls inside 2000 ms and dismisses the sheet and finishes the
                    // activity. A second touch at t=2500 ms would show the tip again instead.
                    if (now - lastOutsideTouchTime > DEBOUNCE_MS) {
                        Toast.makeText(context, StringRes.exit_edit_touch_tip, Toast.LENGTH_SHORT).show()
                        if (parentFragment is COUIBottomSheetDialogFragment) {
                            val parent = parentFragment as COUIBottomSheetDialogFragment
                            parent.doFeedbackAnimation()
                        }
                        lastOutsideTouchTime = System.currentTimeMillis()
                    } else {
                        if (parentFragment is COUIBottomSheetDialogFragment) {
                            val parent = parentFragment as COUIBottomSheetDialogFragment
                            parent.dismiss()
                            activity?.finish()
                        }
                    }
                }
            } else {
                if (parentFragment is COUIBottomSheetDialogFragment && motionEvent?.actionMasked == MotionEvent.ACTION_UP) {
                    val parent = parentFragment as COUIBottomSheetDialogFragment
                    parent.dismiss()
                    activity?.finish()
                }
            }
            // Every outside touch event is reported as handled, whichever branch ran.
            true
        }
    }

    private fun setupDragListener() {
        setPanelDragListener {
            // While editing, a drag shows the tip at most once per two seconds and returns true.
            // Any other drag finishes the activity and returns false, including one inside the
            // debounce window while editing.
            if (preferenceFragment.isEditFocused() && System.currentTimeMillis() - lastDragTime > DEBOUNCE_MS) {
                Toast.makeText(context, StringRes.exit_edit_drag_tip, Toast.LENGTH_SHORT).show()
                lastDragTime = System.currentTimeMillis()
                return@setPanelDragListener true
            } else {
                activity?.finish()
            }
            return@setPanelDragListener false
        }
    }

    private fun setupDialogKeyListener() {
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null
                && event.action == KeyEvent.ACTION_UP
            ) {
                if (parentFragment is COUIBottomSheetDialogFragment) {
                    sendEditContent()
                    switchToSendPanel()
                }
                return@setDialogOnKeyListener false
            }
            false
        }
    }

    private fun addPreferenceFragment() {
        childFragmentManager.beginTransaction()
            .replace(contentResId, preferenceFragment)
            .commit()
    }

    private fun initToolbar() {
        toolbar.visibility = View.VISIBLE
        toolbar.title = getString(StringRes.edit_message_title)
        toolbar.setIsTitleCenterStyle(true)
        toolbar.inflateMenu(MenuResources.edit_panel_menu)
        toolbar.menu.findItem(IdRes.menu_next).apply {
            this.isEnabled = true
            this.setOnMenuItemClickListener {
                if (parentFragment is COUIBottomSheetDialogFragment) {
                    sendEditContent()
                    switchToSendPanel()
                }
                true
            }
            nextMenuItem = this
        }
        toolbar.menu.findItem(IdRes.menu_send).apply {
            isEnabled = true
            setOnMenuItemClickListener {
                if (parentFragment is COUIBottomSheetDialogFragment) {
                    sendEditContent()
                    (activity as? LowbatteryPanelActivity)?.apply {
                        sendPanelFragment?.apply {
                            // The send panel's preference fragment does the sending, given this
                            // panel's activity. If the activity is not a LowbatteryPanelActivity
                            // or has no send panel, the text is saved but not sent.
                            getPreferenceFragment().sendSms(this@EditPanelFragment.activity)
                        }
                    }
                }
                true
            }
            sendMenuItem = this
        }
        setToolbar(toolbar)
    }

    private fun switchToSendPanel() {
        (parentFragment as COUIBottomSheetDialogFragment).setCancelable(false)
        replacePanelFragment(SendPanelFragment())
        preferenceFragment.view?.post {
            (parentFragment as COUIBottomSheetDialogFragment).setCancelable(true)
        }
    }

    private fun sendEditContent() {
        // Empty text skips the save, leaving the stored content as it was.
        if (!TextUtils.isEmpty(preferenceFragment.getMessageContent().toString())) {
            LowBatteryUtils.setPanelMessageContent(preferenceFragment.getMessageContent().toString(), context)
        }
    }

    override fun initView(view: View) {
        initToolbar()
        setupOutsideTouchListener()
        addPreferenceFragment()
        setupDialogKeyListener()
        setupDragListener()
    }

    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        (activity as? LowbatteryPanelActivity)?.let {
            preferenceFragment.updateLocationSummary(it)
        }
    }
}
