/*
 * Answers bridge requests by choosing, from the arg string, one emergency feature page, opening it
 * and returning a result Bundle. The four jump paths share one reused Intent and one extras Bundle
 * held as fields. Before each dispatch, execute clears the Intent's flags and extras; the chosen
 * path then sets flags, target and tip text. Most paths pick their tip by whether the SOS license
 * is agreed. queryUrgentHelp instead builds fresh objects and returns a switch-card description,
 * and unknown args get code 101.
 */
package app.emergency

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import bridge.BridgeHandler
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.eldetor.EldeTorDisplayActivity
import com.oplus.sos.ui.AutoCallSettingActivity
import com.oplus.sos.ui.SOSHelperSettingActivity
import com.oplus.sos.ui.UsePowerBtnPreference
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSCommonUtil
import java.util.Locale
import playservice.GooglePlayUtils
import satellite.AppContextHolder
import satellite.R
import satellite.SatelliteFeatureSupport

class PageJumpController : BridgeHandler {

    /**
     * Resolved on first use and used both to look up tip strings and to start each activity.
     * Because this is not an Activity context, each path adds FLAG_ACTIVITY_NEW_TASK before
     * starting.
     */
    val applicationContext: Application by lazy {
        AppContextHolder.getApplication()
    }
    /**
     * One Intent is reused across calls, so flags and extras from one jump would carry into the
     * next unless execute resets it first. An example is the fragment args extra set by the Google
     * Play path.
     */
    private val jumpIntent = Intent()
    /**
     * The four jump paths return this same Bundle object and hand it to fillResult together with
     * the chosen tip string id.
     */
    private val extras = Bundle()

    /**
     * 急救信息
     */
    private fun jumpToEldeTor(): Bundle {
        // An agreed license gives the first-aid-information tip, otherwise the auto-call entry
        // tip; the activity is opened in both cases.
        val agree = SOSCommonUtil.isAgreeSOSLicense(applicationContext)
        LogUtil.logDebugTagged("PageJumpController", "jumpToEldeTor $agree")
        if (agree) {
            fillResult(R.string.first_aid_information_jump_tip, extras, applicationContext, agree)
        } else {
            fillResult(R.string.siri_function_action_command_auto_call_enter, extras, applicationContext, agree)
        }
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
        // second one.
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        jumpIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        jumpIntent.setClass(applicationContext, EldeTorDisplayActivity::class.java)
        applicationContext.startActivity(jumpIntent)

        return extras
    }

    /**
     * 急救询问
     */
    private fun jumpToFirstAidRequest(): Bundle {
        val agree = SOSCommonUtil.isAgreeSOSLicense(applicationContext)
        LogUtil.logDebugTagged("PageJumpController", "jumpToFirstAidRequest:$agree")
        if (agree) {
            fillResult(R.string.first_aid_request_jump_tip, extras, applicationContext, agree)
        } else {
            fillResult(R.string.siri_function_action_command_auto_call_enter, extras, applicationContext, agree)
        }
        // Unlike the first-aid-information path, this one adds CLEAR_TOP and starts through
        // startActivitySafely.
        jumpIntent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            setClass(applicationContext, AutoCallSettingActivity::class.java)
        }
        SOSCommonUtil.startActivitySafely(applicationContext, jumpIntent)
        return extras
    }

    /**
     * 谷歌查询
     */
    private fun jumpToGooglePlay(): Bundle {
        val satellite = SatelliteFeatureSupport.isSatelliteSupported()
        val packageInfo = GooglePlayUtils.isGooglePlayFunctionAvailable(applicationContext)
        LogUtil.logDebugTagged("PageJumpController", "jumpToGooglePlay:$satellite, $packageInfo")

        // The unsupported tip is shown only when both checks fail. For example, satellite false
        // with Google Play available still reaches the license check and the settings page.
        if (!satellite && !packageInfo) {
            fillResult(R.string.google_play_unsupported_tip, extras, applicationContext, false)
        } else {
            val agree = SOSCommonUtil.isAgreeSOSLicense(applicationContext)
            if (agree) {
                fillResult(R.string.google_play_jump_tip, extras, applicationContext, agree)
            } else {
                fillResult(R.string.google_play_license_tip, extras, applicationContext, agree)
            }
            jumpIntent.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // Carries the Google Play preference key to SOSHelperSettingActivity;
                // replaceExtras in execute drops it again on the next call.
                putExtra(":settings:fragment_args_key", "pref_key_google_play_function")
                setClass(applicationContext, SOSHelperSettingActivity::class.java)
            }
            applicationContext.startActivity(jumpIntent)
        }
        return extras
    }

    /**
     * 位置共享
     */
    private fun jumpToLocationShare(): Bundle {
        val agree = SOSCommonUtil.isAgreeSOSLicense(applicationContext)
        LogUtil.logDebugTagged("PageJumpController", "jumpToLocationSharePage:$agree")
        if (agree) {
            fillResult(R.string.location_share_jump_tip, extras, applicationContext, agree)
        } else {
            fillResult(R.string.siri_function_action_command_auto_call_enter, extras, applicationContext, agree)
        }
        jumpIntent.apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            setClassName(applicationContext, "com.oplus.sos.ui.SOSEmergencyCallSettingActivity")
        }
        applicationContext.startActivity(jumpIntent)
        return extras
    }

    /**
     * 紧急求助查询
     */
    private fun queryUrgentHelp(): Bundle {
        LogUtil.logDebugTagged("PageJumpController", "queryUrgentHelp")
        // Uses SOSHelperApp's base context and a fresh Intent and Bundle, so neither shared field
        // is touched here.
        val context: Context = SOSHelperApp.getInstance().baseContext
        val isAgreeSOSLicense = SOSCommonUtil.isAgreeSOSLicense(context)

        // Without an agreed license, it opens auto-call settings and returns code 50, with the
        // entry tip as both speech and display text.
        if (!isAgreeSOSLicense) {
            val tts: String? = context.getString(R.string.siri_function_action_command_auto_call_enter)
            val intent = Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                setClass(context, AutoCallSettingActivity::class.java)
            }
            SOSCommonUtil.startActivitySafely(context, intent)

            return Bundle().apply {
                putInt("apiproxy_biz_code", 50)
                putString("apiproxy_biz_tts", tts)
                putString("apiproxy_biz_text", tts)
            }
        }

        // The card's switch status mirrors the stored pref_key_sos_use_power_btn value: true gives
        // 1 and false gives 0.
        val isOpen: Boolean = EmergencyCallSettings.getInstance()
            .getSetting("pref_key_sos_use_power_btn")
        val tts: String = context.getString(R.string.siri_function_action_command_auto_call_query)
        return Bundle().apply {
            putInt("apiproxy_biz_ui_card_type", 1)
            putInt("apiproxy_biz_switch_status", if (isOpen) 1 else 0)
            putString("apiproxy_biz_tts", tts)
            putString("apiproxy_biz_text", tts)
            putInt("apiproxy_biz_code", 0)
            putString("apiproxy_biz_switch_open_api", "set_quickly_enter_urgent_help_request_on")
            putString("apiproxy_biz_switch_close_api", "set_quickly_enter_urgent_help_request_off")
            putString(
                "apiproxy_biz_jump_data",
                buildJumpData("com.oplus.sos.ui.AutoCallSettingActivity", null)
            )
            // The subtitle summary is requested for Locale.CHINA whatever the device locale is.
            putString(
                "apiproxy_biz_switch_switch_sub_title", UsePowerBtnPreference.getLocalizedSummary(
                    context, Locale.CHINA
                )
            )
        }
    }


    /**
     * Dispatches on arg only; method and extraData are not read.
     */
    override fun execute(
        method: String,
        arg: String?,
        extraData: Bundle?
    ): Bundle? {
        LogUtil.logDebugTagged(
            "PageJumpController",
            "enterOnExecute, method = $method,arg = $arg"
        )
        // Reset before dispatch: setFlags(0) drops the flags added by the previous jump, and
        // replaceExtras with an empty Bundle drops its extras.
        jumpIntent.setFlags(0)
        jumpIntent.replaceExtras(Bundle())
        when (arg) {
            "location_share_query" -> return jumpToLocationShare()
            "google_play_query" -> return jumpToGooglePlay()
            "first_aid_ask" -> return jumpToFirstAidRequest()
            "first_aid_information" -> return jumpToEldeTor()
            "query_urgent_help" -> return queryUrgentHelp()
        }

        // A null or unrecognised arg falls through to code 101.
        val mBundle = Bundle()
        mBundle.putInt("apiproxy_biz_code", 101)
        return mBundle
    }

    /**
     * Only the exact string soshelper_feature_jump is accepted.
     */
    override fun canHandle(method: String): Boolean {
        return method == "soshelper_feature_jump"
    }

}
