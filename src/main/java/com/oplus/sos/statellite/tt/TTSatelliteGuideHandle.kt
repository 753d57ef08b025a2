/*
 * Guide provider that always asks to be shown and reports support from the TianTong feature check.
 */
package com.oplus.sos.statellite.tt

import satellite.SatelliteFeatureSupport
import app.satellite.GuideProvider

class TTSatelliteGuideHandle : GuideProvider {
    override fun shouldShow(): Boolean {
        return true
    }

    override fun isSupport(): Boolean {
        return SatelliteFeatureSupport.isSatelliteTtSupported()
    }
}
