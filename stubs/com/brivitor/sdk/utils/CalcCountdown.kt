package com.brivitor.sdk.utils

import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stand-in for the earthquake SDK's calculator: the distance from the epicenter, the intensity
 * expected there and the seconds left until the S wave arrives.
 */
object CalcCountdown {
    private const val EARTH_RADIUS_KM = 6371.0

    /** Speed of the S wave in the crust, km/s. */
    private const val S_WAVE_SPEED_KM_S = 3.5

    private const val MAX_INTENSITY = 12f

    /**
     * Great-circle distance in km between (lat1, lon1) and (lat2, lon2), in degrees (haversine).
     */
    @JvmStatic
    fun distance(lat1: Float, lon1: Float, lat2: Float, lon2: Float): Float {
        val phi1 = Math.toRadians(lat1.toDouble())
        val phi2 = Math.toRadians(lat2.toDouble())
        val dPhi = phi2 - phi1
        val dLambda = Math.toRadians((lon2 - lon1).toDouble())
        val a = sin(dPhi / 2) * sin(dPhi / 2) + cos(phi1) * cos(phi2) * sin(dLambda / 2) * sin(dLambda / 2)
        return (2 * EARTH_RADIUS_KM * asin(sqrt(a.coerceIn(0.0, 1.0)))).toFloat()
    }

    /**
     * Intensity (on the 12-degree scale) expected at distanceKm from the epicenter of an
     * earthquake of the given magnitude, by the attenuation law I = 5.643 + 1.538 M
     * - 2.109 ln(R + 25), kept within 0..12.
     */
    @JvmStatic
    fun getIntensity(magnitude: Float, distanceKm: Float): Float {
        val intensity = 5.643 + 1.538 * magnitude - 2.109 * ln(distanceKm.coerceAtLeast(0f) + 25.0)
        return intensity.toFloat().coerceIn(0f, MAX_INTENSITY)
    }

    /**
     * Whole seconds from nowMillis until the S wave of an earthquake that started at startAtMillis
     * at depthKm below a point distanceKm away reaches the phone; 0 or less once it has.
     */
    @JvmStatic
    fun countdown(distanceKm: Float, depthKm: Float, startAtMillis: Long, nowMillis: Long): Int {
        val hypocentral = sqrt(distanceKm.toDouble() * distanceKm + depthKm.toDouble() * depthKm)
        val arrivalMillis = startAtMillis + hypocentral / S_WAVE_SPEED_KM_S * 1000.0
        return ceil((arrivalMillis - nowMillis) / 1000.0).toInt()
    }
}
