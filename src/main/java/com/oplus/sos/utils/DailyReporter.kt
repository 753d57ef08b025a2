package com.oplus.sos.utils

import app.autocall.AutoCallSettingRepository
import app.autocall.EmergencyNumberRepository
import app.autocall.SosSettings
import app.sync.CloudSyncManager2
import app.tracking.EmergencyTrackReporter
import com.oplus.sos.feature.SpecialFunction
import device.FeatureSupport
import firstaid.FirstAidRepository
import satellite.AppContextHolder
import satellite.SatelliteFeatureSupport
import sos.statistics.SosStatistics

/**
 * Daily reporter for SOS switch status.
 *
 * This reporter is responsible for tracking whether switches are turned on or off.
 * Reports are sent at most once per day when the user has agreed
 * to the agreement.
 *
 * Event id: "1031", page id: "01".
 */
object DailyReporter {

    /**
     * Switch states are encoded as "1" for on and "0" for off.
     */
    private fun toSwitchValue(isOn: Boolean): String = if (isOn) "1" else "0"

    @JvmStatic
    fun reportDailyIfDue() {
        // The due check runs first, so agreement is read only when a report is due. The time is
        // saved only when both hold, so a day without agreement doesn't use up the slot.
        if (isDailyReportDue() && SOSCommonUtil.isAgreed()) {
            reportSwitchStatus()
            // Saved after tracking. If building or sending the report throws, no time is recorded
            // and the next call tries again.
            saveDailyReportTime()
        }
    }

    /**
     * Checks if daily report is due.
     *
     * @return true if more than 24 hours have passed since last report, false otherwise
     */
    private fun isDailyReportDue(): Boolean {
        // A missing key yields 0, so the first call is always due.
        val lastReportTime = SosPrefs.getLong(SP_LAST_DAILY_REPORT_TIME, 0L)
        val currentTime = System.currentTimeMillis()
        // If the clock is set backwards this goes negative, and nothing is reported until the
        // clock passes the last report time plus one day.
        val elapsedTime = currentTime - lastReportTime
        // Strictly greater: exactly 86,400,000 ms after the last report is not yet due.
        return elapsedTime > ONE_DAY_MILLIS
    }

    /**
     * Saves the current time as the last daily report time.
     */
    private fun saveDailyReportTime() {
        SosPrefs.putLong(SP_LAST_DAILY_REPORT_TIME, System.currentTimeMillis())
    }

    /**
     * Reports the status of all SOS switches to statistics.
     */
    private fun reportSwitchStatus() {
        // Insertion order is kept, so keys appear in the order of the calls below.
        val param = LinkedHashMap<String, String>()

        // The key is left out entirely when the power button switch isn't supported.
        if (SpecialFunction.isSwitchSupportPhoneClone("use_power_btn")) {
            val usePowerBtn = SosSettingsUtils.isUsePowerBtnSwitchOn()
            param["use_power_btn_switch"] = toSwitchValue(usePowerBtn)
        }
        addAutoCallSwitches(param)
        addMessageSwitches(param)
        addPoliceSwitch(param)
        addEmergencyContactSwitches(param)
        addCardSwitches(param)
        addEarthquakeSwitches(param)
        addCloudSyncSwitch(param)
        SosStatistics.trackCommon(AppContextHolder.getApplicationContext(), "01", "1031", param)
    }

    /**
     * Adds cloud sync status to the report.
     */
    private fun addCloudSyncSwitch(param: MutableMap<String, String>) {
        if (CloudSyncManager2.instance.isAvailable()) {
            val autoSync = CloudSyncManager2.instance.isAutoSyncEnabled()
            param["emergency_sos_auto_sync_switch"] = toSwitchValue(autoSync)
        }
    }

    /**
     * Adds emergency number and contact switches to the report.
     */
    private fun addEmergencyContactSwitches(param: MutableMap<String, String>) {
        val repository = EmergencyNumberRepository.getInstance()
        val allowViewing = repository.getSettingLiveData().value == true
        param["allow_viewing_emergency_contacts_when_unlocked"] = toSwitchValue(allowViewing)
        val contactSize = repository.getMyContactList().size
        param[INTENT_EXTRA_CONTACT_SIZE] = contactSize.toString()
    }

    /**
     * Adds card-related switches to the report.
     *
     * - Allow viewing card when device is unlocked
     * - Create card (has name configured)
     */
    private fun addCardSwitches(param: MutableMap<String, String>) {
        FirstAidRepository.getInstance().apply {
            val allowViewingCard = this.hasAidInfo()
            param["allow_viewing_when_unlocked"] = toSwitchValue(allowViewingCard)
            val createCard = this.hasName()
            param["creat_card"] = if(createCard) "1" else "0"
        }
    }

    /**
     * Adds earthquake warning related switches to the report.
     */
    private fun addEarthquakeSwitches(param: MutableMap<String, String>) {
        val feature = FeatureSupport.instance
        // Unsupported devices omit all four earthquake keys rather than sending zeros.
        if (!feature.isSupport()) return

        val quake_warning  = feature.isActive()
        param["earthquake_warning_switch"] = toSwitchValue(quake_warning)

        val warning_flashlight  = feature.isReady()
        param["warning_flashlight_switch"] = toSwitchValue(warning_flashlight)

        val earthquake_weak_switch  = feature.isVisible()
        param["earthquake_weak_switch"] = toSwitchValue(earthquake_weak_switch)

        val warning_range   = feature.getScale()
        param["intensity_threshold"] = warning_range.toString()

    }

    /**
     * Adds police/call authorities switch to the report.
     */
    private fun addPoliceSwitch(param: MutableMap<String, String>) {
        val sosSettings = SosSettings.getInstance()
        // The key is omitted when settings aren't ready.
        if (!sosSettings.isReady()) return

        val sendLocationSwitch = sosSettings.isSosEnabled()
        param["send_location_police_switch"] = toSwitchValue(sendLocationSwitch)
    }

    /**
     * Adds automatic call related switches to the report.
     *
     * - Auto-call switch
     * - Play warning tone switch
     * - Countdown time
     * - Number type
     */
    private fun addAutoCallSwitches(param: MutableMap<String, String>) {
        // All four auto-call keys are omitted when auto-call isn't supported.
        if (!SpecialFunction.isSwitchSupportPhoneClone("auto_call"))
            return

        val prefs = AutoCallSettingRepository.getInstance()

        // Automatic call status
        val autoCallSwitch = prefs.getAutoCallSync()
        param["auto_call_switch"] = toSwitchValue(autoCallSwitch)

        // Play warning tone
        val playWarningToneSwitch = prefs.isPlayWarningToneEnabled()
        param["play_warning_tone_switch"] = toSwitchValue(playWarningToneSwitch)

        // Countdown time
        val countdownTime = prefs.getCountDownSeconds()
        param["countdown_time"] = countdownTime.toString()

        // Number for automatic call: type 0 uses the number's own type name,
        // 1 is an emergency contact, 2 a custom number
        val number = prefs.getDefaultEmergencyNumSync()
        // A null number or an unknown type reports an empty string, so number_type is always
        // present once auto-call is supported.
        val numberType = number?.let {
            when (it.type) {
                0 -> EmergencyTrackReporter.getNumberTypeName(EmergencyNumberRepository.getInstance()
                    .getPriorityOfNumber(it.number))
                1 -> "emergency_contact"
                2 -> "custom_number"
                else -> ""
            }
        } ?: ""
        param["number_type"] = numberType
    }

    /**
     * Adds message related switches to the report.
     *
     * - Send message switch (combined from normal and long-time-unused modes)
     * - Send message mode (trigger)
     */
    private fun addMessageSwitches(param: MutableMap<String, String>) {
        val sendMessageOn = SosSettingsUtils.isSendMessageSwitchOn()
        // Counts as off when the feature is unsupported, without reading its switch.
        val longTimeUnusedOn = SatelliteFeatureSupport.isLongTimeUnusedSupported().let {
            if (it) SosSettingsUtils.isLongTimeUnusedSwitchOn() else false
        }
        val combinedOn = sendMessageOn || longTimeUnusedOn
        param["send_message_switch"] = toSwitchValue(combinedOn)
        // Lists each active mode, comma-separated. Both on gives "0,2" ("1,2" on older OS
        // versions); neither on gives an empty string.
        val triggers = buildList {
            if (sendMessageOn) {
                add(if (OsVersionUtils.isOplusOsVersionAbove24()) "0" else "1")
            }
            if (longTimeUnusedOn) {
                add("2")
            }
        }
        val triggerValue = triggers.joinToString(",")
        param["trigger"] = triggerValue
    }

    /** SharedPreferences key for daily report last time */
    private const val SP_LAST_DAILY_REPORT_TIME = "last_daily_report_time"

    /** Report key for the number of emergency contacts */
    private const val INTENT_EXTRA_CONTACT_SIZE = "contact_size"

    /** One day in milliseconds */
    private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
}
