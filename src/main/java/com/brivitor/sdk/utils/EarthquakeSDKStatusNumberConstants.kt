/*
 * Numeric result codes for earthquake SDK checks, covering number parsing, location, time offsets
 * and intensity; DEFAULT_RESULT is a plain 3, while the others fall in the 3011 to 3018 range.
 */
package com.brivitor.sdk.utils

object EarthquakeSDKStatusNumberConstants {
    /**
     * 1. 数字转换异常
     */
    const val NUMBER_FORMAT_EXCEPTION = 3011
    /**
     * 2. 经度纬度无效
     */
    const val INVALID_LONGITUDE_LATITUDE = 3012
    /**
     * 3. NTP时间与真实的时间相差过大
     */
    const val NTP_TIME_MORE_THAN_SEVEN = 3013
    /**
     * 4. 心跳的时间与震区更新时间相同，或心跳的时间早于震区更新时间
     */
    const val SAME_EQ_AND_UPDATES = 3014
    /**
     * 5. 与新的记录的震区的时间相差过大
     */
    const val DELAY_MORE_THAN_FIVE_MINUTES = 3015
    /**
     * 6. 经度纬度没有获取到，或者经度纬度是默认的200经度纬度
     */
    const val LONGITUDE_LATITUDE_NULL = 3017
    /**
     * 7. 默认的结果码为3
     */
    const val DEFAULT_RESULT = 3
    /**
     * 8. 烈度为0
     */
    const val ZERO_INTENSITY = 3018
    /**
     * 8. 过小
     */
    const val WEAK_INTENSITY = 3016
    /**
     * 8. 过小开关关闭
     */
    const val WEAK_INTENSITY_SWITCH_OFF = 3018
}
