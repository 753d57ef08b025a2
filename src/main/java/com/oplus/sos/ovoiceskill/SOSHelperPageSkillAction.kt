/*
 * Opens SOS screens in response to voice-skill intents on the "page" route. Each @SkillIntent
 * handler launches one activity, through IntentUtil (imported as ActivityStarter) or
 * EarthquakeInit, and then calls onComplete on the callback if one was given. Only the
 * emergencyYell handler reads its JSON parameter: it takes the "item" value and attaches it to the
 * launch intent as a fragment-args extra. Every handler uses the injected context.
 */
package com.oplus.sos.ovoiceskill

import android.content.Context
import com.oplus.earthquake.EarthquakeInit
import com.oplus.sos.eldetor.EldeTorDisplayActivity
import com.oplus.sos.ui.ConsulateProtectionActivity
import com.oplus.sos.ui.SOSEmergencyCallSettingActivity
import com.oplus.sos.ui.SOSHelperSettingActivity
import com.oplus.sos.utils.IntentUtil as ActivityStarter
import com.oplus.sos.utils.LogUtil
import org.json.JSONObject
import skill.AutoInject
import skill.BaseSkillAction
import skill.SkillCallback
import skill.SkillIntent
import skill.SkillRoute

@SkillRoute(path = "page")
class SOSHelperPageSkillAction : BaseSkillAction() {

    companion object {
        private const val TAG = "SOSHelperSkillAction"
    }

    /**
     * Every handler reads this, so reading it before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    @AutoInject
    private lateinit var context: Context

    // Reads the "item" field of the skill's JSON parameter; an empty string if it is absent.
    private fun getJsonItem(json: String, itemKey: String): String {
        var item: String = ""
        // Catches both unparsable JSON and a missing key, since JSONObject.getString throws in
        // either case. Example: {"item":"x"} gives "x", while {} or bad text gives "" plus an
        // error log.
        runCatching {
            item = JSONObject(json).getString("item")
        }.exceptionOrNull()?.let { throwable ->
            LogUtil.logErrorTagged(TAG, "getJsonItem: $throwable")
        }
        return item
    }

    @SkillIntent("sos.page.emergencyCall")
    fun launchSosEmergencyConnectionPage(call: SkillCallback?, jsonParam: String?) {
        LogUtil.logDebugTagged(TAG, "launchSosEmergencyConnectionPage context = $context jsonParam = $jsonParam")
        ActivityStarter.startActivityWithIntentConfig(context, SOSHelperSettingActivity::class.java)
        // With a null callback the page still opens and nothing is signalled.
        call?.onComplete()
    }

    @SkillIntent("sos.page.emergencyYell")
    fun launchSosEmergencyCallPage(call: SkillCallback?, jsonParam: String?) {
        LogUtil.logDebugTagged(TAG, "launchSosEmergencyCallPage context = $context jsonParam = $jsonParam")
        // The lambda fills in the intent passed as it. The extra is added only for a non-empty
        // item, so a null parameter, bad JSON or a missing item opens the page without it.
        ActivityStarter.startActivityWithIntentConfig(context,
            SOSEmergencyCallSettingActivity::class.java) {
            val argumentsKey = if (jsonParam != null) {
                getJsonItem(jsonParam, "item")
            } else {
                null
            }
            if (!argumentsKey.isNullOrEmpty()) {
                it.putExtra(":settings:fragment_args_key", argumentsKey)
            }
        }
        call?.onComplete()
    }

    @SkillIntent("sos.page.eldeTor")
    private fun launchEldeTorPage(call: SkillCallback?, jsonParam: String?) {
        LogUtil.logDebugTagged(TAG, "launchEldeTorPage")
        ActivityStarter.startActivityWithIntentConfig(context, EldeTorDisplayActivity::class.java)
        call?.onComplete()
    }

    @SkillIntent("sos.page.consulateProtection")
    private fun launchConsulateProtectionPage(call: SkillCallback?, jsonParam: String?) {
        LogUtil.logDebugTagged(TAG, "launchConsulateProtectionPage")
        ActivityStarter.startActivityWithIntentConfig(context, ConsulateProtectionActivity::class.java)
        call?.onComplete()
    }

    @SkillIntent("sos.page.earthquake")
    private fun launchEarthquakePage(call: SkillCallback?, jsonParam: String?) {
        LogUtil.logDebugTagged(TAG, "launchEarthquakePage")
        // This page opens through EarthquakeInit instead of ActivityStarter, so any intent config
        // applied by ActivityStarter does not apply here.
        EarthquakeInit.startNaturalDisastersSettingsActivity(context)
        call?.onComplete()
    }

    /**
     * Only logs the incoming parameter and takes no other action.
     */
    override fun onValueChanged(call: SkillCallback?, jsonParam: String?) {
        LogUtil.logDebugTagged(TAG, "result json:" + jsonParam)
    }
}
