package app.satellite

import app.location.SosReportConfig

/**
 * Call init() first. Until then SatellitePrefBean.isShow() returns false.
 */
interface SatelliteModule : SosReportConfig {
    fun init()
}
