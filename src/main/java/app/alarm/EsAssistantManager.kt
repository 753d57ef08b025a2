/*
 * Reacts to the end of an emergency call and to alarm requests by fetching one location and
 * reporting it. Each public entry point first fetches the work config asynchronously from
 * WorkModeManager and continues only inside that callback, so a null config quietly ends the flow.
 * The hang-up handling runs only when the config does not suppress the assistant, and it may queue
 * a location upload one second later on the main handler. startReportLocation picks a
 * foreground-service path or an SMS path from the config. Both location callbacks deregister after
 * their first result, so each request yields at most one report.
 */
package app.alarm

import sos.notification.SosNotificationHelper
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.service.EmergencyCallService
import com.oplus.sos.utils.ArtificialCustomerAlarmHelper
import com.oplus.sos.utils.CoordinateTransformUtils
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LicensePolicy
import com.oplus.sos.utils.IntentUtil
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.ThreadExceptionHandler
import com.oplus.sos.utils.SOSUtils
import com.oplus.sos.workmode.LocationCallback
import com.oplus.sos.workmode.WorkConfig
import com.oplus.sos.workmode.WorkModeManager
import com.oplus.sos.workmode.WorkStrategy
import satellite.AppContextHolder as AppContext
import app.location.LatLng
import app.location.LocationRecord
import app.location.SosLocationReporter
import alarmreport.ResultReportType
import sos.statistics.SosStatistics
import app.autocall.AutoCallSettingRepository
import java.util.HashMap
import java.util.Locale

object EsAssistantManager {

    private const val TAG = "AlarmAssistance_ESAssistantManager"

    /**
     * Only a true isEmergencyCallBroadcast leads to any work in handleEmergencyCallHangUp.
     */
    fun onEmergencyCall(context: Context, isEmergencyCallBroadcast: Boolean) {
        checkSuppressAndRun { handleEmergencyCallHangUp(isEmergencyCallBroadcast,context) }
    }

    /**
     * The runnable runs asynchronously and only when suppressEmergencyAssistant is false, and it
     * never runs if the config arrives as null.
     */
    fun checkSuppressAndRun(runnable: Runnable) {
        checkSuppressConfig { result -> runIfNotSuppressed(runnable, result) }
    }

    private fun runIfNotSuppressed(runnable: Runnable, result: Boolean) {
        LogUtil.logDebugTagged(TAG, "checkSuppressConfig $result")
        if (!result) {
            runnable.run()
        }
    }

    /**
     * Stops the emergency call service first. Then it either shows the guide notification when the
     * assistant is off, or, when it is on, shows the update notice if one is needed and queues the
     * location report.
     */
    private fun handleEmergencyCallHangUp(isEmergencyCallBroadcast: Boolean, context: Context) {
        LogUtil.logDebugTagged(TAG, "handleEmergencyCallHandUp isEmergencyCallBroadcast = $isEmergencyCallBroadcast")
        if (isEmergencyCallBroadcast) {
            EmergencyCallService.sendStopIntent(SOSHelperApp.getInstance())
            if (!EmergencyCallSettings.getInstance().isAlarmAssistanceOn()) {
                SosNotificationHelper.sendAlarmAssistanceGuideNotification(context)
            } else {
                if (LicensePolicy.isAlarmAssistanceUpdateNeeded()) {
                    LogUtil.logDebugTagged("SOSHelperApp", "onCallStateChanged hasAlarmAssistanceStatementUpdate")
                    SosNotificationHelper.showAlarmAssistanceUpdateNotification(context)
                }
                scheduleStateCheck()
            }
        }
    }

    private fun scheduleStateCheck() {
        // The fetch starts 1000 ms after this handling returns, on the main handler.
        ThreadExceptionHandler.mainHandler.postDelayed({ refreshAssistantState() }, 1000)
    }

    private fun refreshAssistantState() {
        startOneTimeLocationReport()
    }

    private fun startOneTimeLocationReport() {
        val workStrategy = WorkModeManager.getWorkStrategy()
        // With no current work strategy, nothing is fetched or reported.
        workStrategy?.getCurrentLocation(LocationOnceCallback(workStrategy))
    }

    private class LocationOnceCallback(private val strategy: WorkStrategy) : LocationCallback {
        override fun onLocation(location: LatLng?) {
            location?.let {
                LogUtil.logDebugTagged(TAG, "startReportLocationOneTime onLocation type = ${it.key}, workStrategy = ${strategy.mode}")
                val locationRecord = LocationRecord.fromLatLng(it)
                SosLocationReporter.getInstance().reportLocationAsync(locationRecord)
            }
            // Stopping on every callback, including a null location, limits this to one attempt,
            // and a null location produces no report.
            strategy.stopLocation(this)
        }
    }


    /**
     * The checks are ordered. Registration in mainland China returns true without looking at the
     * work mode. Otherwise, with secondary mode enabled, the result is whether the source ISO
     * matches Locale.CHINA's country code "CN". All other cases return false.
     */
    fun isSupportReport(): Boolean {
        return when {
            SOSUtils.isRegisterInChinaMainLand(AppContext.get()) -> {
                LogUtil.logDebugTagged(TAG, "isSupportReport: isRegisterInChinaMainLand")
                true
            }
            WorkModeManager.isSecondaryModeEnabled() -> {
                val isCurrentIso = AutoCallSettingRepository.getInstance().isSourceIsoMatching(Locale.CHINA.country)
                LogUtil.logDebugTagged(TAG, "isSupportReport: isSatelliteMode, isCurrentIso:$isCurrentIso")
                isCurrentIso
            }

            else -> {
                LogUtil.logWarnTagged(TAG, "isSupportReport: false")
                false
            }
        }
    }


    /**
     * WorkModeManager passes either the config or null, and onSuppressConfig drops the null case,
     * so the callback may never fire.
     */
    private fun checkSuppressConfig(callback: (Boolean) -> Unit) {
        WorkModeManager.getWorkConfigAsync(TAG) {
            onSuppressConfig(callback, it)
        }
    }

    private fun onSuppressConfig(callback: (Boolean) -> Unit, config: WorkConfig?) {
        config?.let {
            callback(it.suppressEmergencyAssistant)
        }
    }

    /**
     * The reporting path is chosen only after the config arrives, and with a null config no
     * location is fetched.
     */
    fun startReportLocation(context: Context, emergencyNumber: String, subId: Int) {
        LogUtil.logDebugTagged(TAG, "startReportLocation")
        WorkModeManager.getWorkConfigAsync(TAG){
            reportLocationByStrategy(context, emergencyNumber, subId, it)
        }
    }

    private fun reportLocationByStrategy(context: Context, emergencyNumber: String, subId: Int, config: WorkConfig?) {
        config?.let {
            // True sends the request through the permission-checked foreground service, while
            // false fetches one location and sends it by SMS.
            if (it.isReportByNetworkFirst) {
                startLocationAndReportByNetwork(context, emergencyNumber, subId)
            } else {
                startLocationOnceAndReportSms(emergencyNumber, subId)
            }
        }
    }

    private fun startLocationOnceAndReportSms(emergencyNumber: String, subId: Int) {
        val number = emergencyNumber
        LogUtil.logDebugTagged(TAG, "startLocationOnceAndReportSms subId: $subId")
        val strategy = WorkModeManager.getWorkStrategy()
        strategy?.getCurrentLocation(LocationOnceSmsCallback(strategy, subId, number))
    }

    /**
     * One-shot, like LocationOnceCallback. Type 1 locations are treated as WGS-84 and converted to
     * GCJ-02 before sending. Other types are sent unchanged.
     */
    private class LocationOnceSmsCallback(private val strategy: WorkStrategy, private val mSubId: Int, private val mNumber: String) : LocationCallback {
        override fun onLocation(location: LatLng?) {
            LogUtil.logDebugTagged(TAG, "startLocationOnceAndReportSms llType: ${location?.key}")
            location?.let { loc ->
                val resolvedLocation = if (loc.key == 1) CoordinateTransformUtils.wgs84ToGcj02(loc) else loc
                // Coordinates are taken from resolvedLocation, so a type 1 reading reaches the SMS
                // already converted.
                ArtificialCustomerAlarmHelper.sendLocationFromSms(AppContext.get(), mSubId, resolvedLocation.latitude, resolvedLocation.longitude, mNumber, ArtificialCustomerAlarmHelper.startTimeMillis, 1, 1)
            }
            strategy.stopLocation(this)
        }
    }


    private fun startLocationAndReportByNetwork(context: Context, emergencyNumber: String, subId: Int) {
        LogUtil.logDebugTagged(TAG, "startLocationAndReportNetworkFirst: $subId")
        val deniedPermissions = PermissionUtils2.getDeniedPermissions(context, PermissionUtils2.locationAndSmsPermissions)
        // Every location and SMS permission must be granted before the report result is reset, the
        // number is tracked, and the service starts with location_type 1 and the subId and number
        // extras.
        if (deniedPermissions.size == 0) {
            ArtificialCustomerAlarmHelper.putReportResult("alarm", ResultReportType.RESULT_REPORT_DEFAULT)
            statisticsAlarmNumber(emergencyNumber)
            val service = Intent(context, EmergencyCallService::class.java)
            service.putExtra("location_type", 1)
            service.putExtra("subId", subId)
            service.putExtra("number", emergencyNumber)
            IntentUtil.startLocationForegroundService(context, service)
        } else if (!SOSHelperApp.getInstance().isCallInProgress) {
            PermissionUtils2.postPermissionHintToast(context)
        }
    }

    private fun statisticsAlarmNumber(number: String) {
        val emergencyNumberWithoutAreaCode = SOSUtils.getEmergencyNumberWithoutAreaCode(number)
        // An empty stripped number is logged and nothing is tracked.
        if (TextUtils.isEmpty(emergencyNumberWithoutAreaCode)) {
            LogUtil.logErrorTagged(TAG, "userActionStatisticsAlarmNumber number is empty.")
        } else {
            // Maps the stripped number to a category, so "119" becomes Fire. Any other number is
            // still tracked, but with an empty category.
            var realNumberType = when (emergencyNumberWithoutAreaCode) {
                "110" -> "Police"
                "119" -> "Fire"
                "120" -> "Medical"
                "122" -> "Traffic"
                else -> ""
            }
            val hashMap = HashMap<String, String>()
            hashMap["number"] = realNumberType
            hashMap["service_provider_used"] = SosStatistics.getReportTargets(
                LicensePolicy.alarmAssistanceVersion)
            SosStatistics.trackCommon(SOSHelperApp.getInstance(), "04", "2108", hashMap)
        }
    }

}
