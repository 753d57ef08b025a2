/*
 * Receives a single location result, which may be null.
 */
package com.oplus.sos.workmode

import app.location.LatLng

interface LocationCallback {
    fun onLocation(location: LatLng?)
}
