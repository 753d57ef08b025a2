/*
 * Turns submitted BalanceEvent time lists into per-minute counts in BalanceEventDao and queues a
 * BalanceUploadTask. submit runs on a single-thread executor, so events are stored in submission
 * order. Uploads run one at a time on a second single-thread executor. The event is recycled at
 * the end of its task, so callers must not touch it after submit.
 */
package track.balance

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import time.TimeProvider
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import upload2.BalanceUploadRequest
import dao.BalanceEventDao

class BalanceEventHandler(
    val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: RemoteConfigManager
) {

    private val eventExecutor: Executor = Executors.newSingleThreadExecutor()

    private val uploadExecutor: Executor = Executors.newSingleThreadExecutor()

    /**
     * 将时间戳列表按1分钟间隔归类为Map，跳过7天及以前的时间戳
     */
    private fun groupByMinute(timestamps: List<Long>?): ConcurrentHashMap<Long, Long> {
        // Keys are minute starts and values are counts. For example, [60_000, 90_000, 130_000]
        // gives {60_000=2, 120_000=1}. Timestamps 604_800_000 ms or more older than
        // agapFileValidTime are skipped. Counting happens inside the TimeProvider.getTime
        // callback.
        val statisMap = ConcurrentHashMap<Long, Long>()
        TimeProvider.getTime { agapFileValidTime, agapFileCount ->
            timestamps?.forEach {
                if (agapFileValidTime - it >= 7L * 24L * 60L * 60L * 1000L) return@forEach
                val tmpTime = it.toMinute()
                if (statisMap.containsKey(tmpTime)) {
                    statisMap[tmpTime]?.let { time ->
                        statisMap.replace(tmpTime, time + 1)
                    }
                } else {
                    statisMap.putIfAbsent(tmpTime, 1L)
                }
            }
        }
        return statisMap
    }

    private fun Long.toMinute(): Long {
        // Floors the value to its minute, for example 125_000 becomes 120_000.
        return this.div(60 * 1000).times(60 * 1000)
    }

    /**
     * 提交事件
     */
    fun submit(event: BalanceEvent) {
        eventExecutor.execute {
            if (!event.otherTimes.isNullOrEmpty()) {
                // 异步归类
                val map = groupByMinute(event.otherTimes)
                map.entries.forEach {
                    // 存储到数据库
                    balanceEventDao.saveOtherTimeCount(it.key, it.value, event.interval)
                }
                // 触发上传逻辑
                uploadExecutor.execute(
                    BalanceUploadTask(
                        appId,
                        balanceEventDao,
                        remoteConfigManager,
                        BalanceUploadRequest(appId)
                    )
                )
            }
            // Event times are saved one call per timestamp with count 1. They skip the 7-day
            // filter and queue no upload.
            if (!event.eventTimes.isNullOrEmpty()) {
                event.eventTimes?.forEach {
                    balanceEventDao.saveEventTimeCount(it.toMinute(), 1, event.interval)
                }
            }
            event.recycle()
        }
    }


    companion object
}
