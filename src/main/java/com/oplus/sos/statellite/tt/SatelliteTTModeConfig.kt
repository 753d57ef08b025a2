package com.oplus.sos.statellite.tt

import satellite2.EmergencyWorkMode
import satelliteres.SatelliteStrings
import sms.SmsSuffixHelper

class SatelliteTTModeConfig : EmergencyWorkMode() {
    override fun getMode(): Int = 2

    /**
     * The localized prefix plus the helper suffix, rebuilt on every call.
     */
    override fun getPrefixOfSmsRes(): String {
        return context.getString(SatelliteStrings.smsPrefix) + SmsSuffixHelper.suffix()
    }
}
