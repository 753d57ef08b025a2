/*
 * Sends emergency call statistics and keeps a trail of numbered call steps from a call's start to
 * its end. markCallStart with a start type stamps the start time and clears the trail. Each
 * reported call event and each return from an emergency call appends a step. reportCallEnd then
 * sends the duration and the trail and resets all three shared fields.
 */
package sos.report

import app.autocall.AutoCallSettingRepository
import app.autocall.EmergencyNumberRepository
import com.oplus.sos.SOSHelperApp
import com.oplus.sos.utils.DisplayUtils
import sos.statistics.SosStatistics

object SosCallReporter {

    /**
     * Created on demand by recordCallStep and set back to null by reportCallEnd. It holds at most
     * 100 steps.
     */
    private var callHistory: MutableList<Int>? = null
    private var callStartTime: Long? = null
    private var startType: String? = null

    @JvmStatic
    fun reportCallNumber(name: String, triggerMethod: String?) {
        // A non-zero default emergency number type is reported as customize_number without looking
        // up the name. A null trigger method is reported as from_power_button.
        val callNumberType = AutoCallSettingRepository.getInstance()
            .getDefaultEmergencyNumType() != 0
        reportCallEvent(
            getNumberType(callNumberType, name),
            "auto",
            triggerMethod ?: "from_power_button"
        )
    }

    @JvmStatic
    private fun reportCallEvent(
        callNumberType: String,
        callMode: String,
        startType: String
    ) {
        val params = mapOf(
            "call_number_type" to callNumberType,
            "call_type" to callMode,
            "start_type" to startType
        )
        SosStatistics.trackCommon(
            SOSHelperApp.getInstance(),
            "02",
            "0004",
            params
        )
        // Each call event appends step 2 to the trail after the event is sent.
        recordCallStep(2)
    }

    @JvmStatic
    fun reportEmergencyCall(isGlobal: Boolean, isLongPress: Boolean, startType: String) {
        reportCallEvent(
            if (isGlobal) "global_hotline" else "local_embassy_numbers",
            if (isLongPress) "slide" else "click",
            startType
        )
    }

    @JvmStatic
    fun reportNamedCall(isCustomNumber: Boolean,
                        name: String,
                        isSlide: Boolean,
                        startType: String
    ){
        reportCallEvent(
            getNumberType(isCustomNumber,name),
            if (isSlide) "slide" else "click",
            startType
        )
    }

    @JvmStatic
    fun recordCallStep(step: Int) {
        if (callHistory == null) {
            callHistory = arrayListOf()
        }
        callHistory?.let {
            // At 100 entries the oldest step is dropped before the new one is added, so the trail
            // keeps the latest 100.
            if (it.size == 100) {
                it.removeAt(0)
            }
            it.add(step)
        }
    }

    @JvmStatic
    fun markCallStart(isReturningFromEmergencyCall: Boolean, startType: String?) {
        // Returning from an emergency call only appends a step: 6 when multiple displays are
        // enabled, 5 otherwise. The start time is left unchanged. Otherwise a null startType
        // changes nothing.
        if (isReturningFromEmergencyCall) {
            recordCallStep(
                if (DisplayUtils.isMultiDisplayEnabled()) {
                    6
                } else {
                    5
                }
            )
        } else {
            startType?.let {
                this.startType = startType
                callStartTime = System.currentTimeMillis()
                // clear has no effect while the trail is null; the next recorded step creates a
                // new one.
                callHistory?.clear()
            }
        }
    }

    @JvmStatic
    fun reportCallEnd(cancelled: Boolean) {
        if (cancelled) {
            return
        }
        recordCallStep(0)
        // Counts whole seconds by integer division, so a start at 10000 ms and an end at 73500 ms
        // give 63. With no recorded start the duration is 0. Steps 2, 5 and 0 are joined as
        // "2-5-0".
        val duration = callStartTime?.let {
            (System.currentTimeMillis() - it) / 1000
        } ?: 0L
        val events = callHistory?.joinToString(separator = "-") ?: ""
        var params = mapOf(
            "stay_time" to duration.toString(),
            "events" to events,
            "start_type" to (startType ?: "")
        )
        SosStatistics.trackCommon(
            SOSHelperApp.getInstance(), "02",
            "0017",
            params
        )
        // After this reset, an end without a new start reports duration 0, a trail of just "0" and
        // an empty start type.
        callStartTime = null
        callHistory = null
        startType = null
    }

    /**
     * 获取当前号码类型
     */
    private fun getNumberType(
        isCustomNumber: Boolean,
        emergencyNumberName: String
    ): String {
        // The repository index for the name is looked up only when the number is not custom.
        return if (isCustomNumber) {
            "customize_number"
        } else {
            val number =
                getEmergencyNumberType(EmergencyNumberRepository.getInstance().getNumberIndex(emergencyNumberName))
            number
        }
    }

    @JvmStatic
    fun getEmergencyNumberType(numberIndex: Int): String {
        return when (numberIndex) {
            1 -> "emergency_number_police"
            2 -> "emergency_number_ambulance"
            3 -> "emergency_number_fire"
            4 -> "emergency_number_gas_alarm"
            5 -> "emergency_number_marine_accident"
            6 -> "emergency_number_civil_defense"
            7 -> "emergency_number_national_guard"
            else -> "emergency_number_default"
        }
    }


    @JvmStatic
    fun reportCallStatus(isCurrentCalling: Boolean, notInCallingReportTimes: Int) {
        //当前电话状态
        //未处于通话状态下上报次数
       val params = mapOf("current_call_status" to isCurrentCalling.toString(),"not_in_calling_report_status_times" to "$notInCallingReportTimes")
       SosStatistics.trackCommon(
            SOSHelperApp.getInstance(),
            "04",
           "2118", params)
    }

}
