/*
 * Works as a pass-through screen with no UI of its own. It reads the start_type extra, with the
 * power-button source as the fallback, and reports it. When the work strategy reports no active
 * call, it decides from that source whether to open an emergency call detail page. If so, it
 * starts the mini or full page depending on the multi-display state, then sends a local start
 * broadcast. On every path the activity finishes itself, and every path except the early "don't
 * launch" return also refreshes the screen orientation first.
 */
package com.oplus.sos.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.oplus.sos.utils.DisplayUtils
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.ScreenStateUtil
import com.oplus.sos.utils.SosSettingsUtils
import com.oplus.sos.workmode.WorkModeManager
import sos.statistics.SosStatistics
import config.ConfigurationHelper

/**
 * 启动应急呼叫详情页的入口 Activity。
 *
 * 功能概述：
 * - 通过 `start_type` Intent 参数来区分不同的来源场景（电源键、联系人、地震按钮等）；
 * - 仅在当前未通话时，根据来源和开关状态决定是否启动详情页；
 * - 启动详情页的同时发送本地广播；
 * - 调用 [ScreenStateUtil.updateOrientation] 处理屏幕方向更新；
 * - 无论是否启动详情页，最终都调用 `finish()` 关闭自身。
 *
 * 专业术语解释：
 * - 中转 Activity（Trampoline Activity）：专门用来"中转"的 Activity，本身没有 UI 界面，
 *   存在时间极短，只负责引导跳转到真正的页面然后关闭。
 */
class LaunchEmergencyCallActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "SOSHelperApp" + "LaunchEmergencyCallActivity"
        /**
         * The same key is used three ways: to read the incoming source, to forward it to the
         * detail page, and as the statistics parameter name.
         */
        private const val KEY_START_TYPE = "start_type"//来源类型键
        private const val FROM_POWER_BUTTON = "from_power_button"// 电源键来源
        private const val FROM_CONTACTS = "from_contacts"// 联系人页来源
        private const val FROM_EARTHQUAKE_BUTTON = "from_earthquake_button"// 地震按钮来源
        private const val FROM_KEY_GUARD = "from_key_guard"// 锁屏来源
        private const val FROM_POWER_PAGE = "from_power_page"// 电源菜单来源
    }

    /**
     * 判断是否应该打开应急详情页
     * [KEY_START_TYPE] 是启动类型
     */
    private fun shouldLaunchDetailPage(type: String?): Boolean {
        // The power-button branch and the else branch give the same result. So only the four
        // listed sources skip the switch check. For example, "from_contacts" gives true whatever
        // the switch says, while an unknown or null type follows the power-button switch.
        val isLaunchEmergencyCallDetialActivity = when (type) {
            FROM_POWER_BUTTON -> SosSettingsUtils.isUsePowerBtnSwitchOn()// 由电源键开关决定
            FROM_CONTACTS,
            FROM_EARTHQUAKE_BUTTON,
            FROM_KEY_GUARD,
            FROM_POWER_PAGE
            -> true //这些来源总是打开详情页

            else -> SosSettingsUtils.isUsePowerBtnSwitchOn() // 其他来源同样由电源键开关决定
        }
        LogUtil.logDebugTagged(TAG, "isLaunchEmergencyCallDetialActivity = $isLaunchEmergencyCallDetialActivity")
        return isLaunchEmergencyCallDetialActivity
    }

    /**
     * 启动应急呼叫详情页
     */
    private fun startEmergencyCallDetail(startType: String?) {
        LogUtil.logDebugTagged(TAG, "start launchEmergencyCallActivity.")

        // With multi-display enabled the mini page is used, otherwise the full page. Both receive
        // the same flags and start_type.
        val callDetailClass = if (DisplayUtils.isMultiDisplayEnabled()) {
            EmergencyCallDetailMiniActivity::class.java
        } else {
            EmergencyCallDetailActivity::class.java
        }
        // The lambda fills in the intent before it is started, so the detail page can read the
        // source that opened it.
        IntentUtil.startSelfActivityWithConfig(
            this,
            callDetailClass
        ) { intent ->
            configureStartIntent(startType, intent)
        }
        SosStatistics.trackWhenEnabled(this, "enter_page_directly", "emergency_sos")
    }

    // 在新任务中启动，并清空目标任务中已有的 Activity
    private fun configureStartIntent(startType: String?, intent: Intent) {
        // setFlags replaces any flags already on the intent. CLEAR_TASK only takes effect together
        // with NEW_TASK, so both are needed for the detail page to open in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(KEY_START_TYPE, startType)
    }

    /**
     * 上报从哪里进入了详情页
     */
    private fun reportEnterActivityType(type: String?) {
        LogUtil.logDebugTagged(TAG, "reportEnterActivityType type = $type")
        // This runs in onCreate before the call-state check, so every entry is counted, including
        // ones that end without opening the detail page.
        SosStatistics.trackEventWithIds(
            context = this,
            eventId = "02",
            id = "0004",
            statParamsKey = KEY_START_TYPE,
            statParamsValues = type
        )
    }


    /**
     * Shared by onCreate and onConfigurationChanged, so the orientation is reapplied both on first
     * entry and after a configuration change.
     */
    private fun updateEmergencyState() {
        ScreenStateUtil.updateOrientation(this)
    }

    /**
     * 在详情页启动后，发送本地广播通知详情页已启动
     */
    private fun sendCallStartBroadcast() {
        val broadcast = Intent()
        broadcast.setAction("oppo.intent.action.SOS_EMERGENCY_CALL_START")
        // A LocalBroadcastManager broadcast reaches only receivers registered through
        // LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // ConfigurationHelper is given the new configuration before the orientation is recomputed.
        ConfigurationHelper.getInstance(this).onConfigurationChanged(newConfig)
        updateEmergencyState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // FROM_POWER_BUTTON is passed as the default, so a launch without start_type is handled
        // like the power-button source and depends on its switch.
        val startType = IntentUtil.getStringExtraOrDefault(intent, KEY_START_TYPE, FROM_POWER_BUTTON)
        this.reportEnterActivityType(startType)//上报统计
        val workStrategy = WorkModeManager.getWorkStrategy()
        // A missing work strategy is treated as call state 0, meaning no call. Any non-zero value
        // counts as being in a call.
        val callState = workStrategy?.callState ?: 0 //0: 没有通话
        val isNotCalling = callState == 0 //是否未进行通话
        LogUtil.logDebugTagged(TAG,"onCreate, isNotCalling = $isNotCalling, callState = $callState")
        // During a call nothing is launched and no broadcast is sent; only the orientation update
        // and finish run.
        if (isNotCalling) {
            if (!shouldLaunchDetailPage(startType)) {
                // This early return skips updateEmergencyState, unlike the other paths.
                finish() //根据设置/类型决定不启动详情页
                return
            }
            // The detail page is started before the broadcast is sent.
            this.startEmergencyCallDetail(startType)
            this.sendCallStartBroadcast()//发送启动广播
        }
        updateEmergencyState()
        finish() //关闭当前 Activity
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.logDebugTagged(TAG, "onDestroy")
    }
}
