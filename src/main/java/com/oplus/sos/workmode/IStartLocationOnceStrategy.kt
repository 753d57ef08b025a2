/*
 * Starts a location request that reports to a callback, and stops it.
 */
package com.oplus.sos.workmode

interface IStartLocationOnceStrategy {
    fun getCurrentLocation(callback: LocationCallback)
    fun stopLocation(callback: LocationCallback)
}
