/*
 * Emergency work mode 2, whose SMS prefix is the localized prefix string followed by the shared
 * SMS suffix.
 */
package com.oplus.sos.statellite.tt

import satellite2.EmergencyWorkMode
import satelliteres.SatelliteStrings
import smsformat.SmsSuffixHelper

class SatelliteTTModeConfig : EmergencyWorkMode() {
    override val mode: Int = 2

    override fun getPrefixOfSmsRes(): String {
        return context.getString(SatelliteStrings.smsPrefix) + SmsSuffixHelper.suffix
    }
}
