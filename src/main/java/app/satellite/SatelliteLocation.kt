/*
 * Location point with a timestamp; passes fixed extra arguments to LatLng.
 */
package app.satellite

import app.location.LatLng

class SatelliteLocation(latitude: Double, longitude: Double, private var timestamp: Long) :
    LatLng(latitude, longitude, "", Float.NaN, 1)
