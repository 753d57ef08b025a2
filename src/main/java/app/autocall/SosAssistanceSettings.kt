/*
 * Singleton holding the alarm-assistance and send-message-merge toggles as LiveData. Setting a
 * toggle records agreement or withdrawal with LicensePolicy, resets related SosSettings values
 * when turned off, then posts the new value. Both toggles share one preference listener,
 * registered by their enable callbacks; a change to either watched key reposts the matching toggle
 * from LicensePolicy, and the listener is unregistered only once neither toggle has active
 * observers.
 */
package app.autocall

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LicensePolicy
import com.oplus.sos.utils.SosPrefs
import coroutine.ServiceCoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import viewmodel.CallbackLiveData
import kotlin.coroutines.CoroutineContext

/**
 * Private, so instances come only from getInstance; the defaults bind the shared SosPrefs,
 * LicensePolicy and EmergencyCallSettings objects and run coroutines on Dispatchers.IO.
 */
class SosAssistanceSettings private constructor(
    private val prefs: SosPrefs = SosPrefs,
    private val sosService: LicensePolicy = LicensePolicy,
    private val settings: EmergencyCallSettings = EmergencyCallSettings.getInstance(),
    private val config: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {
    private val alarmEvents = ServiceCoroutineScope(config)
    private val messageMergeToggle by lazy {
        // The first lambda posts the current statement state and registers the listener; the
        // second may unregister it.
        CallbackLiveData<Boolean>(
            { enableSendMessageMerge(this) },
            { disableSendMessageMerge(this) }
        )
    }
    private val alarmToggle by lazy {
        CallbackLiveData<Boolean>(
            { enableAlarmAssistance(this) },
            { disableAlarmAssistance(this) }
        )
    }
    private val messageMergeState by lazy { messageMergeToggle }
    private val alarmState by lazy { alarmToggle }
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        onPreferenceChanged(this, key)
    }

    override val coroutineContext: CoroutineContext get() = alarmEvents.coroutineContext

    fun setAlarmAssistance(enabled: Boolean, version: Int? = null) {
        // Turning off clears the stored flags before withdrawing; turning on agrees with the given
        // version, or the default when version is null.
        if (!enabled) { resetAlarmAssistance(); sosService.withdrawAlarmAssistanceStatement() }
        else { sosService.agreeAlarmAssistanceStatement(version ?: sosService.alarmAssistanceDefaultVersion) }
        // postValue delivers the value on the main thread later, so readers may briefly see the
        // old value.
        alarmToggle.postValue(enabled)
    }

    fun setSendMessageMerge(enabled: Boolean, version: Int? = null) {
        if (!enabled) { resetSendMessageMerge(); sosService.withdrawLocationShareStatement() }
        else { sosService.agreeLocationShareStatement(version ?: sosService.locationShareDefaultVersion) }
        messageMergeToggle.postValue(enabled)
    }

    fun getAlarmAssistanceLiveData(): LiveData<Boolean> = alarmState
    fun getSendMessageMergeLiveData(): LiveData<Boolean> = messageMergeState

    private fun resetAlarmAssistance() {
        prefs.putBoolean("pref_key_alarm_assistance", false)
        SosSettings.getInstance().setSosEnabled(false)
    }

    /**
     * Order matters for the merged preference: after setContactMerge(false) it still follows the
     * long-time-unused switch, and setAlarmFlag(false) then leaves it false.
     */
    private fun resetSendMessageMerge() {
        SosSettings.getInstance().setContactMerge(false)
        SosSettings.getInstance().setAlarmFlag(false)
    }

    companion object {
        @Volatile
        private var INSTANCE: SosAssistanceSettings? = null

        /**
         * Double-checked locking: the volatile read skips the lock once set, and the second check
         * stops two threads from both creating an instance.
         */
        fun getInstance(): SosAssistanceSettings = INSTANCE ?: synchronized(this) {
            INSTANCE ?: SosAssistanceSettings().also { INSTANCE = it }
        }

        private fun onPreferenceChanged(instance: SosAssistanceSettings, key: String?) {
            // Keys other than these two, including null, are ignored.
            when (key) {
                "sos_alarm_assistance_license" -> instance.alarmToggle.postValue(instance.sosService.hasAlarmAssistanceLicense())
                "statement_key_sos_send_message_merge" -> instance.messageMergeToggle.postValue(instance.sosService.hasSosSendMessageMergeStatement())
            }
        }

        // Refreshes the value and starts listening while the live data is observed.
        private fun enableAlarmAssistance(instance: SosAssistanceSettings) {
            instance.alarmToggle.postValue(instance.sosService.hasAlarmAssistanceLicense())
            instance.sosService.registerListener(instance.prefListener)
        }

        private fun disableAlarmAssistance(instance: SosAssistanceSettings) {
            // Both toggles share prefListener, so it stays registered while the merge toggle still
            // has observers.
            if (!instance.messageMergeToggle.hasActiveObservers()) instance.sosService.unRegisterListener(instance.prefListener)
        }

        private fun enableSendMessageMerge(instance: SosAssistanceSettings) {
            instance.messageMergeToggle.postValue(instance.sosService.hasSosSendMessageMergeStatement())
            instance.sosService.registerListener(instance.prefListener)
        }

        private fun disableSendMessageMerge(instance: SosAssistanceSettings) {
            if (!instance.alarmToggle.hasActiveObservers()) instance.sosService.unRegisterListener(instance.prefListener)
        }
    }
}
