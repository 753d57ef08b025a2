/*
 * Pairs a fixed start time with an end time that can be changed later.
 */
package app.event

data class EventTimer(
        val startTime: Long,
        var endTime: Long)
