/*
 * Formats a millisecond timestamp with the given pattern using Android's DateFormat, and logs the
 * result before returning it.
 */
package com.oplus.sos.utils

import android.text.format.DateFormat

object TimeFormatUtils {

    @JvmStatic
    fun formatTime(time: Long, format: String?): String {
        val result = DateFormat.format(format, time).toString()
        LogUtil.logDebugTagged("SOSFormatTimeUtils", "formatTime = $result")
        return result
    }

}
