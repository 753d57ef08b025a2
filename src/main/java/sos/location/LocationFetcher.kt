/*
 * Fetches one location through a LocationManagerHelper built lazily on the application context,
 * passing each result, null included, to the callback's onLocation. stopLocation releases that
 * helper. The helper is created by whichever method runs first, so stopping before any fetch still
 * builds it.
 */
package sos.location

import app.location.LatLng
import com.oplus.sos.data.LocationManagerHelper
import com.oplus.sos.workmode.LocationCallback
import com.oplus.sos.workmode.IStartLocationOnceStrategy
import satellite.AppContextHolder

class LocationFetcher : IStartLocationOnceStrategy {
    private val locationHelper by lazy {
        createLocationHelper()
    }

    private fun createLocationHelper(): LocationManagerHelper {
        return LocationManagerHelper(AppContextHolder.getApplication())
    }

    private fun deliverLocation(callback: LocationCallback, location: LatLng?) {
        callback.onLocation(location)
    }

    /**
     * 停止定位：释放底层 location helper 的资源。
     *
     * @param callback 定位回调
     */
    override fun stopLocation(callback: LocationCallback) {
        locationHelper.release()
    }

    /**
     * 主动获取一次当前位置并回调。
     *
     * @param callback 定位回调
     */
    override fun getCurrentLocation(callback: LocationCallback) {
        locationHelper.startLocationWithCallback({ location ->
            deliverLocation(callback, location)
        })
    }
}
