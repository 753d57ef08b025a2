/*
 * Holds the power-button switch's on state, clickability and press count, all nullable; toString
 * also reports isSupportPhoneClone().
 */
package com.oplus.sos.feature

class UsePowerBtnSwitchBean(var isSwitchOn: Boolean?, var isClickable: Boolean?, var pressTimesToLaunchSOS: Int?) : BaseSwitchBean() {
    override fun toString(): String {
        return "isSwitchOn = $isSwitchOn, " +
                "isClickable = $isClickable, " +
                "pressTimesToLaunchSOS = $pressTimesToLaunchSOS, " +
                "isSupportPhoneClone = ${isSupportPhoneClone()}"
    }
}
