/*
 * Builds one statistics record per earthquake-warning flow. Callers append numbered operations to
 * an OperationFlow's opNumberList and insert four-digit failure codes right after the operation
 * they qualify. They also store durations in timeMap and finally mark the flow finished with end
 * state 1 (success) or 2 (failure). Each finish calls commitIfReady, which sends a single tracking
 * event through OplusTrack with the trail rendered by describeOperations, and isCommited blocks
 * any second send. Flows are shared between callers through opFlowMap, and startTime is stamped
 * here only when addOperation is called with needSetStartNow true.
 */
package earthquake.warning2

import android.content.Context
import android.location.LocationManager
import com.oplus.earthquake.data.Operation
import com.oplus.earthquake.data.OperationFlow
import com.oplus.sos.utils.LogUtil
import com.oplus.statistics.OplusTrack
import earthquake.warning.EarthquakeSettingPref
import push.SptDataMessage
import satellite.AppContextHolder
import kotlin.math.log10

// Four-digit numbers are failure reasons; each is inserted right after the operation it belongs to.
object OperationStatistics {
    private const val TAG = "EQWaring_User Statistics"
    /**
     * Holds flows shared across callers by key. getOrCreateFlow fills it with flows built from the
     * key, and startOperation102 registers an existing flow under its opFlowID so a later
     * getOrCreateFlow with that ID returns the same object.
     */
    private val opFlowMap = HashMap<Long, OperationFlow>()

    /**
     * Starts a flow with operation 101, whose startTime is not stamped. A null push, or a push
     * without content, records 1011 or 1012 after 101 and ends that flow as failed, which may
     * commit it at once. The caller then gets a new, empty flow with the same start time instead
     * of the ended one. Otherwise the push's globalId, when not null, becomes pushID.
     */
    @JvmStatic
    fun startPushFlow(push: SptDataMessage?): OperationFlow {
        val startTime = System.currentTimeMillis()
        val opFlow = OperationFlow(startTime)
        val operation = Operation(101)
        addOperation(opFlow, operation, false)
        when {
            push == null -> {
                failOperationAndEnd(opFlow, operation, 1011)
                return OperationFlow(startTime)
            }
            push.content == null -> {
                failOperationAndEnd(opFlow, operation, 1012)
                return OperationFlow(startTime)
            }
            else -> {
                val pushId = push.globalId
                pushId?.let {
                    opFlow.pushID = it
                }
            }
        }
        return opFlow
    }

    @JvmStatic
    fun startOperation301(opFlow: OperationFlow): Operation {
        val operation = Operation(301)
        addOperation(opFlow, operation)
        return operation
    }

    @JvmStatic
    fun startOperation103(opFlow: OperationFlow): Operation {
        val operation = Operation(103)
        addOperation(opFlow, operation)
        return operation
    }

    @JvmStatic
    fun endOperation1032(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 1032)
    }

    @JvmStatic
    fun endOperation1031(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 1031)
    }

    // Modes 0, 1 and 2 add the operations 302, 303 and 304.
    @JvmStatic
    fun getFlowAndStartOperation(key: Long, mode: Int): OperationFlow {
        val opFlow = getOrCreateFlow(key)
        // Any other mode still returns the flow but adds no operation.
        when (mode) {
            0 -> addOperation(opFlow, Operation(302))
            1 -> addOperation(opFlow, Operation(303))
            2 -> addOperation(opFlow, Operation(304))
        }
        return opFlow
    }

    @JvmStatic
    fun startOperation104(opFlow: OperationFlow) {
        addOperation(opFlow, Operation(104))
    }

    @JvmStatic
    fun startOperation207(opFlow: OperationFlow): Operation {
        val operation = Operation(207)
        // In this object only 207, 215, 205, 204 and 206 are added with needSetStartNow true, so
        // these are the operations whose startTime is stamped here before recordOperationTime
        // measures them.
        addOperation(opFlow, operation, true)
        return operation
    }

    @JvmStatic
    fun startOperation215(opFlow: OperationFlow): Operation {
        val operation = Operation(215)
        addOperation(opFlow, operation, true)
        return operation
    }

    /**
     * Adding 216 makes isFlowStartedOnly true until 217 is also added, so the flow then needs two
     * end states before it is committed.
     */
    @JvmStatic
    fun startOperation216(opFlow: OperationFlow) {
        addOperation(opFlow, Operation(216))
    }

    @JvmStatic
    fun startOperation209(opFlow: OperationFlow) {
        addOperation(opFlow, Operation(209))
    }

    @JvmStatic
    fun startOperation211(opFlow: OperationFlow): Operation {
        val operation = Operation(211)
        addOperation(opFlow, operation)
        return operation
    }

    @JvmStatic
    fun endOperation1022(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 1022)
    }

    @JvmStatic
    fun startOperation102(opFlow: OperationFlow): Operation {
        // Registers the flow so getOrCreateFlow(opFlow.opFlowID) returns this same object; an
        // earlier entry under that ID is replaced.
        opFlowMap[opFlow.opFlowID] = opFlow
        val operation = Operation(102)
        addOperation(opFlow, operation)
        return operation
    }

    /**
     * With isFailed the trail gets 203 followed by 2031 and the flow ends as failed; otherwise
     * only 203 is added. startOperation213 works the same way with 2131.
     */
    @JvmStatic
    fun startOperation203(opFlow: OperationFlow, isFailed: Boolean) {
        val operation = Operation(203)
        addOperation(opFlow, operation)
        if (isFailed) {
            failOperationAndEnd(opFlow, operation, 2031)
        }
    }

    @JvmStatic
    fun startOperation205(opFlow: OperationFlow): Operation {
        val operation = Operation(205)
        addOperation(opFlow, operation, true)
        return operation
    }

    @JvmStatic
    fun startOperation204(opFlow: OperationFlow): Operation {
        val operation = Operation(204)
        addOperation(opFlow, operation, true)
        return operation
    }

    @JvmStatic
    fun startOperation206(opFlow: OperationFlow): Operation {
        val operation = Operation(206)
        addOperation(opFlow, operation, true)
        return operation
    }

    @JvmStatic
    fun startOperation201Or202(opFlow: OperationFlow, is201: Boolean) {
        if (is201) {
            addOperation(opFlow, Operation(201))
        } else {
            addOperation(opFlow, Operation(202))
        }
    }

    /**
     * The duration is stored in timeMap under locationUpdateOp's own number, not under 208; 208 is
     * only appended to the end of the trail.
     */
    @JvmStatic
    fun recordOperation208Time(opFlow: OperationFlow, locationUpdateOp: Operation) {
        recordOperationTime(opFlow, locationUpdateOp)
        opFlow.opNumberList.add(208)
    }

    @JvmStatic
    fun endOperation2143(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 2143)
    }

    @JvmStatic
    fun endOperation2142(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 2142)
    }

    @JvmStatic
    fun endOperation2141(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 2141)
    }

    @JvmStatic
    fun startOperation213(opFlow: OperationFlow, isFailed: Boolean) {
        val operation = Operation(213)
        addOperation(opFlow, operation)
        if (isFailed) {
            failOperationAndEnd(opFlow, operation, 2131)
        }
    }

    @JvmStatic
    fun startOperation214(opFlow: OperationFlow): Operation {
        val operation = Operation(214)
        addOperation(opFlow, operation)
        return operation
    }

    @JvmStatic
    fun endOperation1021(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 1021)
    }

    @JvmStatic
    fun endOperation2111(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 2111)
    }

    @JvmStatic
    fun endOperation2071(opFlow: OperationFlow, operation: Operation) {
        recordOperationTime(opFlow, operation)
        failOperationAndEnd(opFlow, operation, 2071)
    }

    @JvmStatic
    fun endOperation1033(opFlow: OperationFlow, operation: Operation) {
        failOperationAndEnd(opFlow, operation, 1033)
    }

    /**
     * isOk picks 306, otherwise 305.
     */
    @JvmStatic
    fun startOperation305_Or_306(opFlow: OperationFlow, isOk: Boolean): Operation {
        val operation = if (isOk) {
            Operation(306)
        } else {
            Operation(305)
        }
        addOperation(opFlow, operation)
        return operation
    }

    /**
     * The code is chosen by shouldEnd, not by whether operation is 305 or 306. True inserts 3063
     * and ends the flow as failed; false only inserts 3053 after the operation's last occurrence
     * and leaves the flow open. The three methods below follow the same pattern.
     */
    @JvmStatic
    fun endOperation3063_Or_3053(opFlow: OperationFlow, operation: Operation, shouldEnd: Boolean) {
        if (shouldEnd) {
            failOperationAndEnd(opFlow, operation, 3063)
        } else {
            addFailOperation(opFlow, operation, 3053, false)
        }
    }

    @JvmStatic
    fun endOperation3062_Or_3052(opFlow: OperationFlow, operation: Operation, shouldEnd: Boolean) {
        if (shouldEnd) {
            failOperationAndEnd(opFlow, operation, 3062)
        } else {
            addFailOperation(opFlow, operation, 3052, false)
        }
    }

    @JvmStatic
    fun endOperation3061_Or_3051(opFlow: OperationFlow, operation: Operation, shouldEnd: Boolean) {
        if (shouldEnd) {
            failOperationAndEnd(opFlow, operation, 3061)
        } else {
            addFailOperation(opFlow, operation, 3051, false)
        }
    }

    @JvmStatic
    fun endOperation3066_Or_3056(opFlow: OperationFlow, operation: Operation, shouldEnd: Boolean) {
        if (shouldEnd) {
            failOperationAndEnd(opFlow, operation, 3066)
        } else {
            addFailOperation(opFlow, operation, 3056, false)
        }
    }

    /**
     * Not ignoring adds 210; ignoring adds 217, which also lifts the two-end-state wait that 216
     * would otherwise impose.
     */
    @JvmStatic
    fun startOperation210Or217(opFlow: OperationFlow, isIgnoreThisEarthquake: Boolean): Operation {
        val operation = if (!isIgnoreThisEarthquake) {
            Operation(210)
        } else {
            Operation(217)
        }
        addOperation(opFlow, operation)
        return operation
    }

    /**
     * Each addFailedOperation method inserts its code without ending the flow. Those passing true
     * first stamp the operation's endTime and store its duration in timeMap; 2042 does not.
     */
    @JvmStatic
    fun addFailedOperation2051(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2051, true)
    }

    @JvmStatic
    fun addFailedOperation2054Or2055(opFlow: OperationFlow, operation: Operation, isEnd: Boolean) {
        if (isEnd) {
            addFailOperation(opFlow, operation, 2055, true)
        } else {
            addFailOperation(opFlow, operation, 2054, true)
        }
    }

    @JvmStatic
    fun addFailedOperation2056(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2056, true)
    }

    @JvmStatic
    fun addFailedOperation2042(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2042, false)
    }

    @JvmStatic
    fun addFailedOperation2151(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2151, true)
    }

    @JvmStatic
    fun addFailedOperation2152(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2152, true)
    }

    @JvmStatic
    fun addFailedOperation2153(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2153, true)
    }

    @JvmStatic
    fun addFailedOperation2154(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2154, true)
    }

    /**
     * A valid location gives 2102 and an invalid one gives 2103; neither records time.
     */
    @JvmStatic
    fun addFailedOperation2102Or2103(opFlow: OperationFlow, operation: Operation, isLocationValid: Boolean) {
        if (isLocationValid) {
            addFailOperation(opFlow, operation, 2102)
        } else {
            addFailOperation(opFlow, operation, 2103)
        }
    }

    /**
     * Any provider other than network or GPS records nothing, here and in the method below.
     */
    @JvmStatic
    fun addFailedOperation2061Or2063(opFlow: OperationFlow, operation: Operation, provider: String) {
        when (provider) {
            LocationManager.NETWORK_PROVIDER -> addFailOperation(opFlow, operation, 2061, true)
            LocationManager.GPS_PROVIDER -> addFailOperation(opFlow, operation, 2063, true)
        }
    }

    @JvmStatic
    fun addFailedOperation2062Or2064(opFlow: OperationFlow, operation: Operation, provider: String) {
        when (provider) {
            LocationManager.NETWORK_PROVIDER -> addFailOperation(opFlow, operation, 2062, true)
            LocationManager.GPS_PROVIDER -> addFailOperation(opFlow, operation, 2064, true)
        }
    }

    @JvmStatic
    fun addFailedOperation2065(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2065, true)
    }

    @JvmStatic
    fun addFailedOperation2066(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2066, true)
    }

    /**
     * Tolerates a null flow or operation by logging and returning, which the sibling methods do
     * not do.
     */
    @JvmStatic
    fun addFailedOperation2073(opFlow: OperationFlow?, operation: Operation?) {
        if (opFlow == null || operation == null) {
            LogUtil.logDebugTagged(TAG, "opFlow or operation is null.")
            return
        }
        addFailOperation(opFlow, operation, 2073, true)
    }

    @JvmStatic
    fun addFailedOperation2074(opFlow: OperationFlow?, operation: Operation?) {
        if (opFlow == null || operation == null) {
            LogUtil.logDebugTagged(TAG, "opFlow or operation is null.")
            return
        }
        addFailOperation(opFlow, operation, 2074, true)
    }

    @JvmStatic
    fun addFailedOperation2075(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2075, true)
    }

    @JvmStatic
    fun addFailedOperation2076(opFlow: OperationFlow, operation: Operation) {
        addFailOperation(opFlow, operation, 2076, true)
    }

    /**
     * failOperationAndEnd calls addFailOperation with needRecordTime false, so this call is the
     * only time recording for the operation; 2071 and 2077 do the same.
     */
    @JvmStatic
    fun endOperation2072(opFlow: OperationFlow, operation: Operation) {
        recordOperationTime(opFlow, operation)
        failOperationAndEnd(opFlow, operation, 2072)
    }

    @JvmStatic
    fun endOperation2077(opFlow: OperationFlow, operation: Operation) {
        recordOperationTime(opFlow, operation)
        failOperationAndEnd(opFlow, operation, 2077)
    }

    // Failure number 3 is skipped once the flow already has an end state.
    @JvmStatic
    fun endOperationByCode(opFlow: OperationFlow, operation: Operation, failedNumber: Int) {
        // Without this check, 3 would insert nothing because it is not four digits, yet
        // finishFailed would still add another end state and could commit.
        if (failedNumber == 3 && opFlow.endState.isNotEmpty()) {
            return
        }
        failOperationAndEnd(opFlow, operation, failedNumber)
    }

    /**
     * Adds 307, inserts 3071 for a valid location or 3072 otherwise, then ends the flow with end
     * state 1.
     */
    @JvmStatic
    fun finishSuccessOperation307(opFlow: OperationFlow, isLocationValid: Boolean) {
        val operation = Operation(307)
        addOperation(opFlow, operation)
        if (isLocationValid) {
            addFailOperation(opFlow, operation, 3071)
        } else {
            addFailOperation(opFlow, operation, 3072)
        }
        LogUtil.logInfoTagged(TAG, "addSuccessOperation, isLocationValid = $isLocationValid")
        finishSuccessfully(opFlow)
    }

    @JvmStatic
    private fun finishSuccessfully(opFlow: OperationFlow) {
        // End time is overwritten on each finish, so a flow committed after a second finish
        // reports the later time.
        opFlow.opFlowEndTime = System.currentTimeMillis()
        opFlow.endState.add(1)
        commitIfReady(opFlow)
    }

    @JvmStatic
    fun finishFailed(opFlow: OperationFlow) {
        LogUtil.logDebugTagged(TAG, "Failed End------ opFlow: ${opFlow.opFlowID}")
        opFlow.opFlowEndTime = System.currentTimeMillis()
        opFlow.endState.add(2)
        commitIfReady(opFlow)
    }

    /**
     * A flow holding 216 without 217 waits for a second end state, while any other flow commits on
     * its first finish. Example: trail 102-216 finished once has one end state and is not sent; a
     * second finish makes two and it is sent.
     */
    private fun canCommit(opFlow: OperationFlow) =
        !isFlowStartedOnly(opFlow) || opFlow.endState.size >= 2

    private fun commitIfReady(opFlow: OperationFlow) {
        if (!canCommit(opFlow)) return
        // The `!!` throws if no application is held, so the application must be set before any
        // flow finishes.
        val context = AppContextHolder.getApplication()!!
        commitStatistics(context, "1601", opFlow)
    }

    @JvmStatic
    fun commitStatistics(context: Context, eventId: String, opFlow: OperationFlow) {
        LogUtil.logDebugTagged(TAG, "statisticsCommit: opFlow: " + opFlow.opFlowID)
        // Each flow is sent at most once; later finishes still change endState and opFlowEndTime
        // but send nothing.
        if (opFlow.isCommited) {
            LogUtil.logDebugTagged(TAG, "statisticsCommit is not end return.")
            return
        }
        val map = HashMap<String, String?>().apply {
            val pushId = opFlow.pushID
            // Duration is end minus start; for example, start 1000 and end 1850 give 850.
            val aTime = opFlow.opFlowEndTime - opFlow.opFlowStartTime
            put("version", "1.4")
            put("push_id", pushId)
            put("op_flow_id", opFlow.opFlowID.toString())
            // 整个流程的耗时
            put("total_process_time", aTime.toString())
            put("operate_process", describeOperations(opFlow))
            // Per-operation durations keyed by operation number, with -1 for entries that lack a
            // valid start and end.
            put("process_time_usage", opFlow.timeMap.toString())
            put("is_weak_eq_enabled",  EarthquakeSettingPref().isWarningFullyEnabled().toString())
        }
        // With eventId "1601" from commitIfReady the event name is "201601601".
        val eventName = "20160$eventId"
        LogUtil.logDebugTagged(TAG, "2016005, $eventName, $map")
        OplusTrack.onCommon(context, "20160", "2016005", eventName, map)
        // The flag is set only after onCommon returns, so if that call throws, the flow stays
        // unsent.
        opFlow.isCommited = true
    }

    /**
     * Renders the trail: 0 bare, four-digit codes in parentheses, anything else after a dash, then
     * a dash and finalState(). Example: [102, 211, 2111] gives "-102-211(2111)-" followed by the
     * final state.
     */
    fun describeOperations(opFlow: OperationFlow): String {
        val sb = StringBuilder()
        opFlow.opNumberList.forEach {
            when {
                0 == it -> // 打印0
                    sb.append(it)
                hasFourDigits(it) -> // 打印操作失败的原因
                    sb.append("($it)")
                else -> // 打印操作
                    sb.append("-$it")
            }
        }
        sb.append("-${opFlow.finalState()}")
        return sb.toString()
    }

    @JvmStatic
    fun getOrCreateFlow(key: Long): OperationFlow {
        var current = opFlowMap[key]
        // A missing key creates a flow from the key and stores it, so repeated calls with one key
        // share a single flow.
        if (null == current) {
            current = OperationFlow(key).apply {
                opFlowMap[key] = this
            }
        }
        return current
    }

    @JvmStatic
    fun addOperationByType(type: String, opFlow: OperationFlow, operation: Operation) {
        // "earthquake" records nothing and leaves the flow open; "signature", "govList" and any
        // other type end it as failed with 1025, 1024 or 1023.
        when (type) {
            "signature" -> failOperationAndEnd(opFlow, operation, 1025)
            "govList" -> failOperationAndEnd(opFlow, operation, 1024)
            "earthquake" -> {}
            else -> failOperationAndEnd(opFlow, operation, 1023)
        }
    }

    /**
     * Inserts the code without timing it, then ends the flow as failed, which may commit it.
     */
    @JvmStatic
    fun failOperationAndEnd(opFlow: OperationFlow, operation: Operation, opFailedNumber: Int) {
        addFailOperation(opFlow, operation, opFailedNumber)
        finishFailed(opFlow)
    }

    @JvmStatic
    fun addFailOperation(
        opFlow: OperationFlow,
        operation: Operation,
        opFailedNumber: Int,
        needRecordTime: Boolean = false,
    ) {
        LogUtil.logDebugTagged(TAG, "addFailOperation, failed number: $opFailedNumber")
        when {
            // Numbers outside 1000 to 9999 are only logged, and nothing is timed or inserted.
            !hasFourDigits(opFailedNumber) -> // 必须是 4 位数，采用长度判断
                LogUtil.logDebugTagged(TAG, "addOpFailCase is not fail size. opFailedNumber: $opFailedNumber")
            else -> {
                if (needRecordTime) {
                    recordOperationTime(opFlow, operation)
                }
                operation.also {
                    // Placed after the last occurrence of the operation's number. For example,
                    // [301, 3051] with 3052 for 301 becomes [301, 3052, 3051], so a later code
                    // lands before earlier ones for the same operation.
                    opFlow.opNumberList.insertAfterLast(it.opNumber, opFailedNumber)
                }
            }
        }
    }

    private fun <T> MutableList<T>.insertAfterLast(operation: T, mode: T) {
        // If the operation's number is not in the list, the code is appended at the end instead.
        val start = lastIndexOf(operation)
        if (-1 == start) {
            LogUtil.logDebugTagged(TAG, "putInPosition doesn't find op in list")
            add(mode)
        } else {
            add(start + 1, mode)
        }
    }

    @JvmStatic
    fun recordOperationTime(opFlow: OperationFlow, operation: Operation) {
        // Overwrites the operation's endTime, and timeMap holds one value per number, so timing an
        // operation twice, or two operations with one number, keeps only the latest.
        val endTime = System.currentTimeMillis()
        operation.endTime = endTime
        val timeConsuming = operation.elapsedTime
        LogUtil.logDebugTagged(TAG, "time of ${operation.opNumber}: startTime: ${operation.startTime}, endTime: ${operation.endTime}, timeConsuming: $timeConsuming")
        opFlow.timeMap[operation.opNumber] = timeConsuming
    }

    /**
     * Yields -1 whenever the start or end is unusable.
     */
    private val Operation.elapsedTime: Long
        get() = if (isTimeValid(startTime, endTime)) endTime - startTime else -1

    /**
     * Example: start 500 and end 800 is valid and gives 300; a start or end of -1, or start 900
     * with end 800, is invalid and gives -1.
     */
    private fun isTimeValid(startTime: Long, endTime: Long) =
        startTime <= endTime && -1L != endTime && -1L != startTime

    private fun isFlowStartedOnly(opFlow: OperationFlow) =
        opFlow.opNumberList.contains(216) && !opFlow.opNumberList.contains(217)

    /**
     * Counts digits through log10: 2031 gives 3.31, truncated to 3, plus 1 is 4, while 208 gives
     * 3. Zero gives negative infinity and negatives give NaN, neither of which yields 4, so only
     * 1000 to 9999 pass.
     */
    private fun hasFourDigits(number: Int) = 4 == log10(number.toDouble()).toInt() + 1

    @JvmStatic
    fun addOperation(opFlow: OperationFlow, operation: Operation, needSetStartNow: Boolean = false) {
        val value = operation.opNumber
        LogUtil.logDebugTagged(TAG, "addOperation, operation: $value")
        // When needSetStartNow is false, startTime keeps whatever the Operation already holds.
        when (needSetStartNow) {
            true -> operation.startTime = System.currentTimeMillis()
            false -> {}
        }
        opFlow.opNumberList.add(value)
    }
}
