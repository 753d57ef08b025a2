/*
 * Handles the sos_monitor_switch bridge method, turning on and off requests for the power-button
 * emergency help setting into a reply Bundle with speech and display text. execute returns code
 * 103 when BuildFlags disables the switch, and code 101 for unknown args. Otherwise
 * buildSwitchBundle checks, in order, active alarm assistance, license agreement and the stored
 * setting. It writes the setting only when the request differs from the stored value.
 */
package app.emergency

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import bridge.BridgeHandler
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.ui.AutoCallSettingActivity
import com.oplus.sos.ui.UsePowerBtnPreference
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSCommonUtil
import java.util.Locale
import satellite.BuildFlags
import satellite.R

/**
 * 紧急呼救开关控制
 */
@SuppressLint("WrongConstant")
class SwitchController : BridgeHandler {

    /**
     * Taken lazily from SOSHelperApp's base context and used for strings, the license check and
     * starting the settings activity.
     */
    private val context: Context by lazy {
        SOSHelperApp.getInstance().baseContext
    }

    override fun execute(
        method: String,
        arg: String?,
        extraData: Bundle?
    ): Bundle? {
        LogUtil.logDebugTagged(
            "SwitchController", "ExecuteEmergencyHelpSwitch: ${String.Companion} $arg "
        )

        // 开关功能被禁用时直接返回错误码
        if (BuildFlags.isSwitchDisabled) {
            LogUtil.logDebugTagged(
                "SwitchController", "errorExecuteEmergencyHelpSwitch: ${BuildFlags.isSwitchDisabled} "
            )
            val b1 = Bundle()
            b1.putInt("apiproxy_biz_code", 103)
            return b1
        }

        // Only the two exact arg strings reach buildSwitchBundle; null or any other value gives
        // code 101.
        return when (arg) {
            "set_emergency_help_switch_on" -> {
                buildSwitchBundle(true)
            }

            "set_emergency_help_switch_off" -> {
                buildSwitchBundle(false)
            }

            else -> Bundle().apply { putInt("apiproxy_biz_code", 101) }
        }

    }

    override fun canHandle(method: String): Boolean {
        return method == "sos_monitor_switch"
    }

    /**
     * Checks run in a fixed order and the first match decides the reply: active alarm assistance,
     * then a missing license, then the four combinations of stored state and request.
     */
    private fun buildSwitchBundle(isOpen: Boolean): Bundle {
        val bundle = Bundle()
        val mEmergencyCallSettings: EmergencyCallSettings =
            EmergencyCallSettings.getInstance()
        // 位置共享的状态
        val isSOSAlarmAssistanceOpen =
            mEmergencyCallSettings.getAlarmAssistanceLiveData().value == true
        LogUtil.logDebugTagged(
            "SwitchController",
            "locationShareStatus: $isSOSAlarmAssistanceOpen"
        )
        // While alarm assistance is on, nothing is written and the reply is code 103 with the
        // location-signal tip. A null LiveData value counts as off because of the == true test.
        if (isSOSAlarmAssistanceOpen) {
            val tts: String? = context.getString(R.string.siri_function_action_irrelevant_location_signal)
            bundle.putString("apiproxy_biz_tts", tts)
            bundle.putString("apiproxy_biz_text", tts)
            bundle.putInt("apiproxy_biz_code", 103)
        } else {
            // 免责声明
            val isAgreeSOSLicense = SOSCommonUtil.isAgreeSOSLicense(context)
            // The stored setting is read or changed only when the license is agreed.
            if (isAgreeSOSLicense) {
                // 紧急求助开关的状态
                val emergencyHelpSwitchStatus: Boolean = mEmergencyCallSettings.getSetting(
                    "pref_key_sos_use_power_btn"
                )
                LogUtil.logDebugTagged(
                    "SwitchController",
                    "EmergencyHelpSwitchStatus: $emergencyHelpSwitchStatus, $isOpen",
                )
                // Stored on and request on: no write, code 0. Stored on and request off: writes
                // false, no code set. Stored off and request on: writes true, code 0. Stored off
                // and request off: no write, replies with the is-disable-ask tip, no code set.
                if (emergencyHelpSwitchStatus) {
                    if (isOpen) {
                        val tts: String? = context.getString(R.string.siri_function_action_turn_on_enter_urgent_help)
                        bundle.putString("apiproxy_biz_tts", tts)
                        bundle.putString("apiproxy_biz_text", tts)
                        bundle.putInt("apiproxy_biz_code", 0)
                    } else {
                        mEmergencyCallSettings.setSetting(
                            "pref_key_sos_use_power_btn", isOpen
                        )
                        val tts: String? = context.getString(R.string.siri_function_action_turn_off_enter_urgent_help)
                        bundle.putString("apiproxy_biz_tts", tts)
                        bundle.putString("apiproxy_biz_text", tts)
                    }
                } else {
                    if (isOpen) {
                        mEmergencyCallSettings.setSetting(
                            "pref_key_sos_use_power_btn", isOpen
                        )
                        val tts: String? = context.getString(R.string.siri_function_action_open_urgent_help_success)
                        bundle.putString("apiproxy_biz_tts", tts)
                        bundle.putString("apiproxy_biz_text", tts)
                        bundle.putInt("apiproxy_biz_code", 0)
                    } else {
                        val tts: String? =
                            context.getString(R.string.siri_function_action_is_disable_ask)
                        bundle.putString("apiproxy_biz_tts", tts)
                        bundle.putString("apiproxy_biz_text", tts)
                    }
                }
                // The card fields are added in all four cases with String values; the subtitle
                // uses Locale.CHINA.
                bundle.putString(
                    "apiproxy_biz_switch_switch_sub_title",
                    UsePowerBtnPreference.getLocalizedSummary(
                        context, Locale.CHINA
                    )
                )
                bundle.putString("apiproxy_biz_ui_card_type", "1")
                // The status follows the requested isOpen, not the value read before. For example,
                // stored on with request off gives "0" after writing false, and stored off with
                // request off also gives "0" with no write.
                bundle.putString(
                    "apiproxy_biz_switch_status", if (isOpen) "1" else "0"
                )
                bundle.putString(
                    "apiproxy_biz_switch_close_api",
                    "set_quickly_enter_urgent_help_request_off"
                )
                bundle.putString(
                    "apiproxy_biz_switch_open_api", "set_quickly_enter_urgent_help_request_on"
                )
            } else {
                // Without an agreed license, it opens auto-call settings and replies 103 with the
                // entry tip, leaving the setting untouched.
                LogUtil.logDebugTagged("SwitchController", "isAgreeSOSLicenseStatus: false")
                val tts: String? = context.getString(R.string.siri_function_action_command_auto_call_enter)
                val intent = Intent().apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    setClass(context, AutoCallSettingActivity::class.java)
                }
                SOSCommonUtil.startActivitySafely(context, intent)
                bundle.putInt("apiproxy_biz_code", 103)
                bundle.putString("apiproxy_biz_tts", tts)
                bundle.putString("apiproxy_biz_text", tts)
            }
        }
        return bundle
    }

}
