package satellite2

import app.flow.Observable
import app.satellite.SatelliteFeatures

/**
 * Defaults to the SatelliteManager singleton; each override forwards unchanged to whichever
 * SatelliteFeatures is passed in.
 */
class SatelliteManagerDelegate(
    private val satelliteManager: SatelliteFeatures = SatelliteManager
) : SatelliteFeatures {

    override fun callSupported(): Observable<Boolean> {
        return satelliteManager.callSupported()
    }

    override fun messageSupported(): Observable<Boolean> {
        return satelliteManager.messageSupported()
    }

    override fun guideEnabled(): Observable<Boolean> {
        return satelliteManager.guideEnabled()
    }

}
