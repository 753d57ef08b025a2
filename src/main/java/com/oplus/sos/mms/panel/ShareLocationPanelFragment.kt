/*
 * Hosts a bottom-sheet panel that previews a live location share, with a child
 * ShareLocationPreferenceFragment placed in the panel's content area. The toolbar's clear and send
 * menu items are forwarded to that child. Whether send is enabled flows through the
 * activity-scoped WarningToneViewModel's toneState into the menu item. Back presses, outside taps
 * and drags follow a two-step pattern: the first action only gives feedback and records a time,
 * and a repeat within two seconds closes the panel and finishes the host activity. shareData must
 * be set before initView runs, because initView passes it to the child.
 */
package com.oplus.sos.mms.panel

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.sharelocation.ShareLocationSession
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUINavigationBarUtil
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.sos.lowbattery.LowbatteryPanelActivity
import theme.AttrRes
import satellite.IdRes
import satellite.MenuResources
import satellite.StringRes
import viewmodel.WarningToneViewModel

/**
 * 实时位置预览面板
 */
class ShareLocationPanelFragment : COUIPanelFragment(){
    var shareData: ShareLocationSession? = null
    // 右上角发送menu
    private var shareMenuItem: MenuItem? = null
    // 实时预览
    private val preferenceFragment = ShareLocationPreferenceFragment()
    private var lastTouchTime: Long = 0
    private var lastBackPressTime: Long = 0

    // viewModel
    private class ViewModelStoreSupplier(private val fragment: Fragment) :
        Function0<ViewModelStore> {
        /**
         * The view model is taken from the hosting activity's store, so anything in that activity
         * that asks for WarningToneViewModel the same way gets the same instance.
         */
        override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
    }
    private class ViewModelFactorySupplier(private val fragment: Fragment) :
        Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory =
            fragment.requireActivity().defaultViewModelProviderFactory
    }
    @get:JvmName("viewModel") private val viewModel: WarningToneViewModel by createViewModelLazy(
        WarningToneViewModel::class,
        ViewModelStoreSupplier(this),
        factoryProducer = ViewModelFactorySupplier(this)
    )
    private fun getViewModel(): WarningToneViewModel {
        return viewModel
    }

    companion object {}

    /**
     * 布局建立
     */
    override fun initView(view: View) {
        // Hides the drag handle.
        dragView.visibility = View.INVISIBLE
        preferenceFragment.setShareSession(shareData)
        setupToolbar()
        observeViewModel()
        setupOutsideTouch()
        setupChildFragment()
        setupListeners()
        // The first drag is allowed and its time is recorded. A second drag within 2000 ms returns
        // false and finishes the activity.
        setPanelDragListener {
            if (System.currentTimeMillis() - lastTouchTime > 2 * 1000L) {
                lastTouchTime = System.currentTimeMillis()
                true
            } else {
                finishActivity()
                false
            }
        }
        // 初始化sendItem状态
        getViewModel().toneState.value = preferenceFragment.isSendButtonEnabled()
    }

    /**
     * 设置page显示时的背景
     */
    override fun onShow(showState: Boolean?) {
        super.onShow(showState)
        (parentFragment as? COUIBottomSheetDialogFragment)?.let {
            val dialog = it.dialog
            if (dialog is COUIBottomSheetDialog) {
                // The tint is applied only when the parent is a COUIBottomSheetDialogFragment
                // whose dialog is a COUIBottomSheetDialog.
                dialog.setPanelBackgroundTintColor(
                    COUIContextUtil.getAttrColor(
                        context,
                        AttrRes.panelBackgroundTint
                    )
                )
            }
        }
    }

    private fun setupListeners() {
        // 接管back键事件
        setOnBackInvokedLocalListener {
            // This callback acts only under gesture navigation; button navigation arrives through
            // the key listener below.
            if (COUINavigationBarUtil.isGestureNavigation(context)) {
                handleBackPress()
            }
        }
        // 监听面板内返回按钮
        setDialogOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Both DOWN and UP of BACK are consumed, but only UP is acted on, so one press
                // counts once. Other keys return false and are left to the dialog.
                if (event.action == KeyEvent.ACTION_UP) {
                    handleBackPress()
                }
                true
            } else {
                false
            }
        }
    }

    private fun handleBackPress() {
        // The first press plays the sheet's feedback animation. A second press within 2000 ms
        // closes the panel. This shares lastBackPressTime with outside taps, so a back press
        // followed by a tap within two seconds also closes the panel.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            (parentFragment as? COUIBottomSheetDialogFragment)?.doFeedbackAnimation()
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finishActivity()
            (parentFragment as? COUIBottomSheetDialogFragment)?.let {
                val dialog = it.dialog
                if (dialog is COUIBottomSheetDialog) {
                    dialog.onBackPressed()
                }
            }
        }
    }

    private fun observeViewModel() {
        // The observer is bound to the activity's lifecycle rather than this fragment's view.
        getViewModel().toneState.observe(requireActivity()) { value: Boolean ->
            shareMenuItem?.isEnabled = value
        }
    }

    private fun setupToolbar() {
        toolbar.apply {
            inflateMenu(MenuResources.shareLocation)
            // The toolbar is inflated and handed to the panel but kept invisible.
            visibility = View.INVISIBLE
            title = context.getString(StringRes.shareLocationTitle)
            setIsTitleCenterStyle(true)
        }
        setToolbar(toolbar)

        shareMenuItem = toolbar.menu.findItem(IdRes.menuSend)
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                IdRes.menuClear -> preferenceFragment.clearMessage()
                IdRes.menuSend -> preferenceFragment.sendMessage()
            }
            // Every menu click is reported as handled, including ids not matched above.
            true
        }
    }

    private fun setupChildFragment() {
        childFragmentManager.beginTransaction()
            .replace(contentResId, preferenceFragment)
            .commit()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupOutsideTouch() {
        setOutSideViewOnTouchListener { _, motionEvent ->
            if (motionEvent.actionMasked == MotionEvent.ACTION_UP) {
                // Acts only on ACTION_UP, using the same two-second rule and timestamp as
                // handleBackPress.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    (parentFragment as? COUIBottomSheetDialogFragment)?.doFeedbackAnimation()
                    lastBackPressTime = System.currentTimeMillis()
                } else {
                    dismissPanel()
                }
            }
            // Returns true for every event, so touches outside the sheet never reach the views
            // behind it.
            true
        }
    }

    private fun dismissPanel() {
        (parentFragment as? COUIBottomSheetDialogFragment)?.dismiss()
        finishActivity()
    }

    private fun finishActivity(){
        val activity = activity
        // Only a LowbatteryPanelActivity host is finished; under any other host this does nothing.
        if (activity is LowbatteryPanelActivity) {
            activity.finish()
        }
    }
}
