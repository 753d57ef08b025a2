/*
 * Shows an overlay with a cancel button over the in-call screen and runs a countdown behind it,
 * notifying a listener when the countdown ends. showWithCountDown posts to the UI thread. There
 * the overlay is added only if overlay permission is granted, no view is showing and the user has
 * not cancelled. The countdown still starts when the top activity is not an in-call screen; in
 * that case no view is added. The timer, the view and remainingSeconds are shared state: ticks
 * refresh the text, and both finishing and pressing cancel call stopAndReset and set
 * userCancelled, which blocks further shows until resetUserCancelled is called.
 */
package app.floatwindow

import android.app.Application
import android.app.OplusActivityTaskManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.CountDownTimer
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import alarmreport.ResultReportType
import com.oplus.os.OplusBuild
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper
import com.oplus.sos.utils.BackgroundTaskUtils
import com.oplus.sos.utils.DisplayUtils
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.OsVersionUtils
import satellite.AnimRes
import satellite.AppContextHolder
import satellite.IdRes
import satellite.LayoutRes
import satellite.StringRes
import sos.statistics.SosStatistics
import sos.ui.AppActivityMonitor

class FloatingWindowManager {

    /**
     * Set by the cancel button and by the timer finishing. While it is true, canShowFloatWindow
     * refuses, until resetUserCancelled clears it.
     */
    private var userCancelled = false

    private val application: Application by lazy { AppContextHolder.getApplication() }
    /**
     * Kept from when the view was added, so removeFloatView removes the view through the same
     * window manager.
     */
    private var windowManager: WindowManager? = null
    /**
     * Built once on first show. Only verticalMargin is changed afterwards, before each add.
     */
    private val layoutParams: WindowManager.LayoutParams by lazy { createLayoutParams() }
    /**
     * Set when the overlay is inflated and cleared on removal. Its nullness is what
     * isFloatViewShown tests.
     */
    private var floatView: View? = null

    private var countDownTimer: CountDownTimer? = null
    /**
     * Seconds used for the next countdown start and shown in the text. stopAndReset restores it to
     * 5.
     */
    private var remainingSeconds: Int = 5


    /**
     * Called from the timer's onFinish after teardown has been requested and userCancelled is set.
     */
    interface CountdownFinishListener {
        fun onCountdownFinished()
    }

    companion object {
        private const val TAG = "FloatingWindowManager"

        // 核心：使用 lazy 配合同步模式，确保单例安全
        private val instanceDelegate = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FloatingWindowManager()
        }

        /**
         * Every access returns the same manager, created on first use.
         */
        val instance: FloatingWindowManager by instanceDelegate

    }

    private var listener: CountdownFinishListener? = null

    /**
     * Ticks every 1000 ms and writes the manager's shared state directly.
     */
    private class RemainingTimer(
        millisInFuture: Long,
        private val manager: FloatingWindowManager
    ) : CountDownTimer(millisInFuture, 1000) {

        /**
         * stopAndReset cancels the timer, posts view removal and restores 5 seconds. userCancelled
         * is then set so no later show can start before the listener runs.
         */
        override fun onFinish() {
            manager.stopAndReset()
            manager.userCancelled = true
            manager.listener?.onCountdownFinished()
        }

        override fun onTick(millisUntilFinished: Long) {
            // 更新UI及Seconds的值
            manager.updateCountDownText()
            // 将毫秒转换为秒
            manager.remainingSeconds = Math.ceil((millisUntilFinished / 1000).toDouble()).toInt()
            LogUtil.logDebugTagged(TAG, "onTick, remainingSeconds = ${manager.remainingSeconds}")
        }

    }


    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setListener(listener: CountdownFinishListener) {
        this.listener = listener
    }

    /**
     * 显示悬浮窗口并开始计时
     */
    fun showWithCountDown() {
        LogUtil.logDebugTagged(TAG, "showFloatWindowWithCountDown")
        BackgroundTaskUtils.getInstance().runOnUiThread { showFloatViewIfAllowed() }
    }

    /**
     * 立即取消计时并移除悬浮窗口
     */
    fun cancelAndDismiss() {
        // The timer is cancelled at once on the calling thread, while view removal is posted to
        // the UI thread.
        cancelTimer()
        dismissFloatWindow()
    }

    fun dismissFloatWindow() {
        LogUtil.logDebugTagged(TAG, "dismissFloatWindow")
        BackgroundTaskUtils.getInstance().runOnUiThread(Runnable { this.removeFloatView() })
    }

    /**
     * Afterwards a new show starts a full 5-second countdown, unless userCancelled is set.
     */
    fun stopAndReset() {
        cancelAndDismiss()
        resetRemainingSeconds()
    }

    fun isUserCancelled(): Boolean {
        return userCancelled
    }

    fun resetUserCancelled() {
        userCancelled = false
    }

    private fun resetRemainingSeconds() {
        remainingSeconds = 5
    }

    private fun showFloatViewIfAllowed() {
        if (!canShowFloatWindow()) return

        // 如果当前剩余时间不大于1秒，则取消计时器并重置 remainingSeconds 为 1
        if (remainingSeconds <= 1) {
            cancelTimer()
            remainingSeconds = 1
        }

        // The view is added when the top activity is unknown or an in-call screen. Otherwise only
        // the countdown runs.
        if (isTopActivityIncallUi()) {
            // verticalMargin is a fraction of the screen height, e.g. 0.03 in the default case.
            layoutParams.verticalMargin = marginTopRatio

            floatView = inflateFloatView()
            updateCountDownText()

            val manager = getWindowManager()
            windowManager = manager
            manager.addView(floatView, layoutParams)

            bindCancelClick()
        }

        LogUtil.logDebugTagged(TAG, "addFloatingView, remainingSeconds = $remainingSeconds")
        // startCountDown ignores this while a timer exists, so a repeated show does not restart
        // it. Example: remainingSeconds 5 gives a 5000 ms countdown.
        startCountDown(remainingSeconds * 1000L)
    }

    private fun canShowFloatWindow(): Boolean {
        return Settings.canDrawOverlays(application) && !isFloatViewShown && !userCancelled
    }

    private val isFloatViewShown: Boolean get() = floatView != null

    private fun startCountDown(millisInFuture: Long) {
        if (countDownTimer != null) return
        countDownTimer = RemainingTimer(millisInFuture, this).also { it.start() }
    }

    private fun bindCancelClick() {
        floatView?.findViewById<View>(IdRes.cancel_countdown)?.setOnClickListener { onCancelClicked(it) }
    }

    /**
     * Records the cancel result and a statistics event. stopAndReset restores 5 seconds before
     * userCancelled is set.
     */
    private fun onCancelClicked(view: View?) {
        ArtificialCustomerAlarmHelper.putReportResult("medical",
            ResultReportType.RESULT_REPORT_MEDICAL_INFO_CANCEL)
        stopAndReset()
        userCancelled = true
        LogUtil.logDebugTagged(TAG, "User click cancel send medical info.")
        SosStatistics.trackEventWithIds(application, "04", "2111", "click_item",
            "cancel")
    }

    fun isTopActivityIncallUi(): Boolean {
        // An empty name means the lookup failed. It is treated as in-call, so the overlay is still
        // shown.
        if (topActivityClassName == "") {
            LogUtil.logErrorTagged(TAG, "get activityName is null")
            return true
        }
        val isOrNot =
            AppActivityMonitor.inCallActivities.contains(topActivityClassName)
                    || isIncallUIActivityName(topActivityClassName)
        LogUtil.logDebugTagged(TAG, "isTopActivityIncallUI = $isOrNot, currentActivityName = $topActivityClassName")
        return isOrNot
    }

    /**
     * Returns an empty string when the lookup throws or yields no class name. The error is logged
     * with the first stack frame's class, line and method.
     */
    val topActivityClassName: String
        get() {
            var className: String? = null
            try {
                className =
                    OplusActivityTaskManager.getInstance().getTopActivityComponentName().className
            } catch (e: Exception) {
                val stackTraceElement = e.stackTrace[0]
                val lineNumber = stackTraceElement.lineNumber
                val methodName = stackTraceElement.methodName
                LogUtil.logErrorTagged(stackTraceElement.className, "line:" + lineNumber + " " + methodName + " " + e.message)
            }
            if (className == null) return ""
            return className
        }

    private fun isIncallUIActivityName(activityName: String): Boolean {
        LogUtil.logDebugTagged(TAG, "isIncallUIActivityName(), incallUI name not in target list.")
        // Example: com.android.incallui.InCallActivity matches, as does any class with that prefix
        // ending in InCallActivity.
        return activityName.startsWith("com.android.incallui") && activityName.endsWith("InCallActivity")
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        val wm = WindowManager.LayoutParams()
        wm.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        wm.format = PixelFormat.RGBA_8888
        // Not focusable and not touch-modal, so key input stays with the activity and touches
        // outside the overlay reach the windows behind it. It is also shown over the lock screen.
        wm.flags =
            (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        wm.width = WindowManager.LayoutParams.MATCH_PARENT
        wm.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Full width, height taken from the content, anchored to the bottom.
        wm.gravity = Gravity.BOTTOM
        wm.windowAnimations = AnimRes.float_window_input
        return wm
    }

    private fun cancelTimer() {
        LogUtil.logDebugTagged(TAG, "cancelTimer remainingSeconds: $remainingSeconds")
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        // Nulling the field lets startCountDown create a fresh timer later.
        countDownTimer = null
    }

    private fun updateCountDownText() {
        val countDownTextView =
            floatView?.findViewById<TextView>(IdRes.countdown_text) ?: return
        // 从资源文件中获取字符串模板
        countDownTextView.text = application.getString(StringRes.cancel_present, remainingSeconds)
    }

    private fun removeFloatView() {
        // Clearing both fields lets canShowFloatWindow allow a new overlay.
        if (isFloatViewShown) {
            windowManager?.let {
                it.removeView(floatView)
                floatView = null
                windowManager = null
                LogUtil.logDebugTagged(TAG, "removeFloatView")
            }
        }
    }

    /**
     * Both inflation and the window manager use this window context, so the view is added to the
     * current display.
     */
    private fun getContext(): Context = DisplayUtils.createCurrentDisplayWindowContext(application)

    private fun inflateFloatView(): View {
        return LayoutInflater.from(getContext())
            .inflate(if (DisplayUtils.isMultiDisplayEnabled()) LayoutRes.layout_soc_float_fold else LayoutRes.layout_soc_float, null)
    }

    private val marginTopRatio: Float
        get() {
            // Defaults to 0.03. On OS 23 or later, a fold device in parallel window mode with the
            // navigation bar shown gets 0.18, and a non-fold device with the navigation bar shown
            // gets 0.01.
            var marginTopRatio = 0.03f
            if (OsVersionUtils.isOs23OrLater()) {
                if (DisplayUtils.isFoldDevice()) {
                    if (DisplayUtils.isParallelWindowMode()) {
                        marginTopRatio = if (DisplayUtils.isNavigationBarShown()) 0.18f else 0.24f
                    } else {
                        marginTopRatio = if (DisplayUtils.isNavigationBarShown()) 0.2f else 0.25f
                    }
                } else {
                    if (DisplayUtils.isNavigationBarShown()) {
                        marginTopRatio = 0.01f
                    }
                }
            }
            LogUtil.logDebugTagged(TAG, "marginTopRatio = " + marginTopRatio + " , " + OplusBuild.getOplusOSVERSION())
            return marginTopRatio
        }

    // ==================== 属性访问器 ====================
    private fun getWindowManager(): WindowManager = getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
