/*
 * Forwards each SatelliteFeatures flow call unchanged to a wrapped instance. SatelliteManager is
 * the default, and a different implementation can be passed in through the constructor.
 */
package satellite2

import kotlinx.coroutines.flow.Flow
import app.satellite.SatelliteFeatures

internal class SatelliteManagerDelegate(
    private val satelliteManager: SatelliteFeatures = SatelliteManager
) : SatelliteFeatures {

    override fun callSupported(): Flow<Boolean> {
        return satelliteManager.callSupported()
    }

    override fun messageSupported(): Flow<Boolean> {
        return satelliteManager.messageSupported()
    }

    override fun guideEnabled(): Flow<Boolean> {
        return satelliteManager.guideEnabled()
    }

}
