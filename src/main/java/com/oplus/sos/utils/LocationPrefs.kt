/*
 * Stores the first and last known location in the default preferences file, since the name is
 * empty. The four latitude and longitude keys are encrypted through EncryptDataPrefs, while the
 * save time is stored plain. Coordinates are narrowed from Double to Float on save and widened
 * back on read, so digits beyond about seven significant figures are lost.
 */
package com.oplus.sos.utils

import android.content.Context
import app.location.LocationDataBean
import satellite.AppContextHolder

/**
 * 位置信息存储类，用于保存和获取应用相关的位置数据
 * @param context 应用上下文，默认使用应用容器上下文
 */
class LocationPrefs(context: Context = AppContextHolder.appContext) : EncryptDataPrefs() {
    companion object {
        /**
         * 位置时间对应的键名，用于存储位置数据的保存时间
         */
        private const val LOCATION_TIME = "location_time"
    }

    override fun getSharedPreferencesName(): String {
        return ""
    }

    override fun getEncryptorDecryptor(): String {
        return "location_encryptor_decryptor"
    }

    override fun isAllValueNeedEncrypt(): Boolean {
        return false
    }

    override fun getKeysNeedEncryptSet(): Set<String> {
        return setOf("first_location_latitude", "first_location_longitude",
            "last_location_latitude", "last_location_longitude")
    }

    override fun getLogTag(): String {
        return "LocationPrefs"
    }

    /**
     * 获取首次位置信息
     * @return 包含首次位置的经纬度信息和定位时间的LocationDataBean对象
     */
    fun getFirstLocation(): LocationDataBean {
        // -1000 lies outside every valid latitude and longitude and marks a location that was
        // never saved.
        val latitude : Float = getFloat("first_location_latitude",-1000F)
        val longitude : Float = getFloat("first_location_longitude",-1000F)
        return LocationDataBean(latitude.toDouble(),longitude.toDouble(), getLong(LOCATION_TIME,0))
    }

    /**
     * 获取最后一次位置信息
     * @return 包含最后一次位置的经纬度信息的LocationDataBean对象
     */
    fun getLastLocation(): LocationDataBean {
        val latitude : Float = getFloat("last_location_latitude",-1000F)
        val longitude : Float = getFloat("last_location_longitude",-1000F)
        // No time is stored for the last location, so it always carries 0.
        return LocationDataBean(latitude.toDouble(),longitude.toDouble(), 0L)
    }

    /**
     * 保存首次位置信息
     * @param latitude 纬度
     * @param longitude 经度
     */
    fun saveFirstLocation(latitude: Double, longitude: Double) {
        putFloat("first_location_latitude",latitude.toFloat())
        putFloat("first_location_longitude",longitude.toFloat())
        // Only saving the first location updates LOCATION_TIME, which getFirstLocation returns.
        putLong(LOCATION_TIME,System.currentTimeMillis())
    }

    /**
     * 保存最后一次位置信息
     * @param latitude 纬度
     * @param longitude 经度
     */
    fun saveLastLocation(latitude: Double, longitude: Double) {
        putFloat("last_location_latitude",latitude.toFloat())
        putFloat("last_location_longitude",longitude.toFloat())
    }

}
