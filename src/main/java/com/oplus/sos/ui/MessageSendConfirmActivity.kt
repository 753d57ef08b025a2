/*
 * Shows a countdown confirmation before an SOS message is sent. The static start method stores a
 * Runnable in the companion and opens the page only when a valid SIM exists. Each timer tick shows
 * the remaining seconds. A tick reaching zero, or the send-now button, runs the stored Runnable;
 * the cancel button instead stops location sharing and cancels the SOS notification. Both buttons
 * finish the page and broadcast a request to close the emergency call detail page. The remaining
 * time is carried through a "saveCountdownTime" extra when the folding mode changes, so the
 * relaunched page can continue the countdown.
 */
package com.oplus.sos.ui

import app.sos.alert.SosCountDownTimer
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import statistics.AutoSendConfirmTracker
import com.oplus.sos.utils.DisplayUtils
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.IntentUtil.startActivityOnDisplaySafely
import com.oplus.sos.utils.LocalBroadcastUtils
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ScreenStateUtil
import com.oplus.sos.utils.SimInfoManager
import com.oplus.sos.workmode.WorkConfig
import com.oplus.sos.workmode.WorkModeManager
import app.firstaid.ButtonsDialogBinding
import sos.location.ShareLocationManager
import navbar.LegacyNavBarController
import navbar.NavBarStrategy
import sos.notification.SosNotificationHelper
import satellite.BuildFlags
import satellite.ColorRes
import satellite.DimenRes
import satellite.IdRes
import sos.statistics.SosStatistics
import config.ConfigurationHelper

/**
 * 短信发送确认页面，当用户触发 SOS 后先进入此处进行确认或取消。
 * 如果在倒计时结束前没有任何操作，默认继续执行发送。
 */
class MessageSendConfirmActivity : NavigationBaseActivity() {
    companion object {
        private const val TAG = "MessageSendConfirmActivity"
        /**
         * Kept in the companion, so it outlives the activity instance and is replaced by the next
         * start call.
         */
        private var pendingAction: Runnable? = null
        /**
         * -1 acts as "no saved value". onCreate falls back to the default countdown whenever this
         * is negative.
         */
        private var lastCountdownMs = -1

        /**
         * Read afresh on every access: the work config value, or 5000 ms when there is no config
         * or no value.
         */
        val defaultCountdownMs: Int
            get() {
                val config: WorkConfig? = WorkModeManager.getWorkConfig()
                return config?.autoSendSmsCountDownMS ?: 5000
            }

        @JvmStatic
        fun start(context: Context, pendingRunnable: Runnable) {
            val simInfoManager = SimInfoManager()
            // Without a valid SIM it returns silently: the Runnable is not stored and no page
            // opens.
            if (!simInfoManager.hasValidSim()) {
                return
            }
            pendingAction = pendingRunnable

            val intent = Intent(context, MessageSendConfirmActivity::class.java).apply {
                setPackage(context.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // On fold devices the page opens on the current display and the entry is tracked.
            // Otherwise it is a plain start with no tracking.
            if (BuildFlags.isFoldDevice()) {
                val options = ActivityOptions.makeBasic().apply {
                    launchDisplayId = DisplayUtils.getCurrentDisplayId()
                }
                context.startActivity(intent, options.toBundle())
                SosStatistics.trackWhenEnabled(
                    context,
                    "enter_page_directly",
                    "automatic_sending_message"
                )
            } else {
                context.startActivity(intent)
            }
        }

    }

    private var sceneController: LegacyNavBarController? = null
    private var countDownTimer: SosCountDownTimer? = null
    private var autoSend = true
    /**
     * performAction uses the gap between this value and the default to work out how many seconds
     * had elapsed.
     */
    private var currentCountdownMs = defaultCountdownMs
    private var sendReason: String? = null

    private lateinit var binding: ButtonsDialogBinding

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig)
        updateEmergencyState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.logDebugTagged(TAG, "onCreate")
        DisplayUtils.setFullscreen(this)

        // The default countdown is passed as the fallback for a first launch. The folding-mode
        // relaunch supplies the remaining time instead.
        lastCountdownMs = IntentUtil.getIntExtraSafely(intent, "saveCountdownTime", defaultCountdownMs)
        // The timer ticks every 1000 ms from the saved time, or from the default when the saved
        // value is negative.
        countDownTimer = SosCountDownTimer(this, if (lastCountdownMs < 0) defaultCountdownMs else lastCountdownMs, 1000L)
        binding = ButtonsDialogBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        countDownTimer?.setListener { millisUntilFinished ->
            val remainingMs = millisUntilFinished.toInt()
            // The display rounds up. For example, 4300 ms gives 4300 / 1000 + 1 = 5, and 0 gives
            // "1".
            binding.messageText.text = (remainingMs / 1000 + 1).toString()
            currentCountdownMs = remainingMs
            lastCountdownMs = remainingMs
            // Auto-send happens here only when the reported remaining time is exactly 0.
            // sendReason is still null then, so it is reported as an empty string.
            if (remainingMs == 0) {
                LogUtil.logDebugTagged(TAG, "count down time out")
                performAction()
            }
        }

        // The positive button cancels sending and the negative button sends now.
        binding.positiveButton.setOnClickListener {
            onCancelClicked(it)
        }

        binding.negativeButton.setOnClickListener {
            onSendNowClicked(it)
        }
        applyTextFontStyle()
        applyMessageConfirmStyle()
        updateEmergencyState()

        // The callback is registered at default priority and only logs, so the back gesture does
        // not close this page.
        onBackInvokedDispatcher.registerOnBackInvokedCallback(
            OnBackInvokedDispatcher.PRIORITY_DEFAULT,
        ) { onBackIntercepted() }
    }

    // 点击取消，发送广播关闭应急呼叫页面
    private fun onCancelClicked(view: View?) {
        // autoSend must be false before performAction runs, so that it takes the cancel branch
        // instead of running the pending action.
        autoSend = false
        sendReason = "Cancel"
        performAction()
        finish()
        LocalBroadcastUtils.sendLocalBroadcast(
            "current_display_id",
            "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY"
        )
    }

    // 点击立即发送，发送广播关闭应急呼叫页面
    private fun onSendNowClicked(view: View?) {
        // autoSend stays true here, so performAction runs the pending action straight away.
        sendReason = "Immediately"
        performAction()
        finish()
        LocalBroadcastUtils.sendLocalBroadcast(
            "current_display_id",
            "oppo.intent.action.SOS_FINISH_EMERGENCY_CALL_DETAIL_ACTIVITY"
        )
    }

    // 上报后执行待处理动作；取消时停止位置共享并取消通知
    private fun performAction() {
        LogUtil.logDebugTagged(TAG, "checkAction $autoSend")
        // Elapsed seconds = (default - remaining) / 1000 + 1. For example, with 5000 and 3200:
        // 1800 / 1000 + 1 = 2; at timeout: 5000 / 1000 + 1 = 6. The default is always the base,
        // even after a relaunch with a saved time.
        AutoSendConfirmTracker.reportAutoSendUserClickAsync(
            (defaultCountdownMs - currentCountdownMs) / 1000 + 1,
            sendReason.orEmpty()
        )
        if (autoSend) {
            // A null pending action simply does nothing.
            pendingAction?.run()
        } else {
            ShareLocationManager.stopShareLocation(this)
            SosNotificationHelper.cancelSosNotification(this)
        }
    }

    private fun onBackIntercepted() {
        LogUtil.logDebugTagged(TAG, "Back button press intercepted")
    }

    override fun createNavigationController(): NavBarStrategy {
        // The reference is kept so onPause and onWindowFocusChanged can reach the legacy
        // controller. The base class calls this from its own onCreate.
        return LegacyNavBarController(this).also { sceneController = it }
    }

    override fun shouldWrapContent(): Boolean {
        // In multi-display mode the base class inserts the view directly, without its wrapper.
        return !DisplayUtils.isMultiDisplayEnabled()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.logDebugTagged(TAG, "onDestroy")
    }

    override fun onPause() {
        super.onPause()
        sceneController?.applyForcedEnable()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        sceneController?.setFocused(hasFocus)
    }

    private fun updateEmergencyState() {
        ScreenStateUtil.updateOrientation(this)
    }

    private fun applyTextFontStyle() {
        DisplayUtils.adaptTextSize(findViewById<TextView>(IdRes.positive_button))
        DisplayUtils.adaptTextSize(findViewById<TextView>(IdRes.negative_button))
        DisplayUtils.adaptTextSize(findViewById<TextView>(IdRes.title_text))
        DisplayUtils.adaptTextSize(findViewById<TextView>(IdRes.hint_text))
        DisplayUtils.adaptTextSize(findViewById<TextView>(IdRes.hint))
    }

    override fun onFoldingModeChanged() {
        // Changes this activity's own intent by adding the remaining time, then relaunches it, so
        // the new instance resumes the countdown.
        startActivityOnDisplaySafely(this.intent.apply {
            putExtra("saveCountdownTime", lastCountdownMs)
        })
        SosStatistics.trackWhenEnabled(
            this,
            "enter_page_roll_out",
            "automatic_sending_message"
        )
    }

    private fun applyMessageConfirmStyle() {
        // All of the restyling below applies only when multi-display is enabled.
        if (!DisplayUtils.isMultiDisplayEnabled()) {
            return
        }
        binding.root.setBackgroundColor(getColor(ColorRes.theme))
        binding.root.setForceDarkAllowed(false)

        DisplayUtils.styleTextView(
            binding.hintText,
            0,
            resources.getDimensionPixelSize(DimenRes.margin_small_medium),
            getColor(ColorRes.xiamo_blue53),
            sp = 14F
        )

        DisplayUtils.styleTextView(
            binding.titleText,
            0,
            resources.getDimensionPixelSize(DimenRes.margin_normal_large),
            getColor(ColorRes.base_text),
            sp = 20F
        )

        // The same dimension is used for width and height, giving a square counter. textSize is
        // set in sp.
        resources.getDimensionPixelSize(DimenRes.icon_size_large).let {
            DisplayUtils.setViewSize(binding.messageText, it, it)
            binding.messageText.textSize = 30F
        }

        DisplayUtils.setViewMargin(
            binding.positiveButton, 1,
            resources.getDimensionPixelSize(DimenRes.margin_normal_small),
        )
    }

}
