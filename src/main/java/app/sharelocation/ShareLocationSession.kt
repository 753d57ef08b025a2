/*
 * Holds one location-share request and chooses the operation that carries it out from its type.
 * createOption must run after type is set, and it hands this session to the chosen operation as
 * host.
 */
package app.sharelocation

import android.app.Activity
import app.location.SosContact
import app.sos.action.BaseOperation
import app.sos.action.LowBatteryOperation
import app.sos.action.SosOperation

class ShareLocationSession {
    private var optionHandler: BaseOperation? = null
    var activity: Activity? = null
    var contacts: List<SosContact>? = null
    var controller: ShareLocationController? = null
    var type: String = TYPE_SHARE_MMS

    fun createOption() {
        // An unknown type leaves optionHandler unchanged, which is null on a first call, so no
        // host is set.
        when (type) {
            TYPE_SHARE_MMS -> {
                optionHandler = SosOperation(7)
            }
            TYPE_SHARE_MMS_LOW_BATTERY,
            TYPE_SHARE_MMS_LOW_BATTERY_NOT_UI -> {
                optionHandler = LowBatteryOperation(3).also {
                    // enabled is true only for the low-battery type without UI.
                    it.enabled = TYPE_SHARE_MMS_LOW_BATTERY_NOT_UI == type
                }
            }
        }
        optionHandler?.host = this
    }

    fun getOptionHandler(): BaseOperation? = optionHandler

    companion object {
        const val TYPE_SHARE_MMS = "type_SHARE_MMS"
        const val TYPE_SHARE_MMS_LOW_BATTERY = "type_SHARE_MMS_low_battery"
        const val TYPE_SHARE_MMS_LOW_BATTERY_NOT_UI = "type_SHARE_MMS_low_battery_not_ui"
    }
}
