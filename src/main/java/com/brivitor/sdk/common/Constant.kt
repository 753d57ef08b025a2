/*
 * Groups the SDK's fixed values: intensity thresholds and grade lower bounds, key strings for
 * stored settings and payloads, a job id base, small counts, Long durations and two mutable
 * headset flags. As an object, each member exists once per process and is reached through
 * Constant.
 */
package com.brivitor.sdk.common

object Constant {
    const val DEFAULT_INTENSITY_THRESHOLD = 2F
    const val MAX_VOLUME_THRESHOLD = 3F
    const val PREF_KEY_INTENSITY_THRESHOLD = "intensity_threshold"

    const val INTENSITY_LIMIT = 0F

    /**
     * Grade lower bounds rise as 2, 3, 5 and 7, and the slight bound equals
     * DEFAULT_INTENSITY_THRESHOLD.
     */
    const val INTENSITY_SLIGHT_LOWER_LIMIT = 2F
    const val INTENSITY_STRONGER_LOWER_LIMIT = 3F
    const val INTENSITY_DAMAGE_LOWER_LIMIT = 5F
    const val INTENSITY_DESTRUCTIVE_LOWER_LIMIT = 7F

    const val INTENSITY_DECIMAL_PLACES = 1

    const val WARNING_INFO_TRANSFER_JOB_ID_BASE = 2020042216

    const val KEY_NTP_SYNC_FAILED_TIMES = "ntp_sync_failed_times"
    const val KEY_NTP_SYNC_TIME_OFFSET = "ntp_sync_time_offset"

    /**
     * Unlike the rest these are var, so a write from any caller changes the value every other
     * caller reads.
     */
    var sIsConnectWiredHeadset: Boolean = false
    var sIsConnectBluetoothHeadset: Boolean = false

    const val EQ_TAG ="EQWaring_"
    const val NOT_SET: Int= -1
    const val LONG_NUMBER_0: Long = 0
    const val NUMBER_0: Int = 0
    /**
     * Each step adds one to the one before, so NUMBER_1 through NUMBER_5 hold 1 to 5.
     */
    const val NUMBER_1: Int = NUMBER_0 + 1
    const val NUMBER_2: Int = NUMBER_1 + 1
    const val NUMBER_3: Int = NUMBER_2 + 1
    const val NUMBER_4: Int = NUMBER_3 + 1
    const val NUMBER_5: Int = NUMBER_4 + 1
    const val NUMBER_7: Int = 7
    /**
     * Computed as 3 * 3 + 1 = 10, and NUMBER_20 doubles it to 20.
     */
    const val NUMBER_10: Int = NUMBER_3 * 3 + 1
    const val NUMBER_20: Int = NUMBER_10 * 2
    const val NUMBER_300: Int = 300
    const val NUMBER_1000: Int = 1000
    const val VIBRATE_DURATION: Long = 500
    const val TIME_3000: Long = 3000

    const val VIBRATE_DURATION_ZERO: Long = 0L
    const val VIBRATE_DURATION_STOP: Long = 1500
    const val UPLOAD_RANGE_TIME:String="upload_range_time"
    const val WARNING_EXPIRE_TIME:String="warning_expire_time"
    const val KEY_HOST:String="host"
    const val KEY_LONGITUDE:String="longitude"
    const val KEY_LATITUDE:String="latitude"

    const val KEY_UPLOAD_JSON:String="uploadJson"
    const val FIVE_MINUTES=300

    const val PlaySoundTailTime=10L//播放音频尾音
}
