package com.brivitor.sdk.utils

import android.content.Context
import com.brivitor.sdk.common.Constant
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Stand-in for the earthquake SDK's helpers: number formatting, the alarm volume for an intensity
 * and the user-action record.
 */
object Utils {

    /** value rounded half-up to scale decimals, as text: formateMeihuan(4.25f, 1) gives "4.3". */
    fun formateMeihuan(value: Float, scale: Int): String {
        if (value.isNaN() || value.isInfinite()) {
            return value.toString()
        }
        return BigDecimal(value.toString()).setScale(scale.coerceAtLeast(0), RoundingMode.HALF_UP).toPlainString()
    }

    /** value rounded half-up to scale decimals, then to a whole number. */
    fun formateMeihuanInt(value: Float, scale: Int): Int {
        if (value.isNaN() || value.isInfinite()) {
            return 0
        }
        return BigDecimal(formateMeihuan(value, scale)).setScale(0, RoundingMode.HALF_UP).toInt()
    }

    /**
     * The alarm-stream volume for a warning of this intensity heard through the speaker: the
     * maximum from MAX_VOLUME_THRESHOLD up, two thirds of it below. -1 when the stream cannot be
     * read.
     */
    @JvmStatic
    fun configVolumeWithoutHeadset(intensity: Float): Int {
        val maxVolume = AudioManagerUtil.getMaxVolume()
        if (maxVolume <= 0) {
            return -1
        }
        return if (intensity >= Constant.MAX_VOLUME_THRESHOLD) {
            maxVolume
        } else {
            (maxVolume * 2 / 3).coerceAtLeast(1)
        }
    }

    /**
     * Records what the user was told about an event (countdown s, intensity, update number,
     * distance km, delay s) in the SDK log.
     */
    fun addCommonUserAction(
        context: Context,
        countdown: Int?,
        intensity: Float?,
        trigger: Int?,
        distance: Float?,
        delay: Int?,
    ) {
        Logger.i(
            "userAction ${context.packageName}: countdown=$countdown, intensity=$intensity, " +
                "trigger=$trigger, distance=$distance, delay=$delay"
        )
    }
}
