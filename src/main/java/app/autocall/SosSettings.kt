/*
 * Singleton that writes SOS-related switches to their stores and mirrors them in MutableLiveData
 * for observers. Each setter persists first and then updates its live value; setAlarmFlag and
 * setContactMerge also recompute the combined send-message-merge setting. Support and readiness
 * checks are computed once on first use and cached for the instance's lifetime.
 */
package app.autocall

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.oplus.sos.utils.EmergencyCallSettings
import com.oplus.sos.utils.LowBatteryUtils
import com.oplus.sos.utils.SOSCommonUtil
import com.oplus.sos.utils.SosSettingsUtils
import satellite.AppContextHolder
import satellite.SatelliteFeatureSupport
import viewmodel.setIfChanged

class SosSettings private constructor(
    private val settings: EmergencyCallSettings = EmergencyCallSettings.getInstance()
) {
    /**
     * Each flag is created on first access from the stored value at that moment; the setters keep
     * it in step afterwards.
     */
    private val sosEnabledFlag by lazy { MutableLiveData(settings.isAlarmAssistanceOn()) }
    private val messageFlag by lazy { MutableLiveData(SosSettingsUtils.isNoUseLongTimeAutoSendOn()) }
    private val alarmFlag by lazy { MutableLiveData(SosSettingsUtils.isLongTimeUnusedSwitchOn()) }
    private val sendFlag by lazy { MutableLiveData(isMessageAvailable()) }
    private val contactMergeFlag by lazy { MutableLiveData(SosSettingsUtils.isSendMessageSwitchOn()) }
    /**
     * Evaluated once and cached, so later changes to the underlying state are not reflected.
     */
    private val ready by lazy {
        SOSCommonUtil.isSosEnabled()
    }
    private val featureEnabled by lazy {
        SatelliteFeatureSupport.isLongTimeUnusedSupported()
    }
    private val supportedFlag by lazy {
        LowBatteryUtils.isLowBatteryAvailable(AppContextHolder.getAppContext())
    }
    private val sosEnabledLive by lazy { sosEnabledFlag }
    private val messageLive by lazy { messageFlag }
    private val alarmLive by lazy { alarmFlag }
    private val sendLive by lazy { sendFlag }
    private val contactMergeLive by lazy { contactMergeFlag }

    /**
     * Reads the stored setting on each call instead of the cached sosEnabledFlag.
     */
    fun isSosEnabled(): Boolean = settings.isAlarmAssistanceOn()

    fun isMessageAvailable(): Boolean = SosSettingsUtils.isCallEmergencyNumberAutoSendOn()

    fun isSupported(): Boolean = supportedFlag

    fun isFeatureEnabled(): Boolean = featureEnabled

    fun isReady(): Boolean = ready

    fun setSosEnabled(enabled: Boolean) {
        settings.setAlarmAssistanceEnabledValue(enabled)
        sosEnabledFlag.setIfChanged(enabled)
    }

    fun setMessageFlag(enabled: Boolean) {
        SosSettingsUtils.setNoUseLongTimeAutoSendOn(enabled)
        messageFlag.setIfChanged(enabled)
    }

    fun setAlarmFlag(enabled: Boolean) {
        SosSettingsUtils.setLongTimeUnusedSwitch(enabled)
        alarmFlag.setIfChanged(enabled)
        // Recomputed after the switch is written, because the merged value reads the stored
        // switches.
        syncMessageMergePref()
    }

    fun setSendFlag(enabled: Boolean) {
        SosSettingsUtils.setCallEmergencyNumberAutoSendOn(enabled)
        sendFlag.setIfChanged(enabled)
    }

    fun setContactMerge(enabled: Boolean) {
        SosSettingsUtils.setSendMessageSwitch(enabled)
        contactMergeFlag.setIfChanged(enabled)
        syncMessageMergePref()
    }

    // The merged preference is on when either the send-message switch or the long-time-unused switch applies.
    private fun syncMessageMergePref() {
        val current = SosSettingsUtils.isSendMessageSwitchOn()
        // The long-time-unused switch counts only where the feature is supported: with the send
        // switch off, that switch on and no feature support, the merged setting becomes false.
        val value = isFeatureEnabled() && SosSettingsUtils.isLongTimeUnusedSwitchOn()
        EmergencyCallSettings.getInstance().setSetting(
            "pref_key_sos_send_message_merge",
            current || value
        )
    }

    fun getSosEnabledLiveData(): LiveData<Boolean> = sosEnabledLive

    fun getMessageFlagLiveData(): LiveData<Boolean> = messageLive

    fun getAlarmFlagLiveData(): LiveData<Boolean> = alarmLive

    fun getSendFlagLiveData(): LiveData<Boolean> = sendLive

    fun getContactMergeLiveData(): LiveData<Boolean> = contactMergeLive

    companion object {
        @Volatile
        private var INSTANCE: SosSettings? = null

        /**
         * Same double-checked locking as the other singleton, giving one shared instance created
         * on first call.
         */
        fun getInstance(): SosSettings = INSTANCE ?: synchronized(this) {
            INSTANCE ?: SosSettings().also { INSTANCE = it }
        }
    }
}
