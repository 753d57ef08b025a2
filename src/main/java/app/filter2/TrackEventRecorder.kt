/*
 * Records tracking events in the background. recordEvent asks the whitelist filter whether an
 * event is realtime and queues the work on one of two single-thread executors. The queued task
 * stamps a TrackBean with a time from TimeProvider and hands it to processEvent, which runs the
 * blacklist filter and then the rule filter. A surviving bean goes to storeAndNotify, which
 * encrypts it into the entity class for its upload mode and network type, inserts it through the
 * DAO, may submit a balance event and reports a count back. The caller's callback runs on the
 * executor thread.
 */
package app.filter2

import android.os.SystemClock
import app.device.util.AesCipherUtils
import app.device.util.EventJsonBuilder
import app.device.util.JsonUtils
import app.device.util.LogManager
import app.device.util.TrackLogger
import app.track.AppConfigCache
import com.oplus.nearx.track.internal.record.TrackBean
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigManager
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashAllNet
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventHashWifi
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventRealTime
import com.oplus.nearx.track.internal.storage.db.app.track.entity.TrackEventWifi
import dao.TrackEventDao
import time.TimeProvider
import track.IdentityStore
import track.balance.BalanceEvent
import track2.NetworkType
import track2.TrackType
import track2.UploadMode
import upload.UploadRecord
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class TrackEventRecorder(
    private val appId: Long,
    private val trackEventDao: TrackEventDao,
    private val remoteConfigManager: RemoteConfigManager
) {
    /**
     * Each executor has one thread, so events in the same lane are handled one at a time in
     * submission order, and realtime events never queue behind normal ones.
     */
    private val normalExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val realtimeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Passes the bean through the blacklist as a one-element list. It returns the first survivor,
     * or logs the drop and returns null when the result is null or empty.
     */
    private fun filterBlacklist(trackBean: TrackBean): TrackBean? {
        val events = mutableListOf(trackBean)
        val result = EventBlacklistFilter.filterBlackEvents(events, appId)
        if (result != null && result.isNotEmpty()) {
            return result[0]
        }

        val logger = LogManager.getLogger()
        TrackLogger.info(
            logger, "TrackRecord",
            "appId=[" + appId + "], result=[success:false, msg:\"event is filtered by the blacklist\"], data=[" + trackBean + ']'.toString()
        )
        return null
    }

    /**
     * Serializes the bean to JSON, encrypts it with the app's key from AppConfigCache and wraps
     * the ciphertext in the entity class for its table. It returns null when encryption yields
     * null.
     */
    private fun buildTrackEntity(trackBean: TrackBean): UploadRecord? {
        // Only an exact ALL_NET code counts as all-network; every other network type is stored in
        // the Wifi variant.
        val isAllNetEvent = trackBean.getEvent_net_type().code == NetworkType.NET_TYPE_ALL_NET.code
        val uploadType = trackBean.getUpload_type()
        val dataType = trackBean.getData_type()
        val startTime = SystemClock.elapsedRealtime()
        val trackEventJson = EventJsonBuilder.buildEventJson(trackBean, appId)

        val dataLogger = LogManager.getLogger()
        TrackLogger.debug(dataLogger, "TrackRecord", "appId=[" + appId + "] uploadType[" + uploadType + "], track event unencrypted data=[" + JsonUtils.toJsonString(trackEventJson) + ']'.toString())
        val encryptStr = AesCipherUtils.encrypt(trackEventJson.toString(), AppConfigCache.getEntry(appId).encryptKey())

        val encryptLogger = LogManager.getLogger()
        TrackLogger.debug(encryptLogger, "TrackRecord", "appId=[" + appId + "] uploadType[" + uploadType + "], build Track Event Json and AES Encrypt spends time=" + (SystemClock.elapsedRealtime() - startTime) + " ]")

        // Table choice: upload type HASH with net type ALL_NET gives TrackEventHashAllNet, and
        // REALTIME ignores the network type. Any upload code other than REALTIME or HASH falls to
        // the plain AllNet or Wifi tables. The id is passed as 0L, and the other constant
        // arguments are the same for every table.
        return if (encryptStr == null) {
            val nullLogger = LogManager.getLogger()
            TrackLogger.debug(nullLogger, "TrackRecord", "appId=[" + appId + "] uploadType[" + uploadType + "], encryptData is null")
            null
        } else if (uploadType == UploadMode.REALTIME.code) {
            TrackEventRealTime(0L, encryptStr, trackBean.getEvent_time(), 0, false, 0, 1, dataType)
        } else if (uploadType == UploadMode.HASH.code) {
            if (isAllNetEvent) TrackEventHashAllNet(0L, encryptStr, trackBean.getEvent_time(), 0, false, 0, 1, dataType)
            else TrackEventHashWifi(0L, encryptStr, trackBean.getEvent_time(), 0, false, 0, 1, dataType)
        } else {
            if (isAllNetEvent) TrackEventAllNet(0L, encryptStr, trackBean.getEvent_time(), 0, false, 0, 1, dataType)
            else TrackEventWifi(0L, encryptStr, trackBean.getEvent_time(), 0, false, 0, 1, dataType)
        }
    }

    /**
     * The blacklist runs first, and only a bean it kept reaches the rule filter, so a null from
     * either stage ends processing.
     */
    private fun applyFilters(trackBean: TrackBean): TrackBean? {
        var filtered = filterBlacklist(trackBean)
        if (filtered != null) {
            filtered = applyRemoteFilter(filtered)
        }
        return filtered
    }

    /**
     * Uses the same one-element pattern as filterBlacklist, but a dropped event is not logged
     * here.
     */
    private fun applyRemoteFilter(trackBean: TrackBean): TrackBean? {
        val result = EventWhitelistFilter.filterByRule(mutableListOf(trackBean), appId)
        return if (result != null && result.isNotEmpty()) result[0] else null
    }

    /**
     * When buildTrackEntity returns null, nothing is inserted and callBack is not invoked.
     * Otherwise any non-zero DAO insert result counts as success, and the count passed on depends
     * on the upload mode.
     */
    private fun storeAndNotify(trackBean: TrackBean, callBack: (Int, Boolean, Boolean) -> Unit) {
        val isRealtime = trackBean.is_realtime()
        val uploadType = trackBean.getUpload_type()
        val dataType = trackBean.getData_type()
        val item = buildTrackEntity(trackBean)
        if (item != null) {
            val result = trackEventDao.insertRecords(mutableListOf(item))
            val databaseSuccess = result != 0
            var isTechData = false
            if (dataType == TrackType.TECH.code) {
                isTechData = true
            }

            // Balance events are submitted only for a successful insert of non-TECH data.
            if (databaseSuccess && !isTechData) {
                this.insertEventRecord(item, uploadType)
            }

            if (uploadType == UploadMode.REALTIME.code) {
                // Realtime passes the raw insert result as the count rather than a table size.
                callBack(result, isRealtime, databaseSuccess)
            } else {
                val trackSum: Int
                var count: Int
                // Sums both network tables for this data type, because an event of this mode may
                // land in either. For example, 3 rows in HashAllNet plus 5 in HashWifi gives a
                // count of 8.
                if (uploadType == UploadMode.HASH.code) {
                    trackSum = trackEventDao.countRecords(dataType, TrackEventHashAllNet::class.java)
                    count = trackEventDao.countRecords(dataType, TrackEventHashWifi::class.java)
                    count += trackSum
                    callBack(count, isRealtime, databaseSuccess)
                } else {
                    trackSum = trackEventDao.countRecords(dataType, TrackEventAllNet::class.java)
                    count = trackEventDao.countRecords(dataType, TrackEventWifi::class.java)
                    count += trackSum
                    callBack(count, isRealtime, databaseSuccess)
                }
            }
        }
    }

    private fun processEvent(trackBean: TrackBean, callBack: (TrackBean, Int, Boolean, Boolean) -> Unit) {
        val eventLogger = LogManager.getLogger()
        TrackLogger.info(eventLogger, "TrackEvent", "appId=[" + appId + "], data=[" + trackBean + "]]")
        // This start time covers filtering and storage, so the later storage log reports the total
        // time since this point, not the insert time alone.
        val startTime = SystemClock.elapsedRealtime()
        val afterFilterBean = applyFilters(trackBean)

        val filterLogger = LogManager.getLogger()
        TrackLogger.debug(
            filterLogger, "TrackRecord",
            StringBuilder().append("appId=[").append(appId).append("], event_group=[").append(trackBean.getEvent_group()).append("], event_id=[").append(trackBean.getEvent_id())
                .append("], 事件黑白名单过滤耗时:")
                .append(SystemClock.elapsedRealtime() - startTime).append(" ms").toString()
        )
        // A filtered-out event reports the original bean with a count of 0 and both flags false.
        if (afterFilterBean == null) {
            callBack(trackBean, 0, false, false)
        } else {
            val resultLogger = LogManager.getLogger()
            TrackLogger.debug(
                resultLogger, "TrackEvent",
                StringBuilder().append("appId=[").append(appId).append("], after eventFilter, data=[").append(afterFilterBean).append(']').toString()
            )

            // The inner callback gives (count, isRealtime, insertResult); the outer callBack
            // receives the insert result third and the realtime flag fourth.
            storeAndNotify(afterFilterBean) { count: Int, isRealtime: Boolean, isInsertDbResult: Boolean ->
                val insertLogger = LogManager.getLogger()
                TrackLogger.debug(
                    insertLogger, "TrackRecord",
                    StringBuilder().append("appId=[").append(appId).append("] uploadType[").append(trackBean.getUpload_type()).append("], 埋点入库耗时:").append(SystemClock.elapsedRealtime() - startTime)
                        .append(" ms").toString()
                )
                callBack(afterFilterBean, count, isInsertDbResult, isRealtime)
            }
        }

    }

    /**
     * Does nothing unless the remote balance switch is on. The upload mode code goes into interval
     * and the single event time into eventTimes before the event is submitted to this app's
     * handler.
     */
    private fun insertEventRecord(item: UploadRecord, uploadType: Int) {
        if (remoteConfigManager.isBalanceSwitch) {
            val balanceEvent = BalanceEvent.obtain()
            balanceEvent.interval = uploadType
            balanceEvent.eventTimes = mutableListOf(item.eventTime)
            IdentityStore.getInstance(appId).balanceEventHandler().submit(balanceEvent)
        }
    }

    /**
     * The realtime check runs on the caller's thread. Time lookup, property conversion, filtering
     * and storage all run later on the chosen executor, so properties is read only when the task
     * executes.
     */
    fun recordEvent(eventGroup: String, eventId: String, properties: JSONObject, callBack: (TrackBean, Int, Boolean, Boolean) -> Unit) {
        val doTask = Runnable {
            // the time provider hands back the event time and its type; these defaults apply if it does not
            var eventTime = 0L
            var interval = 1
            TimeProvider.getTime { time: Long, type: Int ->
                eventTime = time
                interval = type
            }
            // The time is requested when the task runs on the executor, not when recordEvent is
            // called.
            val trackBean = TrackBean(eventGroup, eventId, eventTime, JsonUtils.toMap(properties), interval)
            processEvent(trackBean, callBack)
        }

        val startTime = SystemClock.elapsedRealtime()
        val isRealtime = EventWhitelistFilter.isRealtimeEvent(appId, eventGroup, eventId)
        val logger = LogManager.getLogger()
        TrackLogger.debug(logger, "TrackEvent", "appId=[" + appId + "] isRealtime=[" + isRealtime + "], checkIsRealtimeEvent耗时: "
                + (SystemClock.elapsedRealtime() - startTime) + " ms")
        // The whitelist's realtime answer only selects the lane; both lanes run the same task.
        if (isRealtime) {
            realtimeExecutor.execute(doTask)
        } else {
            normalExecutor.execute(doTask)
        }

    }
}
