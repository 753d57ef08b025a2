/*
 * A bottom-sheet panel page that shows a toolbar titled with the send tip and hosts a
 * SendPreferenceFragment in its content area. An outside tap, a back-key release or a panel drag
 * all finish the host activity. On each resume it re-reads SMS readiness to enable or disable
 * message sending. On each show it tells the hosted fragment to initialise its data.
 */
package com.oplus.sos.lowbattery

import android.view.KeyEvent
import android.view.View
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import satellite.StringRes

class SendPanelFragment : COUIPanelFragment() {
    /**
     * Created once per panel and reused; getPreferenceFragment returns this same instance.
     */
    private var preferenceFragment: SendPreferenceFragment =
        SendPreferenceFragment()

    private var lastResumeTime = 0L // 存储上次 onResume 的时间

    override fun initView(panelView: View) {
        setupToolbar()
        setOutsideTouchListener()
        addPreferenceFragment()
        setDialogKeyListener()
        setDragListener()
    }

    override fun onResume() {
        super.onResume()
        lastResumeTime = System.currentTimeMillis()
        // Re-read on every resume, so the enabled state matches SMS readiness at that moment.
        val smsReady = getPreferenceFragment().isSmsReady()
        getPreferenceFragment().setMessageEnabled(smsReady)
    }

    private fun setupToolbar() {
        toolbar.apply {
            visibility = View.VISIBLE
            title = context.getString(StringRes.send_tip_message)
            setToolbar(this)
        }
    }

    private fun addPreferenceFragment() {
        // replace rather than add, so a repeated call does not stack fragments in the content
        // area.
        childFragmentManager.beginTransaction()
            .replace(contentResId, preferenceFragment)
            .commit()
    }

    private fun setOutsideTouchListener() {
        // The touch is consumed in every case, but the sheet is dismissed and the activity
        // finished only when the parent is a COUIBottomSheetDialogFragment.
        setOutSideViewOnTouchListener { _, _ ->
            if (parentFragment is COUIBottomSheetDialogFragment) {
                (parentFragment as COUIBottomSheetDialogFragment).dismiss()
                activity?.finish()
            }
            true
        }
    }

    private fun setDialogKeyListener() {
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_UP) {
                if (parentFragment is COUIBottomSheetDialogFragment) {
                    (parentFragment as COUIBottomSheetDialogFragment).dismiss()
                    activity?.finish()
                }
            }
            false
        }
    }

    override fun onShow(isShow: Boolean?) {
        super.onShow(isShow)
        // Runs on every show callback, whatever isShow holds.
        preferenceFragment.initPreferData()
    }

    fun getPreferenceFragment(): SendPreferenceFragment = preferenceFragment

    // 设置面板拖动监听
    private fun setDragListener() {
        // Any drag callback finishes the activity and reports it as handled.
        setPanelDragListener {
            activity?.finish()
            return@setPanelDragListener true
        }
    }
}
