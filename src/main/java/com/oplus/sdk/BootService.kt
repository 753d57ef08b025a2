/*
 * Runs once per boot and reports which SOS switches are on. If the license is accepted and any
 * feature is active, it also collects the runtime permissions those open switches need but are
 * missing. The missing set is reported as a statistic and broadcast as a list to receivers that
 * hold a guarding permission. Last, the boot receiver is disabled. Switch state comes from
 * SosPrefs with a default of false. Each switch key maps to a fixed permission group in
 * PermissionUtils2.
 */
package com.oplus.sdk

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_DISABLED
import android.content.pm.PackageManager.DONT_KILL_APP
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.oplus.sos.utils.LogUtil
import com.oplus.sos.utils.PermissionUtils2
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.utils.SosPrefs
import device.FeatureSupport
import satellite.AppContextHolder
import sos.statistics.SosStatistics

class BootService : JobIntentService() {

    /**
     * Every switch read in this class goes through this object and uses false as the default.
     */
    private val preferences = SosPrefs

    /**
     * Resolved when the service is constructed, so AppContextHolder must already hold the
     * application by then.
     */
    private val application: Application = AppContextHolder.getApplication()

    /**
     * Runs at the end of every job, whether or not anything was reported. The disabled state
     * persists across reboots, so BootReceiver stops receiving the boot broadcast after the first
     * handled boot.
     */
    private fun disableBootReceiver() {
        LogUtil.logDebugTagged("BootService", "disableBootReciver")
        try {
            application.packageManager.setComponentEnabledSetting(
                ComponentName(
                    application,
                    BootReceiver::class.java
                ),
                COMPONENT_ENABLED_STATE_DISABLED,
                DONT_KILL_APP
            )
        } catch (e: Exception) {
            // Uses the class of the throwing frame as the log tag, the same way BootReceiver does.
            val stack = e.stackTrace[0]
            val line = stack.lineNumber
            val method = stack.methodName
            LogUtil.logErrorTagged(stack.className, "line:$line $method ${e.message}")
        }
    }


    /**
     * Takes the union over every switch key. Because the result is a set, a permission needed by
     * two open switches appears only once.
     */
    private fun getDeniedPermissions(): HashSet<String> {
        val permissions = hashSetOf<String>()
        for (switchKey in switchKeys) {
            permissions.addAll(getDeniedPermissionsForKey(switchKey))
        }
        LogUtil.logDebugTagged("BootService", "getOpenSwitchAllDeniedPermissions permissions = $permissions")
        return permissions
    }

    /**
     * Keeps the text after the last dot, so "android.permission.CALL_PHONE" becomes "CALL_PHONE".
     * A name with no dot is returned whole.
     */
    private fun getPermissionName(permission: String): String {
        return permission.split(".").last()
    }

    /**
     * A closed switch adds nothing. For an open switch, the result of
     * PermissionUtils2.getDeniedPermissions is asserted non-null with !!.
     */
    private fun getDeniedPermissionsForKey(key: String): List<String> {
        val deniedPermissions = if (isSwitchOpen(key)) {
            PermissionUtils2.getDeniedPermissions(
                application,
                getPermissionsForKey(key)
            )!!
        } else {
            arrayListOf<String>()
        }
        LogUtil.logDebugTagged("BootService", "key = $key, deniedPermssions = $deniedPermissions")
        return deniedPermissions
    }

    /**
     * Each of the seven switchKeys has a branch here. Any other key yields an empty array and so
     * never adds a missing permission.
     */
    private fun getPermissionsForKey(key: String): Array<String> {
        return when (key) {
            "pref_key_sos_auto_call" -> {
                PermissionUtils2.callPhonePermissions
            }
            "pref_key_earthquake_warning" -> {
                PermissionUtils2.locationWithBackgroundPermissions
            }
            "pref_key_warning_flash" -> {
                PermissionUtils2.cameraPermissions
            }
            "pref_key_sos_send_message" -> {
                PermissionUtils2.smsAndLocationPermissions
            }
            "pref_key_alarm_assistance" -> {
                PermissionUtils2.locationAndSmsPermissions
            }
            "switch_key_lowbattery_settings" -> {
                PermissionUtils2.smsPermissions
            }
            "pref_switch_key_lowbattery_location" -> {
                PermissionUtils2.fullLocationPermissions
            }
            else -> arrayOf()
        }
    }


    /**
     * A key that is absent from preferences counts as off.
     */
    private fun isSwitchOpen(key: String): Boolean {
        val isSwitchOpen = preferences.getBoolean(key, false)
        LogUtil.logDebugTagged("BootService", "key = $key, isSwitchOpen = $isSwitchOpen")
        return isSwitchOpen
    }


    private fun isAlarmAssistanceSwitchOn(): Boolean {
        val isAlarmAssistanceSwitchOn = preferences.getBoolean("pref_key_alarm_assistance", false)
        LogUtil.logDebugTagged("BootService", "isAlarmAssistanceSwitchOn = $isAlarmAssistanceSwitchOn")
        return isAlarmAssistanceSwitchOn
    }


    private fun isAutoCallSwitchOn(): Boolean {
        val isAutoCallSwitchOn = preferences.getBoolean("pref_key_sos_auto_call", false)
        LogUtil.logDebugTagged("BootService", "isAutoCallSwitchOn = $isAutoCallSwitchOn")
        return isAutoCallSwitchOn
    }


    /**
     * Unlike the other checks, this one asks FeatureSupport instead of reading a preference.
     */
    private fun isAlarmAssistanceEnabled(): Boolean {
        val isAlarmAssistanceSwitchOn = FeatureSupport.instance.isActive()
        LogUtil.logDebugTagged("BootService", "isAlarmAssistanceSwitchOn = $isAlarmAssistanceSwitchOn")
        return isAlarmAssistanceSwitchOn
    }

    /**
     * 低电量开关检查
     */
    private fun isLowbatterySwitchOn(): Boolean {
        val isLowbatterySwitchOn = preferences.getBoolean("switch_key_lowbattery_settings", false)
        LogUtil.logDebugTagged("BootService", "isLowbatterySwitchOn = $isLowbatterySwitchOn")
        return isLowbatterySwitchOn
    }

    /**
     * If the license is not accepted, no switch counts. The earthquake-warning, warning-flash and
     * low-battery-location switches are not checked here, but getDeniedPermissions still includes
     * them once this returns true. The FeatureSupport check alone can make this true while every
     * preference switch is off, and the missing set may then be empty.
     */
    private fun hasAnyOpenSwitch(): Boolean {
        if (!SOSCommonUtil.isAgreeSOSLicense(application)) {
            return false
        }
        return isAutoCallSwitchOn() || isSendMessageSwitchOn() ||
                isAlarmAssistanceSwitchOn() || isAlarmAssistanceEnabled() || isLowbatterySwitchOn()
    }

    private fun isSendMessageSwitchOn(): Boolean {
        val isAutoCallSwitchOn = preferences.getBoolean("pref_key_sos_send_message", false)
        LogUtil.logDebugTagged("BootService", "isAutoCallSwitchOn = $isAutoCallSwitchOn")
        return isAutoCallSwitchOn

    }

    /**
     * Reports an empty value when the license is not accepted or no switch is on. Otherwise it
     * joins the open keys in switchKeys order with joinTo's default ", " separator, for example
     * "pref_key_sos_auto_call, pref_key_warning_flash".
     */
    private fun reportSwitchesStatus() {
        val stringBuilder = StringBuilder()
        if (SOSCommonUtil.isAgreeSOSLicense(application)) {
            val openSwitches = arrayListOf<String>()
            for (switchKey in switchKeys) {
                if (isSwitchOpen(switchKey)) {
                    openSwitches.add(switchKey)
                }
            }
            openSwitches.joinTo(stringBuilder)
        }
        LogUtil.logDebugTagged("BootService", "reportSwitchesStatus openSwitches = $stringBuilder")
        SosStatistics.report(
            application, "1022",
            "open_switches", stringBuilder.toString()
        )
    }

    /**
     * Turns each permission into its short name before joining. HashSet iteration order is
     * unspecified, so the order of names in the report can vary.
     */
    private fun reportDeniedPermissions(deniedPermissions: HashSet<String>) {
        val permissionStringBuilder = deniedPermissions.map {
            getPermissionName(it)
        }.joinTo(StringBuilder())
        LogUtil.logDebugTagged(
            "BootService",
            "reportUserPermissionStatus permissionString = $permissionStringBuilder"
        )
        SosStatistics.report(
            application,
            "1022",
            "denied_permissions",
            permissionStringBuilder.toString()
        )
    }

    /**
     * Copies the set into an ArrayList because putStringArrayList requires that type. An empty set
     * sends no broadcast.
     */
    private fun sendPermissionsToPermissionManager(deniedPermissions: HashSet<String>) {
        val deniedPermissionsToArrayList = arrayListOf<String>().apply {
            addAll(deniedPermissions)
        }
        if (deniedPermissionsToArrayList.size == 0) {
            LogUtil.logDebugTagged("BootService", "sendPermissionsToPermissionManager permissions size is 0")
            return
        }
        val data = Bundle().apply {
            putStringArrayList("permissions", deniedPermissionsToArrayList)
        }
        val intent = Intent().apply {
            action = "oplus.intent.action.RESTORE_DEFAULT_SETTINGS"
            putExtras(data)
        }
        LogUtil.logDebugTagged("BootService", "sendPermissionsToPermissionManager")
        // The second argument limits delivery to receivers that hold the named permission.
        application.sendBroadcast(intent, "com.oplus.permission.safe.SECURITY")
    }

    /**
     * Reports the switches first, whatever the license state. Permission checks and reporting
     * follow only when hasAnyOpenSwitch is true. The receiver is disabled last, so an exception
     * thrown earlier skips that step.
     */
    override fun onHandleWork(intent: Intent) {
        reportSwitchesStatus()
        if (hasAnyOpenSwitch()) {
            val deniedPermissions =
                getDeniedPermissions()
            reportDeniedPermissions(deniedPermissions)
            sendPermissionsToPermissionManager(deniedPermissions)
        }
        disableBootReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.logDebugTagged("BootService", "onDestroy")
    }

    /**
     * This fixed order is used both for the union of missing permissions and for the open-switch
     * report.
     */
    companion object {
        private val switchKeys = arrayListOf(
            "pref_key_sos_auto_call",
            "pref_key_sos_send_message",
            "pref_key_alarm_assistance",
            "pref_key_earthquake_warning",
            "pref_key_warning_flash",
            "switch_key_lowbattery_settings",
            "pref_switch_key_lowbattery_location"
        )
    }

}
