/*
 * Holds a switch's nullable default value and phone-clone flag, false and true unless given. A
 * null value makes SpecialFunction fall back to region defaults.
 */
package com.oplus.sos.feature

open class BaseSwitchBean(
    private var defaultValue: Boolean? = false,
    private var isSupportPhoneClone: Boolean? = true,
) {
    fun getDefaultValue(): Boolean? {
        return defaultValue
    }

    fun setDefaultValue(defaultValue: Boolean?) {
        this.defaultValue = defaultValue
    }

    fun isSupportPhoneClone(): Boolean? {
        return isSupportPhoneClone
    }

    fun setSupportPhoneClone(supportPhoneClone: Boolean?) {
        isSupportPhoneClone = supportPhoneClone
    }
}
