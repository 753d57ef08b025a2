/*
 * Starts or stops location sharing for an SOS event. startShareLocation reads the work config
 * asynchronously, and a null config does nothing. In emergency mode it resets the sent-message
 * count and starts SOSHelperService in the foreground with the hang-up flag and subscription id.
 * Otherwise it fetches one location, saves it and sends one SMS. stopShareLocation only stops the
 * service and does not cancel a one-shot fetch already under way.
 */
package sos.location

import android.content.Context
import android.content.Intent
import app.location.ContactMatch
import app.location.LatLng
import app.location.SosMessageSender
import com.oplus.sos.service.SOSHelperService
import com.oplus.sos.utils.CoordinateTransformUtils
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.workmode.LocationCallback
import com.oplus.sos.workmode.WorkModeManager
import satellite.AppContextHolder
import sos.message.SosMessage

object ShareLocationManager {

    private fun startSosHelperService(context: Context, isHangupPhone: Boolean, subscriptionId: Int) {
        LogUtil.logDebugTagged("ShareLocationManager", "startSOSHelperService: $subscriptionId")
        // The count is reset before each service start, so a new emergency-mode session counts its
        // sent messages from zero.
        SosMessage.setSentCount(0)
        val intent = Intent(context, SOSHelperService::class.java).apply {
            putExtra("isHangupPhone", isHangupPhone)
            putExtra("subId", subscriptionId)
        }
        IntentUtil.startForegroundServiceSafely(context, intent)
    }

    private fun sendOneFirstSms(context: Context, subscriptionId: Int) {
        LogUtil.logDebugTagged("ShareLocationManager", "sendOneFirstSms: $subscriptionId")
        // SosMessageSender gets only this ContactMatch, with the subscription id carried in its
        // priority field.
        val contactMatch = ContactMatch()
        contactMatch.priority = subscriptionId
        contactMatch.matchCount = 0
        contactMatch.isFound = true
        SosMessageSender.getInstance().sendMessageWithLocation(context, contactMatch)
    }

    private fun stopSosHelperService(context: Context) {
        val intent = Intent(context, SOSHelperService::class.java)
        context.stopService(intent)
    }

    private fun startSendSmsOnce(subscriptionId: Int) {
        LogUtil.logDebugTagged("ShareLocationManager", "startSendSmsOnce subId: $subscriptionId")
        // With a null strategy nothing happens: no location is read and no SMS is sent.
        WorkModeManager.getWorkStrategyAsync("ShareLocationManager") {
            workStrategy ->
            workStrategy?.getCurrentLocation(object : LocationCallback {
                override fun onLocation(location: LatLng?) {
                    if (location != null) {
                        val context = AppContextHolder.getApplication()
                        LogUtil.logDebugTagged("ShareLocationManager", "getCurrentLocation success: ${location.key}")
                        // 坐标类型为 1 时先做坐标转换
                        val finalLatLng = if (location.key == 1) {
                            CoordinateTransformUtils.wgs84ToGcj02(location)
                        } else {
                            location
                        }
                        // The saved coordinates are the converted ones when key is 1, and they are
                        // written before the SMS is sent.
                        SOSUtils.saveFirstLocationToFile(context, finalLatLng.latitude, finalLatLng.longitude)
                        sendOneFirstSms(context, subscriptionId)
                    } else {
                        LogUtil.logWarnTagged("ShareLocationManager", "getCurrentLocation failed")
                    }
                    // Runs after both branches, so location is stopped after a single result,
                    // whether or not a location arrived.
                    workStrategy.stopLocation(this)
                }
            })
        }
    }

    @JvmStatic
    fun startShareLocation(context: Context, isHangupPhone: Boolean, subscriptionId: Int) {
        LogUtil.logDebugTagged("ShareLocationManager", "startShareLocation")
        WorkModeManager.getWorkConfigAsync("ShareLocationManager") { workConfig ->
            if (workConfig != null) {
                val enableEmergencyMode = workConfig.enableEmergencyMode
                LogUtil.logDebugTagged("ShareLocationManager", "startShareLocation: $enableEmergencyMode")
                if (enableEmergencyMode) {
                    startSosHelperService(context.applicationContext, isHangupPhone, subscriptionId)
                } else {
                    startSendSmsOnce(subscriptionId)
                }
            }
        }
    }

    @JvmStatic
    fun stopShareLocation(context: Context) {
        stopSosHelperService(context)
    }
}
