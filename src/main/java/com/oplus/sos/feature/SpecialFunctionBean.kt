/*
 * Holds the optional settings of special SOS functions, each null until set, and renders them as
 * one readable line.
 */
package com.oplus.sos.feature

data class SpecialFunctionBean(var usePowerBtnSwitch: UsePowerBtnSwitchBean? = null,
                               var autoCallSwitch: AutoCallSwitchBean? = null,
                               var playToneSwitch: PlayToneSwitchBean? = null,
                               var defaultEmergencyNumber: DefaultEmergencyNumberBean? = null,
                               var lowBatterySupport: Boolean? = null,
                               var maxContactsSize: Int? = null
) {
    /**
     * Replaces the generated data-class toString: the three switch beans are wrapped in
     * parentheses and the others are not, and a null field prints as "null".
     */
    override fun toString(): String {
        return "usePowerBtnSwitch = (${usePowerBtnSwitch?.toString()}), " +
                "autoCallSwitch = (${autoCallSwitch?.toString()}), " +
                "playToneSwitch = (${playToneSwitch?.toString()}), " +
                "defaultEmergencyNumber = ${defaultEmergencyNumber?.toString()}, " +
                "lowBatterySupport = ${lowBatterySupport?.toString()}, " +
                "maxContactsSize = ${maxContactsSize?.toString()}"
    }
}
