/*
 * Auto-call switch settings, and toString prints both inherited nullable fields.
 */
package com.oplus.sos.feature

class AutoCallSwitchBean : BaseSwitchBean() {
    override fun toString(): String {
        return "defaultValue = ${getDefaultValue()}, isSupportPhoneClone = ${isSupportPhoneClone()}"
    }
}
