/*
 * Decides whether a latitude and longitude pair can be used, rejecting null, out-of-range and zero
 * values; the default of 200f lies outside both ranges, so it always fails.
 */
package com.brivitor.sdk.utils

import com.oplus.sos.utils.LogUtil

object LocationUtil {

    /**
     * 默认不合法的经纬度
     */
    const val DEFAULT_LATITUDE_LONGITUDE = 200f

    /**
     * 经纬度的范围
     */
    const val MIN_LONGITUDE = -180f
    const val MAX_LONGITUDE = 180f
    const val MIN_LATITUDE = -90f
    const val MAX_LATITUDE = 90f

    /**
     * 经纬度不合法
     * 1. 经纬度空
     * 2. 经纬度为0
     * 3. 经纬度不在区域内
     */
    @JvmStatic
    fun isLocationNotValid(latitude: Float?, longitude: Float?): Boolean {
        return if (latitude == null || longitude == null) {
            LogUtil.logDebugTagged(
                "EQWaring_LocationUtil",
                "isLocationNotValid latitude longitude is null."
            )
            true
        } else {
            // The range checks include both ends, so a latitude of 90f passes. A zero on either
            // axis fails on its own: (0f, 116.4f) is invalid, while (39.9f, 116.4f) is valid.
            val isInvalid = !(MIN_LATITUDE..MAX_LATITUDE).contains(latitude)
                    || !(MIN_LONGITUDE..MAX_LONGITUDE).contains(longitude) ||
                    latitude == 0f
                    || longitude == 0f
            LogUtil.logDebugTagged(
                "EQWaring_LocationUtil",
                "isLocationNotValid $isInvalid"
            )
            isInvalid
        }
    }
}
