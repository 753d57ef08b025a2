/*
 * Pools BalanceEvent instances in one shared concurrent queue. obtain reuses a pooled instance or
 * creates one, and recycle clears the instance's time lists and puts it back.
 */
package track.balance

import java.util.concurrent.ConcurrentLinkedQueue
import track2.UploadMode

/**
 * 时间事件
 */
class BalanceEvent {

    // 是否使用中
    private var inUse: Boolean = false

    // 埋点时间
    var eventTimes: List<Long>? = emptyList()

    // 其余时间
    var otherTimes: List<Long>? = emptyList()

    // 上传模式（默认 TIMING）
    var interval: Int = UploadMode.TIMING.code

    @Synchronized
    fun recycle() {
        inUse = false
        eventTimes = null
        otherTimes = null
        offer(this)
    }

    companion object {
        private val pool by lazy { ConcurrentLinkedQueue<BalanceEvent>() }

        private fun poll(): BalanceEvent? {
            return pool.poll()
        }

        /**
         * A reused instance comes back with null lists and its previous interval, so callers must
         * set every field.
         */
        fun obtain(): BalanceEvent {
            return poll() ?: BalanceEvent()
        }

        private fun offer(balanceEvent: BalanceEvent): Boolean {
            return pool.offer(balanceEvent)
        }
    }
}
