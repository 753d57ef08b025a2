/*
 * Readiness report holding a ready flag, an active slot (default -1) and an optional location.
 */
package satellite2

import app.satellite.SatelliteLocation

data class ReadyInfo(
    val isReady: Boolean,
    val activeSlotId: Int = -1,
    val location: SatelliteLocation? = null
)
