package com.oplus.earthquake.data

/**
 * The record of one earthquake push from arrival to the warning: the step numbers in order (a
 * four-digit failure reason right after its step), the time each timed step took, and how the
 * flow ended (1 success, 2 failed). The id is the time the flow started, in ms; OperationStatistics
 * keeps flows by it and commits each one once.
 */
class OperationFlow(val opFlowID: Long) {
    var pushID: String? = null
    var opFlowStartTime: Long = opFlowID
    var opFlowEndTime: Long = opFlowID
    val opNumberList: MutableList<Int> = ArrayList()
    val timeMap: MutableMap<Int, Long> = LinkedHashMap()
    val endState: MutableList<Int> = ArrayList()
    var isCommited: Boolean = false

    /**
     * 1 when any end of the flow succeeded (a retried location may fail once, then succeed), else
     * the last end state, or 0 while the flow has not ended.
     */
    fun finalState(): Int =
        if (endState.contains(1)) 1 else endState.lastOrNull() ?: 0
}
