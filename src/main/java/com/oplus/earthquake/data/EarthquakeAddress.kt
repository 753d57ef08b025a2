package com.oplus.earthquake.data

import android.location.Location

/**
 * A usable fix: coordinates inside ±90/±180 and not the 0/0 of an empty Location. The 200/200
 * that EarthquakeSettingPref reads for a position never saved fails here.
 */
fun isGpsValid(location: Location?): Boolean {
    if (location == null) {
        return false
    }
    val latitude = location.latitude
    val longitude = location.longitude
    if (latitude < -90.0 || latitude > 90.0 || longitude < -180.0 || longitude > 180.0) {
        return false
    }
    return !(latitude == 0.0 && longitude == 0.0)
}

/** A usable fix that also carries the time it was taken. */
fun isValid(location: Location?): Boolean = isGpsValid(location) && location!!.time > 0L

/**
 * A usable fix not older than [expireSeconds] seconds (the locate-expire policy of the push). A
 * fix time in the future counts as fresh.
 */
fun isValid(location: Location?, expireSeconds: Int): Boolean {
    if (!isValid(location)) {
        return false
    }
    val ageSeconds = (System.currentTimeMillis() - location!!.time) / 1000L
    return ageSeconds < expireSeconds
}

/** True when the city or the county name is missing, so the geocoder has to be asked. */
fun isCountyCityNameEmpty(address: EarthquakeAddress): Boolean =
    address.city.isNullOrEmpty() || address.county.isNullOrEmpty()
