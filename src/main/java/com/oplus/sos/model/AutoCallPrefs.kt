/*
 * Stores the SOS auto-call settings (the default emergency number, the countdown before dialling,
 * and the warning-tone and auto-call switches) in the preference store of its EncryptDataPrefs
 * base. The number-with-type key is the only one listed as needing encryption. Reading the default
 * number walks a fallback chain: the JSON entry, then the legacy plain-string key, then a
 * country-based default. Saving deletes the legacy key, writes the JSON, and records the entry's
 * type, which countDownValue later reads back. The switches fall back to SpecialFunction defaults
 * whenever they have never been written.
 */
package com.oplus.sos.model

import com.google.gson.JsonIOException
import com.oplus.sos.feature.SpecialFunction
import com.oplus.sos.utils.EncryptDataPrefs
import com.oplus.sos.utils.LogUtil
import app.autocall.toJson3
import app.location.CountryDetector
import app.autocall2.AutoCallPrefs as IAutoCallPrefs

class AutoCallPrefs(
    private val sharedPreferencesName: String = "",
) : EncryptDataPrefs(), IAutoCallPrefs {

    /**
     * Hands this same object to the interface, so callers of IAutoCallPrefs reach the underlying
     * store through it.
     */
    override val encryptedPrefs: EncryptDataPrefs = this

    override fun getSharedPreferencesName(): String = sharedPreferencesName
    override fun getLogTag(): String = TAG
    override fun getEncryptorDecryptor(): String = ENCRYPTOR_DECRYPTOR
    /**
     * The legacy plain number key and the switch keys are not in this set, and
     * isAllValueNeedEncrypt returns false.
     */
    override fun getKeysNeedEncryptSet(): Set<String> = setOf(PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE)
    override fun isAllValueNeedEncrypt(): Boolean = false

    /**
     * Returns the first non-empty source in order, and a null from getString counts as empty. A
     * non-empty JSON entry that createFrom cannot parse gives null without trying the later
     * sources. The legacy number and the country default both come back with type 0. Example: with
     * nothing stored, a detected ISO of "IN" and a SpecialFunction default present, the result is
     * that number with type 0; any other country gives null.
     */
    override val defaultEmergencyNum: DefaultEmergencyNum? get() {
        val numWithType = getString(PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE, "") ?: ""
        if (numWithType.isNotEmpty()) {
            LogUtil.logDebugTagged(TAG, "getDefaultEmergencyNumber: loaded from new prefs")
            return DefaultEmergencyNum.createFrom(numWithType)
        }

        val num = getString(PREF_KEY_DEFAULT_EMERGENCY_NUMBER, "") ?: ""
        if (num.isNotEmpty()) {
            LogUtil.logDebugTagged(TAG, "getDefaultEmergencyNumber: loaded from old prefs")
            return DefaultEmergencyNum(num, 0)
        }

        val countryIso = CountryDetector.getInstance(context).detectCountryIso()
        // SpecialFunction's default number is used only when the detected ISO is "IN".
        val defaultEmergencyNumberFromIso = if (countryIso == "IN") {
            SpecialFunction.defaultEmergencyNumber?.emergencyNumber ?: ""
        } else {
            ""
        }
        if (defaultEmergencyNumberFromIso.isNotEmpty()) {
            LogUtil.logDebugTagged(TAG, "getDefaultEmergencyNumber: loaded from default by iso")
            return DefaultEmergencyNum(defaultEmergencyNumberFromIso, 0)
        }

        LogUtil.logDebugTagged(TAG, "getDefaultEmergencyNumber: no data saved")
        return null
    }

    /**
     * Removes the legacy key whenever it is present, so after any save the getter reads only the
     * JSON key or falls to the country default. Passing null also deletes the JSON key, so the
     * next read falls through to the country fallback.
     */
    override fun saveDefaultEmergencyNum(defaultEmergencyNum: DefaultEmergencyNum?) {
        LogUtil.logDebugTagged(TAG, "setDefaultEmergencyNumber: type=${defaultEmergencyNum?.type}")
        if (contains(PREF_KEY_DEFAULT_EMERGENCY_NUMBER)) {
            LogUtil.logDebugTagged(TAG, "setDefaultEmergencyNumber: remove old value")
            remove(PREF_KEY_DEFAULT_EMERGENCY_NUMBER)
        }
        if (defaultEmergencyNum != null) {
            try {
                putString(PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE,
                    defaultEmergencyNum.toJson3())
                // This runs after putString, so if toJson3 throws JsonIOException the type is not
                // stored.
                saveCountDownValue(defaultEmergencyNum.type)
            } catch (e: JsonIOException) {
                LogUtil.logErrorTagged(TAG, ": ")
            }
        } else {
            remove(PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE)
        }
    }

    /**
     * Reads back as 5 seconds until set. The setter stores any value it is given, with no range
     * check.
     */
    override val countDownBeforeDial: Int get() =
        getInt(PREF_KEY_COUNT_DOWN_BEFORE_DIAL, DEFAULT_VALUE_COUNT_DOWN_BEFORE_DIAL)

    override fun setCountDownBeforeDial(seconds: Int) {
        putInt(PREF_KEY_COUNT_DOWN_BEFORE_DIAL, seconds)
    }

    /**
     * The default is fetched from SpecialFunction on each read, so an unset switch follows
     * whatever it returns at that moment.
     */
    override val isWarningToneEnabled: Boolean get() = getBoolean(
        PREF_KEY_SOS_PLAY_WARNING_TONE,
        SpecialFunction.getPlayToneSwitchDefaultValue()
    )

    override fun setWarningToneEnabled(enable: Boolean) {
        putBoolean(PREF_KEY_SOS_PLAY_WARNING_TONE, enable)
    }

    override val isAutoCallEnabled: Boolean get() =
        getBoolean(PREF_KEY_SOS_AUTO_CALL, SpecialFunction.getAutoCallSwitchDefaultValue())

    override fun setAutoCallEnabled(enable: Boolean) {
        putBoolean(PREF_KEY_SOS_AUTO_CALL, enable)
    }

    /**
     * -1 marks "never set", so a stored -1 also reads back as null.
     */
    override val countDownValue: Int? get() {
        val value = getInt(PREF_KEY_AUTO_CALL_NUMBER_TYPE, -1)
        return if (value != -1) value else null
    }

    /**
     * A null argument leaves the stored value in place rather than clearing it.
     */
    override fun saveCountDownValue(value: Int?) {
        if (value != null) {
            putInt(PREF_KEY_AUTO_CALL_NUMBER_TYPE, value)
        }
    }

    companion object {
        private const val TAG = "AutoCallPrefs"
        private const val ENCRYPTOR_DECRYPTOR = "my_contact_encryptor_decryptor"
        private const val PREF_KEY_DEFAULT_EMERGENCY_NUMBER = "default_emergency_number"
        private const val PREF_KEY_DEFAULT_EMERGENCY_NUMBER_WITH_TYPE = "default_emergency_number_with_type"
        private const val PREF_KEY_SOS_AUTO_CALL = "pref_key_sos_auto_call"
        private const val PREF_KEY_SOS_PLAY_WARNING_TONE = "pref_key_sos_play_warning_tone"
        private const val PREF_KEY_AUTO_CALL_NUMBER_TYPE = "pref_key_auto_call_number_type"
        private const val PREF_KEY_COUNT_DOWN_BEFORE_DIAL = "pref_key_count_down_before_dial"
        private const val DEFAULT_VALUE_COUNT_DOWN_BEFORE_DIAL = 5
    }
}
