/*
 * Reads and writes the SOS feature switches as booleans, sending each preference key to the store
 * that really holds it: the SOS shared preferences, a global int settings store, the app settings
 * accessor or a special-function override. getSetting and setSetting both dispatch on the key.
 * After each write, setSetting pushes the value into the LiveData registered under that key, if
 * one exists. As a result, the three lazily built LiveData objects follow writes made through this
 * singleton but not changes made to the stores directly.
 */
package com.oplus.sos.utils

import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.config2.ConfigKeys
import app.config2.FallbackPrefs
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.eldetor.uitl.EldeTorPrefs
import satellite.AppContextHolder

/**
 * The constructor is private, so getInstance is the only way to get an instance, and its defaults
 * bind that instance to the shared stores.
 */
class EmergencyCallSettings private constructor(
    private val sharedPrefs: SosPrefs = SosPrefs,
    private val settingsStore: GlobalSettings = GlobalSettings.global,
    private val appSettings: SettingsAccessor = SettingsAccessor.getInstance()
) {

    /**
     * Holds only the LiveData objects created so far. A key is added the first time its lazy
     * property is read; writes made before that are not lost, because creation reads the current
     * value.
     */
    private val liveDataMap = mutableMapOf<String, MutableLiveData<Boolean>>()

    @get:JvmName("powerButtonLiveData") private val powerButtonLiveData: LiveData<Boolean> by lazy { createPowerButtonLiveData() }
    @get:JvmName("alarmAssistanceLiveData") private val alarmAssistanceLiveData: LiveData<Boolean> by lazy { createAlarmAssistanceLiveData() }
    @get:JvmName("sendMessageMergeLiveData") private val sendMessageMergeLiveData: LiveData<Boolean> by lazy {
        createSendMessageMergeLiveData()
    }

    companion object {
        val ALARM_ASSISTANCE_KEY: String = ConfigKeys.emergencyMode

        @Volatile
        private var instance: EmergencyCallSettings? = null

        @JvmStatic
        fun getInstance(): EmergencyCallSettings {
            // Double-checked locking on a volatile field, so at most one instance is published
            // even with concurrent first calls.
            return instance
                ?: synchronized(this) {
                    instance
                        ?: EmergencyCallSettings().also {
                            instance = it
                        }
                }
        }
    }

    private fun createPowerButtonLiveData(): MutableLiveData<Boolean> {
        return createLiveData("pref_key_sos_use_power_btn")
    }

    private fun createAlarmAssistanceLiveData(): MutableLiveData<Boolean> {
        return createLiveData(ALARM_ASSISTANCE_KEY)
    }

    private fun createSendMessageMergeLiveData(): MutableLiveData<Boolean> {
        return createLiveData("pref_key_sos_send_message_merge")
    }

    private fun createLiveData(key: String): MutableLiveData<Boolean> {
        // The initial value comes from getSetting, so it follows the same key routing and defaults
        // as a direct read.
        val liveData = MutableLiveData(getSetting(key))
        liveDataMap[key] = liveData
        return liveData
    }

    private fun getIntSetting(key: String, defaultValue: Int): Int {
        val value = settingsStore.getInt(key, defaultValue)
        LogUtil.logDebugTagged("EmergencyCallSettings", "getInt $key: $value")
        return value
    }

    private fun getPowerButtonSetting(): Int {
        return FallbackPrefs.readSetting(ConfigKeys.usePowerButton, 1) { globalPowerButtonSetting }
    }

    private val globalPowerButtonSetting: Int
        get() = Settings.Global.getInt(
            AppContextHolder.get().contentResolver,
            ConfigKeys.usePowerButton
        )

    private val isAlarmAssistanceEnabled: Boolean
        get() {
            val appSettingValue =
                appSettings.getIntSetting("key_com_oplus_sos_alarm_assistance", -1)
            LogUtil.logDebugTagged(
                "EmergencyCallSettings",
                "isAlarmAssistanceEnabled appSettingValue = $appSettingValue"
            )

            // -1 means the app setting was never written. In that case the older pair of shared
            // preferences decides, and both must be true.
            if (-1 == appSettingValue) {
                // Runs before the reads, so an enabled medical-info report turns both preferences
                // on in time to count. It then removes the report status key.
                mergeAlarmAssistanceSwitch()
                val isAgreeLicense = sharedPrefs.getBoolean("sos_alarm_assistance_license", false)
                val isSwithchEnabled = sharedPrefs.getBoolean("pref_key_alarm_assistance", false)

                LogUtil.logDebugTagged(
                    "EmergencyCallSettings",
                    "isAgreeLicense = $isAgreeLicense; isSwithchEnabled = $isSwithchEnabled"
                )
                return isAgreeLicense && isSwithchEnabled
            }

            // Any stored value other than 1, including 0, means off.
            return 1 == appSettingValue
        }

    private fun mergeAlarmAssistanceSwitch() {
        LogUtil.logDebugTagged(
            "EmergencyCallSettings",
            "mergeAlarmAssistanceAndFirstAidReportSwitch"
        )
        val firstAidPrefs = EldeTorPrefs()
        if (firstAidPrefs.isMedicalInfoReportEnable()) {
            sharedPrefs.putBoolean("pref_key_alarm_assistance", true)
            sharedPrefs.putBoolean("sos_alarm_assistance_license", true)
            firstAidPrefs.removeMedicalReportStatusKey()
        }
    }

    private fun notifyValueChanged(key: String, enabled: Boolean) {
        LogUtil.logDebugTagged("EmergencyCallSettings", "onValueChange: $key, $enabled")
        // Only a LiveData that already exists under this exact key is updated.
        // MutableLiveData.setValue must run on the main thread, so setSetting must too once such a
        // LiveData exists.
        liveDataMap[key]?.value = enabled
    }

    private fun setIntSetting(key: String, value: Int) {
        settingsStore.putInt(key, value)
    }

    fun getSetting(key: String, defaultValue: Boolean = false): Boolean {
        // defaultValue is used only by the else branch; every named key applies its own default.
        when (key) {
            "pref_key_sos_use_power_btn" -> {
                val usePowerBtnOn = SpecialFunction.isUsePowerBtnOn
                // A non-null SpecialFunction override wins; otherwise the FallbackPrefs value,
                // read with default 1, is compared with 1.
                return usePowerBtnOn
                    ?: (1 == getPowerButtonSetting())
            }

            "pref_key_longtime_no_used_auto_warning" -> {
                // Defaults to -1, so an unset global key reads as false.
                return 1 == getIntSetting("customize_soshelper_longtime_unused_enable", -1)
            }

            ALARM_ASSISTANCE_KEY -> {
                return 1 == getIntSetting(key, 0)
            }

            "pref_key_sos_send_message" -> {
                // Reads the app's default preferences file, named by package name plus
                // "_preferences", not the SosPrefs store.
                val prefsName = AppContextHolder.get().packageName + "_preferences"
                val sharedPreferences = SharedPrefsWrapper(prefsName)
                return sharedPreferences.getBoolean("pref_key_sos_send_message")
            }

            "pref_key_sos_send_message_merge" -> {
                // Until the merged key has been written, its value is derived. For example,
                // send-message false and a long-unused global value of 1 give true.
                if (!sharedPrefs.contains("pref_key_sos_send_message_merge")) {
                    return getSetting("pref_key_sos_send_message") || getSetting("pref_key_longtime_no_used_auto_warning")
                }
                return sharedPrefs.getBoolean(key, false)
            }

            "pref_key_alarm_assistance", "key_com_oplus_sos_alarm_assistance" -> {
                // Both alarm keys read the same state.
                return isAlarmAssistanceEnabled
            }

            "pref_key_auto_send_time_call_emergency_number_pre" -> {
                // Unlike the other preference keys, this one defaults to true when unset.
                return sharedPrefs.getBoolean(key, true)
            }

            else -> {
                return sharedPrefs.getBoolean(key, defaultValue)
            }
        }
    }

    fun isAlarmAssistanceOn(): Boolean {
        return getSetting("key_com_oplus_sos_alarm_assistance")
    }

    fun getPowerButtonLiveData(): LiveData<Boolean> {
        return powerButtonLiveData
    }

    fun getAlarmAssistanceLiveData(): LiveData<Boolean> {
        return alarmAssistanceLiveData
    }

    fun getSendMessageMergeLiveData(): LiveData<Boolean> {
        return sendMessageMergeLiveData
    }

    fun setSetting(key: String, enabled: Boolean) {
        when (key) {
            "pref_key_sos_use_power_btn" -> {
                // Stored as 1 or 0 in the global store; when read back, a SpecialFunction override
                // still takes precedence.
                setIntSetting(ConfigKeys.usePowerButton, if (enabled) 1 else 0)
            }

            "pref_key_longtime_no_used_auto_warning" -> {
                setIntSetting(
                    "customize_soshelper_longtime_unused_enable",
                    if (enabled) 1 else 0
                )
            }

            ALARM_ASSISTANCE_KEY -> {
                setIntSetting(key, if (enabled) 1 else 0)
            }

            "pref_key_alarm_assistance",
            "key_com_oplus_sos_alarm_assistance" -> {
                LogUtil.logDebugTagged(
                    "EmergencyCallSettings",
                    "key = $key, value = $enabled"
                )
                // Both alarm keys write the single app-setting key. After the first write,
                // isAlarmAssistanceEnabled no longer sees -1 and stops consulting the older
                // preferences.
                appSettings.putIntSetting(
                    "key_com_oplus_sos_alarm_assistance",
                    if (enabled) 1 else 0
                )
            }

            "pref_key_sos_send_message",
            "pref_key_sos_send_time",
            "switch_key_lowbattery_settings",
            "pref_key_auto_send_time_call_emergency_number_pre",
            "pref_key_auto_send_time_no_use_for_long_time_pre" -> {
                // Stored as a plain boolean in the SOS preferences, the same as the else branch.
                sharedPrefs.putBoolean(key, enabled)
            }

            else -> {
                sharedPrefs.putBoolean(key, enabled)
            }
        }
        // Runs for every key after the write, using the key exactly as passed.
        notifyValueChanged(key, enabled)
    }

    fun setAlarmAssistanceEnabledValue(enabled: Boolean) {
        // Writes the app setting, then notifies under "key_com_oplus_sos_alarm_assistance".
        setSetting("key_com_oplus_sos_alarm_assistance", enabled)
    }
}
