/*
 * Stores the user's consent to three statements (alarm assistance, earthquake warning and location
 * sharing), each as a boolean flag plus a version number in preferences reached through the
 * BasePrefs getters and setters. Agree methods set the flag and store a version of at least 1, and
 * withdraw methods clear the flag and store -1. When no version key exists, the version getters
 * derive 1 from a set flag and -1 from an unset one. Default versions come from integer resources,
 * so isAlarmAssistanceUpdateNeeded can compare stored against shipped versions.
 * migrateLegacyStatements converts older switch settings into statements once, guarded by a stored
 * marker.
 */
package com.oplus.sos.utils

import android.annotation.SuppressLint
import device.Controller
import device.FeatureSupport
import resources.ResIds
import satellite.AppContextHolder

@SuppressLint("StaticFieldLeak")
object LicensePolicy : BasePrefs(AppContextHolder.getApplicationContext()) {
    private val sharedPrefsName = ""

    override fun getSharedPreferencesName(): String = sharedPrefsName

    /**
     * The resource lookups run on first read and are cached for the life of the object.
     */
    private val defaultAlarmAssistanceVersion by lazy {
        context.resources.getInteger(ResIds.alarmAssistanceVersion)
    }

    private val defaultLocationShareVersion by lazy {
        context.resources.getInteger(ResIds.locationShareVersion)
    }

    private val defaultEarthquakeVersion by lazy {
        context.resources.getInteger(ResIds.earthquakeWarningVersion)
    }

    val alarmAssistanceDefaultVersion: Int get() = defaultAlarmAssistanceVersion

    val locationShareDefaultVersion: Int get() = defaultLocationShareVersion

    val earthquakeDefaultVersion: Int get() = defaultEarthquakeVersion

    /**
     * Example: with no stored version and the flag set this returns 1. After a withdraw it reads
     * the -1 that was written explicitly, whatever the flag says.
     */
    val alarmAssistanceVersion: Int get() = getInt("alarm_assistance_version", if(hasAlarmAssistanceLicense()) 1 else -1)

    val earthquakeWarningVersion: Int  get() = getInt("statement_earthquake_warning_version", if(hasEarthquakeWarningStatement()) 1 else -1)

    val locationShareVersion: Int get() = getInt("statement_location_share_version", if(hasSosSendMessageMergeStatement()) 1 else -1)



    private fun setAlarmAssistanceLicense(value: Boolean) = putBoolean("sos_alarm_assistance_license", value)

    private fun setAlarmAssistanceVersion(version: Int) = putInt("alarm_assistance_version", version)

    private fun setEarthquakeWarningStatement(value: Boolean) = putBoolean("statement_key_earthquake_warning", value)

    private fun setEarthquakeWarningVersion(version: Int) = putInt("statement_earthquake_warning_version", version)

    private fun setSosSendMessageMergeStatement(value: Boolean) = putBoolean("statement_key_sos_send_message_merge", value)
    private fun setLocationShareVersion(version: Int) = putInt("statement_location_share_version", version)

    fun hasAlarmAssistanceLicense(): Boolean {
        // Controller state 1 treats the license as granted and, when the flag is still unset,
        // records agreement at the default version, which also calls Controller reset. State 0,
        // any other state and a missing Controller (read as -1) just return the stored flag.
        return when(Controller.instance?.getState() ?: -1){
            1->{
                if (!getBoolean("sos_alarm_assistance_license", false)){
                    agreeAlarmAssistanceStatement()
                }
                true
            }
            0->{
                getBoolean("sos_alarm_assistance_license", false)
            }
            else -> {
                getBoolean("sos_alarm_assistance_license", false)
            }
        }
    }

    fun hasEarthquakeWarningStatement(): Boolean {
        return getBoolean("statement_key_earthquake_warning", false)
    }

    fun hasSosSendMessageMergeStatement(): Boolean {
        return getBoolean("statement_key_sos_send_message_merge", false)
    }

    fun isAlarmAssistanceUpdateNeeded(): Boolean {
        // hasAlarmAssistanceLicense runs twice here, once for the log and once for the result, and
        // in Controller state 1 the first call may already write the agreement.
        LogUtil.logDebugTagged(
            "FunctionStatementPrefs",
            "hasAlarmAssistanceStatementUpdate ${hasAlarmAssistanceLicense()}, $alarmAssistanceDefaultVersion, $alarmAssistanceVersion"
        )
        // Example: a resource default of 3 and a stored version of 2 give true while the license
        // is held; without the license the result is false whatever the versions are.
        return hasAlarmAssistanceLicense() && alarmAssistanceDefaultVersion > alarmAssistanceVersion
    }

    private fun isPrivacyResetDone(): Boolean =
        getBoolean("privacy_protection_reset_switches_status", false)

    private fun isSosMessageMergeEnabled(): Boolean =
        if (contains("pref_key_sos_send_message_merge")) {
            getBoolean("pref_key_sos_send_message_merge", false)
        } else {
            getBoolean("pref_key_sos_send_message", false) ||
                    getBoolean("pref_key_longtime_no_used_auto_warning", false)
        }

    private fun setPrivacyResetSwitchesStatus(value: Boolean) = putBoolean("privacy_protection_reset_switches_status", value)

    fun migrateLegacyStatements() {
        // The marker is written last, after the statements may have been granted, so this body
        // runs only until the first completed call. It only ever sets statements to true and never
        // clears them.
        if (isPrivacyResetDone()) {
            return
        }
        if (isSosMessageMergeEnabled()) {
            setSosSendMessageMergeStatement(true)
        }
        if (FeatureSupport.instance.isActive()) {
            setEarthquakeWarningStatement(true)
        }

        setPrivacyResetSwitchesStatus(true)
    }

    fun withdrawAlarmAssistanceStatement() {
        // Writing -1 explicitly makes the version getters report -1 instead of deriving a value
        // from the flag.
        setAlarmAssistanceLicense(false)
        setAlarmAssistanceVersion(-1)
        LogUtil.logDebugTagged("FunctionStatementPrefs", "withdrawalAlarmAssistanceStatement")
    }

    fun withdrawEarthquakeWarningStatement() {
        setEarthquakeWarningStatement(false)
        setEarthquakeWarningVersion(-1)
    }

    fun withdrawLocationShareStatement() {
        setSosSendMessageMergeStatement(false)
        setLocationShareVersion(-1)
    }

    fun agreeAlarmAssistanceDefault() {
        agreeAlarmAssistanceStatement(alarmAssistanceDefaultVersion)
    }

    fun agreeAlarmAssistanceStatement(version: Int = alarmAssistanceDefaultVersion){
        setAlarmAssistanceLicense(true)
        // coerceAtLeast(1) keeps an agreed version apart from the -1 of a withdrawal; a resource
        // default of 0 is stored as 1.
        setAlarmAssistanceVersion(version.coerceAtLeast(1))
        // Of the three agree methods, only this one resets the Controller.
        Controller.instance?.reset()
    }

    fun agreeEarthquakeWarningDefault() {
        agreeEarthquakeWarningStatement(earthquakeDefaultVersion)
    }

    fun agreeEarthquakeWarningStatement(version: Int = earthquakeDefaultVersion) {
        setEarthquakeWarningStatement(true)
        setEarthquakeWarningVersion(version.coerceAtLeast(1))
    }

    fun agreeLocationShareStatement(version: Int) {
        setSosSendMessageMergeStatement(true)
        setLocationShareVersion(version.coerceAtLeast(1))
    }

}
