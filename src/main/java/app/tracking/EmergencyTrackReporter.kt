/*
 * Turns SOS setting choices and actions into statistics events. Each method hands a fixed category
 * id, an event name and a value to SosStatistics through trackEvent, trackToggle or
 * trackEventWithIds. Booleans become word pairs such as agree/disagree, ON/OFF or confirm/cancel,
 * or are passed raw to trackToggle. Integer codes are translated to names, and codes without a
 * name are dropped rather than reported.
 */
package app.tracking

import android.content.Context
import satellite.AppContextHolder
import sos.statistics.SosStatistics

/**
 * Unified trackEvent reporter for SOS emergency service related statistics.
 */
object EmergencyTrackReporter {

    /**
     * Maps an integer number-type code to its tracking name, e.g. 3 gives "type_fire"; any code
     * outside -2..7 gives an empty string.
     */
    @JvmStatic
    fun getNumberTypeName(context: Int) = when (context) {
        -2 -> "custom_number"
        -1 -> "emergency_contact"
        0 -> "type_default"
        1 -> "type_police"
        2 -> "type_ambulance"
        3 -> "type_fire"
        4 -> "type_gas_alarm"
        5 -> "type_sea_accident"
        6 -> "type_civil_defense"
        7 -> "type_natinal_guard"
        else ->""
    }

    @JvmStatic
    fun reportServiceAgreement(context: Context, isAgree: Boolean) {
        // Shares its category and event with reportServiceWithdraw; only the value separates
        // agree, disagree and withdraw.
        SosStatistics.trackEvent(
            context,
            "1024",
            "emergency_services_assistant",
            if (isAgree) "agree" else "disagree",
        )
    }

    @JvmStatic
    fun reportServiceWithdraw(context: Context) {
        SosStatistics.trackEvent(
            context,
            "1024",
            "emergency_services_assistant",
            "withdraw",
        )
    }

    @JvmStatic
    fun reportLockedContactsViewing(context: Context, isEnabled: Boolean) {
        // The Boolean becomes the literal "ON" or "OFF", unlike the toggle methods that pass it
        // raw to trackToggle.
        SosStatistics.trackEvent(
            context,
            "1030",
            "allow_viewing_emergency_contacts_when_unlocked",
            if (isEnabled) "ON" else "OFF",
        )
    }

    @JvmStatic
    fun reportLockScreenViewing(context: Context, isEnabled: Boolean) {
        // Category 1029 here differs from the 1030 used for the contacts-viewing switch.
        SosStatistics.trackToggle(
            context,
            "1029",
            "allow_viewing_when_unlocked",
            isEnabled,
        )
    }

    @JvmStatic
    fun reportCountdownTime(context: Context, remark: String) {
        // The remark is reported unchanged as the value.
        SosStatistics.trackEvent(
            context,
            "1027",
            "countdown_time",
            remark,
        )
    }

    /**
     * Report the type of the emergency number that was selected.
     *
     *  1027       number_type	选择的应急号码分类	号码分类名称
     */
    @JvmStatic
    fun reportNumberType(context: Int) {
        // A blank name means an unknown code, so nothing is tracked for it.
        val typeStr = getNumberTypeName(context)
        if (typeStr.isNotBlank()) {
            // The application context is used because this method takes no Context.
            SosStatistics.trackEvent(
                AppContextHolder.getAppContext(),
                "1027",
                "number_type",
                typeStr
            )
        }
    }

    /**
     * 1027 play_warning_tone_switch	告警音开关状态
     */
    @JvmStatic
    fun reportWarningToneSwitch(context: Context, isEnabled: Boolean) {
        SosStatistics.trackToggle(
            context,
            "1027",
            "play_warning_tone_switch",
            isEnabled,
        )
    }

    @JvmStatic
    fun reportRecipientSize(context: Context, remark: String) {
        // The ids "03" and "0008" are shared with reportMessageNumber; only the event name
        // differs.
        SosStatistics.trackEventWithIds(
            context,
            "03",
            "0008",
            "recipient_size",
            remark,
        )
    }

    @JvmStatic
    fun reportDoubleCheck(context: Context, value: Boolean){
        // Uses id "0010" under the same "03" group, recording confirm for true and cancel for
        // false.
        SosStatistics.trackEventWithIds(
            context,
            "03",
            "0010",
            "double_check",
            if (value) "confirm" else "cancel",
        )
    }

    @JvmStatic
    fun reportDownloadService(context: Context, actionType: Int) {
        // Only action types 3 and 4 are reported, as "1" and "2"; e.g. 5 maps to blank and is
        // skipped.
        val actionTypeString = when(actionType){
            3 -> "1"
            4 -> "2"
            else ->""
        }
        if (actionTypeString.isNotBlank()) {
            SosStatistics.trackEvent(
                context,
                "1026",
                "download_service",
                actionTypeString
            )
        }
    }

    @JvmStatic
    fun reportMessageNumber(context: Context, remark: String) {
        SosStatistics.trackEventWithIds(
            context,
            "03",
            "0008",
            "message_number",
            remark,
        )
    }

    @JvmStatic
    fun reportEmergencySharing(context: Context, enabled:Boolean){
        // Shares its category and event with reportEmergencySharingWithdraw, which sends
        // "withdraw" as the value.
        SosStatistics.trackEvent(
            context,
            "1024",
            "emergency_sharing",
            if (enabled) "agree" else "disagree",
        )
    }

    @JvmStatic
    fun reportEmergencySharingWithdraw(context: Context){
        SosStatistics.trackEvent(
            context,
            "1024",
            "emergency_sharing",
            "withdraw",
        )
    }

}
