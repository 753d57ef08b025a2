@file:JvmName("LocationServiceUtil")

package com.oplus.sos.utils

import android.content.Context
import android.location.LocationManager
import satellite.AppContextHolder

fun isLocationOn(): Boolean = isLocationServiceOn()

/**
 * True when either the GPS or the network provider is enabled. False if LocationManager is
 * unavailable.
 */
fun isLocationServiceOn(context: Context = AppContextHolder.get()): Boolean {
    val locationManager = context.getSystemService(
        Context.LOCATION_SERVICE
    ) as LocationManager?
    var isOn = false
    locationManager?.apply {
        val isGpsOn = isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isWifiOn = isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        LogUtil.logInfoTagged(
            "LocationServiceUtil",
            "isLocationServiceOn : gps = $isGpsOn; network = $isWifiOn"
        )
        if (isGpsOn || isWifiOn) {
            isOn = true
        }
    }
    return isOn
}

/**
 * Failures, such as lacking permission to write the secure setting, are logged and swallowed, so
 * callers never see an exception.
 */
fun openLocationService() {
    try {
        LogUtil.logInfoTagged("LocationServiceUtil", "openLocationService")
        SettingsHelper.getInstance().apply {
            putInt(
                "location_mode",
                // Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                3
            )
        }
    } catch (e: Exception) {
        LogUtil.logErrorTagged(
            "LocationServiceUtil", "openLocationService, failed to put mode: Settings.Secure.LOCATION_MODE_HIGH_ACCURACY " +
                    " to secure key: location_mode. The mode value maybe illegal!! error, " +
                    e
        )
    }
}
