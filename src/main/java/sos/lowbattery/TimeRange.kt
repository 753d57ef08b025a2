package sos.lowbattery

/**
 * The low-battery quiet hours: from fromHour:fromMinute to toHour:toMinute, in 24-hour time. The
 * end may lie before the start, in which case the range wraps past midnight.
 */
data class TimeRange(
    val fromHour: Int,
    val fromMinute: Int,
    val toHour: Int,
    val toMinute: Int
)
