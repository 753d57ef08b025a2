package com.oplus.earthquake.data

/**
 * One step of an earthquake push flow, numbered as in OperationStatistics (101 push received, 102
 * push processed, 2xx locating, 3xx warning shown). Start and end times are -1 until set; the
 * step's duration counts only when both are set.
 */
class Operation(val opNumber: Int) {
    var startTime: Long = -1L
    var endTime: Long = -1L
}
